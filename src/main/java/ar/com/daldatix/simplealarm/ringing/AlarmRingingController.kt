/*
 * Rings one alarm at a time. initialize records the alarm, picks the audio streams, target volume
 * and sound URI, and registers a listener. playAlarmSound then marks the controller as ringing
 * and, on a worker thread, raises the stream volume, starts the media player and vibration, and
 * starts a RingingThread. That thread fades the volume in, waits out the auto-snooze period, and
 * then auto-snoozes or stops. User presses arrive through stopButtonClicked and snoozeRequested,
 * and finishing happens in finishAlarm, which stops sound and vibration, restores stream volumes,
 * tells the scheduler to snooze or stop, and notifies listeners, while recoverAudioProblem retries
 * failed playback.
 */
package ar.com.daldatix.simplealarm.ringing

import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Vibrator
import android.widget.Toast
import androidx.core.app.f_2
import ar.com.daldatix.simplealarm.Alarm
import ar.com.daldatix.simplealarm.R
import ar.com.daldatix.simplealarm.alarm_event.Action
import ar.com.daldatix.simplealarm.alarm_event.AlarmEvent
import ar.com.daldatix.simplealarm.alarm_event.AlarmEventStore
import ar.com.daldatix.simplealarm.experimentation.SimpleAlarmExperiment
import ar.com.daldatix.simplealarm.logging.logged_event.EventLevel
import ar.com.daldatix.simplealarm.logging.logged_event.EventLogger
import ar.com.daldatix.simplealarm.reporting.AppLog
import ar.com.daldatix.simplealarm.reporting.EventTracker
import ar.com.daldatix.simplealarm.ringing.player.MediaPlayerFactory
import ar.com.daldatix.simplealarm.ringing.vibration.VibrationHelper
import ar.com.daldatix.simplealarm.scheduling.AlarmScheduler
import ar.com.daldatix.simplealarm.settings.PrefsStore
import ar.com.daldatix.simplealarm.utils.Clock
import com.google.android.gms.common.util.Strings
import experiments.FeatureFlags
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Collections
import kotlin.math.ln
import kotlin.math.pow

/**
 * initialize must run before playAlarmSound because it sets soundUri, which loadAndPlaySound
 * dereferences with !!. playAlarmSound must run before finishAlarm snoozes or stops, since it
 * stores the lateinit scheduler that finishAlarm uses.
 */
class AlarmRingingController {
    /**
     * These helpers take the controller as a parameter and read or write its private fields, so
     * their effects become part of that controller's state.
     */
    companion object {
        // Raises the alarm stream to its maximum, remembering the previous volume
        private fun overrideVolume(controller: AlarmRingingController, context: Context) {
            try {
                val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

                // previousVolume is read before the volume is raised; finishAlarm later writes it
                // back to streamType through restoreVolume.
                val maxVolume = audioManager.getStreamMaxVolume(controller.streamType)
                controller.previousVolume = audioManager.getStreamVolume(controller.streamType)

                // Flags 0 changes the volume without showing the system volume UI or playing a
                // feedback sound.
                audioManager.setStreamVolume(
                    controller.streamType,
                    maxVolume,
                    0
                )
            } catch (ex: Exception) {
                // A failure is only reported, and ringing goes ahead at whatever volume the stream
                // already had.
                EventTracker.track(
                    EventLevel.ERROR,
                    "override_phone_volume_failed"
                )
                AppLog.logException(ex, true)
            }

        }

        // range from 0 to 100, using logarithmic scale to adjust to human hearing
        private fun setPlayerVolume(controller: AlarmRingingController, context: Context?, player: MediaPlayer?, volume: Float) {

            // The value starts at full volume, so inputs of 99 or more skip the formula. Example:
            // volume 90 gives 1 - ln(10)/ln(100) = 0.5, volume 50 gives about 0.15 and volume 0
            // gives 0. The curve stays low for most of the range and climbs steeply near 100.
            var logarithmicVolume = 1.0f

            try {
                // Once finishAlarm has stopped the alarm, or before any player exists, this
                // returns without touching the player, so late fade-in ticks do nothing.
                if (controller.mediaPlayer == null || controller.stopped) {
                    return
                }

                if (volume < 99) {
                    logarithmicVolume = (1 - ln((100 - volume).toDouble()).div(ln(100.0))).toFloat()
                }

                // The same value is applied to the left and right channels.
                player!!.setVolume(logarithmicVolume, logarithmicVolume)

                // currentVolume holds the last value that actually took effect, and the give-up
                // check below compares it with 0.04.
                controller.currentVolume = logarithmicVolume
            } catch (ex: Exception) {
                controller.volumeErrorCount++
                if (((controller.volumeErrorCount - 1) % 10) == 0) {
                    // This logs on the 1st, 11th, 21st and every tenth failure after that, so a
                    // long run of failing ticks adds one line per ten failures.
                    AppLog.log("Exception trying to set volume to: $logarithmicVolume")
                }

                AppLog.logException(ex, true)

                // This gives up only after more than 40 failures while the last volume that took
                // effect was still almost silent. finishAlarm sets stopped, so later calls return
                // early at the top of this method.
                if (context != null && controller.currentVolume < 0.04 && controller.volumeErrorCount > 40 && FeatureFlags.isEnabled(
                        SimpleAlarmExperiment.RESCHEDULE_COULDNT_RING_VOLUME)) {
                    EventTracker.track(EventLevel.ERROR, "couldnt_ring_many_set_volume_issues")

                    controller.finishAlarm(context, "error_short_snooze", SourceRingingActions.AUTOMATIC)
                }

                ex.localizedMessage
            }
        }

        /**
         * Lowers music playing on another stream by the alarm's current percentage, treated as
         * stream volume steps. Example: music at 10 with the alarm at 4 percent becomes 6, and
         * with the alarm at 15 percent it is clamped to 0.
         */
        private fun duckMusicVolume(controller: AlarmRingingController, context: Context?, alarmVolume: Int) {
            if (controller.stopped) {
                return
            }

            // A null context throws here; when called from RingingThread, that exception is caught
            // by the fade-in's try block.
            val audioManager = context!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager

            val alarmOnMusicStream = controller.streamType == AudioManager.STREAM_MUSIC

            // We don't want to lower the music volume if we're ringing with the music volume
            if (!audioManager.isMusicActive || alarmOnMusicStream) {
                return
            }

            try {
                // The music volume is captured only on the first duck, so each later tick
                // subtracts from the original level rather than from an already lowered one.
                // restoreMusicVolume puts it back and resets the field to -1.
                if (controller.musicPreviousVolume < 0) {
                    controller.musicPreviousVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                }

                var newMusicVolume = controller.musicPreviousVolume - alarmVolume
                if (newMusicVolume < 0) {
                    newMusicVolume = 0
                }

                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newMusicVolume, 0)
            } catch (ex: SecurityException) {
                AppLog.logException(ex, true)
            }
        }

        /**
         * Retries run in this order. A custom sound URI falls back to "none", the default sound,
         * on the same stream. If "none" fails, it moves to backupStreamType, and if that fails
         * too, the alarm ends with an error short snooze. Example: a custom URI on the alarm
         * stream, then the default on the alarm stream, then the default on the music stream, then
         * finish.
         */
        internal fun recoverAudioProblem(controller: AlarmRingingController, context: Context) {
            EventLogger.log(EventLevel.INFO, "$controller : solveAudioProblem()")

            if (controller.soundUri == "none") {
                // After the switch, streamType equals backupStreamType, which is how a failure on
                // the backup stream is told apart from the first one.
                if (controller.streamType != controller.backupStreamType) {
                    // The saved previousVolume belongs to the current stream, so it must be put
                    // back before streamType changes, and then forgotten so finishAlarm doesn't
                    // write it to the backup stream.
                    controller.restoreVolume(context)
                    controller.previousVolume = -1

                    EventTracker.track(EventLevel.INFO, "trying_backup_stream")
                    AppLog.log("FIXING: TRYING TO RING WITH BACKUP AUDIO STREAM")
                    // previousVolume is -1 here, so the backup stream is not raised by this path,
                    // and restoreVolume later leaves it alone.
                    controller.streamType = controller.backupStreamType

                    controller.loadAndPlaySound(context)
                } else {
                    EventTracker.track(EventLevel.ERROR, "alarm_failed_to_ring")
                    AppLog.log("TRIED WITH RINGTONE AND STREAM ALARM AND DIDN'T WORK EITHER! \n\n")

                    controller.finishAlarm(context, "error_short_snooze", SourceRingingActions.AUTOMATIC)
                }
            } else {
                AppLog.log("FIXING: TRYING TO RING WITH DEFAULT RINGTONE INSTEAD")
                // streamType is kept, so only the sound source changes on this attempt.
                controller.soundUri = "none"

                controller.loadAndPlaySound(context)
            }
        }

        /**
         * Sound is skipped when the alarm's own URI is the silent or vibration-only value, matched
         * ignoring case. Otherwise any alarmType except "2" needs sound, and a null ringtoneUri
         * goes straight to that check.
         */
        fun needsSound(alarmType: String, alarm: Alarm): Boolean {
            if (alarm.ringtoneUri != null) {
                if (alarm.ringtoneUri.equals("silent_alarm_uri", ignoreCase = true) ||
                    alarm.ringtoneUri.equals("vibration_only_alarm_uri", ignoreCase = true)) {
                    EventLogger.log(EventLevel.RINGING_FLOW, "Doesn't need sound because of alarm ringtoneURI being SILENT_ALARM_URI or setting being vibrate only")
                    return false
                }
            }

            return alarmType != "2"
        }
    }
    /**
     * initialize adds listeners, and finishAlarm calls them on whichever thread finished the ring.
     */
    interface RingingListener {
        fun onRingingFinished()
    }

    /**
     * Runs after the player is created. It fades in or sets the volume at once, waits out the
     * auto-snooze period, allows 10 more seconds if the user pressed stop without finishing, and
     * then auto-snoozes or stops unless the alarm already finished. When withSound is false, the
     * volume steps are skipped but the waiting and auto-snooze still happen.
     */
    inner class RingingThread(context: Context?, private val withSound: Boolean) : Thread() {
        /**
         * The reference is weak so a thread sleeping for minutes does not hold the context. Every
         * use reads it again and may get null.
         */
        private val contextRef: WeakReference<Context?> = WeakReference(context)

        override fun run() {
            EventLogger.log(EventLevel.DEBUG, "$this : running RingingThread")
            // The whole ring is timed from here, so the auto-snooze wait includes the fade-in
            // time.
            val startTime = Clock.now()

            if (withSound) {
                if (f_2.j(contextRef.get())) {
                    var volume = 0f
                    try {
                        EventLogger.log(EventLevel.RINGING_FLOW, "$this : fadeIn()")
                        AppLog.log("simple fade in")

                        // start at 0 and rise gradually, 10 ticks per second
                        val initVolume = 0
                        // Example: a targetVolume of 100 gives a step of 0.5, so the loop runs
                        // about 201 ticks of 100 ms, roughly 20 seconds. A target of 25 gives a
                        // step of 0.125 and the same duration.
                        val diffVolume = targetVolume - initVolume
                        val step = diffVolume / 200
                        volume = initVolume.toFloat()
                        EventLogger.log(EventLevel.DEBUG, "$this : target volume with scaling $targetVolume")

                        // stopped is checked on each tick, so finishAlarm ends the fade-in within
                        // one sleep.
                        while (volume <= targetVolume && !stopped) {
                            val maxValue = (targetVolume - initVolume).toFloat()
                            val currentValue = (volume - initVolume).toFloat()
                            val currentRatio = currentValue / maxValue

                            // smooth function
                            val powerRatio = currentRatio.toDouble().pow(1.5).toFloat()

                            // The ratio is raised to the power 1.5 so the rise starts slowly.
                            // Example: halfway to a target of 100, ratio 0.5 becomes about 0.354,
                            // giving a newVolume near 35.4, which setPlayerVolume then passes
                            // through its logarithmic curve.
                            val newVolume = (powerRatio * maxValue + initVolume)

                            setPlayerVolume(this@AlarmRingingController,
                                contextRef.get(),
                                mediaPlayer,
                                newVolume.toFloat()
                            )
                            sleep(100)
                            // Ducking uses the same newVolume as the alarm, so the music drops
                            // further as the alarm rises.
                            duckMusicVolume(this@AlarmRingingController, contextRef.get(), newVolume.toInt())

                            volume += step
                        }

                        // The exact target is set after the loop, because float stepping can end
                        // just below it.
                        setPlayerVolume(this@AlarmRingingController, contextRef.get(), mediaPlayer, targetVolume)
                        duckMusicVolume(this@AlarmRingingController, contextRef.get(), targetVolume.toInt())
                    } catch (e: Exception) {
                        // volume is declared outside the try so the value of the failing tick can
                        // be logged.
                        AppLog.log("Latest player volume: $volume")
                        AppLog.logException(e, true)
                    }
                } else {
                    EventLogger.log(EventLevel.DEBUG, "$this : noFadeIn()")

                    try {
                        AppLog.log("no fade in")
                        EventTracker.track(EventLevel.VERBOSE, "exposure_ringing_without_fade_in")
                        EventLogger.log(EventLevel.VERBOSE, "$this : target volume with scaling $targetVolume")

                        setPlayerVolume(this@AlarmRingingController, contextRef.get(), mediaPlayer, targetVolume)
                        duckMusicVolume(this@AlarmRingingController, contextRef.get(), targetVolume.toInt())
                    } catch (e: Exception) {
                        AppLog.logException(e, true)
                    }
                }
            }

            EventLogger.log(EventLevel.RINGING_FLOW, "$this : after fadeIn()/noFadeIn() completed")
            if (!stopped) {
                // Keep on ringing for the waiting period before auto snooze 'minutes'
                fun waitUntilAutoSnoozeMinutes() {
                    EventLogger.log(EventLevel.RINGING_FLOW, "$this : waiting until auto snooze minutes")

                    // The setting defaults to "1" minute. A value of 0 disables both this wait and
                    // the auto-snooze below.
                    val autoSnoozeMinutes = PrefsStore.getSettingString(contextRef.get(), "autoSnoozeMinutes", "1").toInt()
                    if (autoSnoozeMinutes != 0) {
                        // Example: with 1 minute and a 20 s fade-in, endTime is start plus 60000
                        // ms and about 40 s remain to sleep. A non-positive remainder means the
                        // time has passed, and no sleep happens.
                        val endTime = startTime.timeInMillis + autoSnoozeMinutes * 60 * 1000

                        val millisecondsToWait = endTime - Clock.now().timeInMillis
                        if (millisecondsToWait > 0) {
                            try {
                                sleep(millisecondsToWait)
                            } catch (e: Exception) {
                                AppLog.logException(e, true)
                            }
                        }
                    }

                    EventLogger.log(EventLevel.RINGING_FLOW, "$this : waiting until auto snooze minutes FINISHED!")
                }
                waitUntilAutoSnoozeMinutes()
            } else {
                EventLogger.log(EventLevel.RINGING_FLOW, "$this : was paused or stopped already, not waiting for auto-snooze minutes")
            }

            // interactionCount is above 0 without stopped only when stopButtonClicked counted a
            // press that did not finish the alarm, such as the first of three stops.
            if (!stopped && interactionCount > 0) {
                EventLogger.log(EventLevel.DEBUG, "$this : waitABitMoreIfUserInteracted(), user interacted! waiting 10s")

                // If user interacted let it ring more
                try {
                    sleep(1000 * 10)

                    EventTracker.track(EventLevel.DEBUG, "avoided_snooze_while_interacting")
                    EventLogger.log(EventLevel.DEBUG, "$this : waitABitMoreIfUserInteracted(), done waiting!")
                } catch (e: Exception) {
                    AppLog.logException(e, true)
                }
            }

            val ringingAction: SourceRingingActions = SourceRingingActions.AUTOMATIC

            fun autoSnoozeIfEnabled() {
                if (!stopped) { // If any of the firsts answered do not snooze
                    EventLogger.log(EventLevel.RINGING_FLOW, "$this : autoSnoozeIfEnabled() user still didn't pause or stop")

                    val autoSnoozeMinutes = PrefsStore.getSettingString(contextRef.get(), "autoSnoozeMinutes", "1").toInt()

                    EventTracker.track(EventLevel.RINGING_FLOW, "alarm_auto_snoozed")

                    // Returns true only when the feature flag is on, autoSnoozeLimit is not -1,
                    // and the alarm's stored events begin with at least that many AUTO_SNOOZED
                    // entries (for a limit of one or more). In that case the alarm is stopped
                    // instead of snoozed again.
                    fun shouldStopAlarmSilently(): Boolean {
                        val alarm = this@AlarmRingingController.alarm
                        val context = contextRef.get()

                        if (context == null || alarm == null || !FeatureFlags.isEnabled(
                                SimpleAlarmExperiment.AUTO_SNOOZES_COUNT_SETTING)) {
                            return false
                        }

                        val autoSnoozeLimit = PrefsStore.getSettingString(context, "autoSnoozeLimit", "-1").toInt()
                        if (autoSnoozeLimit != -1) {
                            // The events are copied while holding the store's lock, so the scan
                            // below works on a list other threads cannot change underneath it.
                            val events: List<AlarmEvent> = synchronized(AlarmEventStore.alarmEvents) {
                                if (!AlarmEventStore.alarmEvents.containsKey(alarm.uniqueId)) {
                                    Collections.emptyList()
                                } else {
                                    val eventsCopy = ArrayList<AlarmEvent>()
                                    for (event in AlarmEventStore.alarmEvents[alarm.uniqueId]!!) {
                                        eventsCopy.add(event)
                                    }
                                    eventsCopy
                                }
                            }

                            // Counts consecutive AUTO_SNOOZED events starting at the first one.
                            // Example: with a limit of 3, events AUTO, AUTO, AUTO return true at i
                            // = 2, while AUTO, SNOOZED breaks at i = 1 and returns false. An empty
                            // list returns false.
                            var i = 0
                            while (i < events.size) {
                                if (events[i].action != Action.AUTO_SNOOZED) {
                                    break
                                }

                                if (i >= (autoSnoozeLimit - 1)) { // we already had this many auto-snoozes
                                    return true
                                }

                                i++
                            }
                        }

                        return false
                    }

                    // When autoSnoozeMinutes is 0, nothing is finished here, and ending the alarm
                    // is left to a user action.
                    if (autoSnoozeMinutes != 0) {
                        EventLogger.log(EventLevel.RINGING_FLOW, "$this : autoSnoozeIfEnabled() : hasAutoSnooze! $autoSnoozeMinutes")
                        if (contextRef.get() != null) {
                            if (shouldStopAlarmSilently()) {
                                // Both branches pass AUTOMATIC. "stop" takes finishAlarm's stop
                                // path through scheduler.stopAlarm, while "auto_snooze" schedules
                                // another snooze.
                                finishAlarm(contextRef.get()!!, "stop", ringingAction)

                                EventLogger.log(EventLevel.RINGING_FLOW, "$this : autoSnoozeIfEnabled() : calling finishAlarm() with Stop")
                            } else {
                                finishAlarm(contextRef.get()!!, "auto_snooze", ringingAction)

                                EventLogger.log(EventLevel.RINGING_FLOW, "$this : autoSnoozeIfEnabled() : calling finishAlarm() for auto-snooze")
                            }
                        } else {
                            EventLogger.log(EventLevel.ERROR, "$this : autoSnoozeIfEnabled() : ERROR : Weak context was null!!")
                        }
                    } else {
                        EventLogger.log(EventLevel.RINGING_FLOW, "$this : autoSnoozeIfEnabled() : doesn't have autoSnooze")
                    }
                }
            }
            autoSnoozeIfEnabled()
        }
    }

    /**
     * finishAlarm passes this value to RingingHelper.notifyAlarmFinished to say where the finish
     * came from.
     */
    enum class SourceRingingActions {
        ACTIVITY, AUTOMATIC, NOTIFICATION
    }

    /**
     * Replaced on every loadAndPlaySound call; stopSound hands the old instance to a background
     * release.
     */
    private var mediaPlayer: MediaPlayer? = null

    /**
     * isPlaying throws if the player is in an invalid state such as released, so that case is
     * written as false instead of breaking the log line.
     */
    private fun describeMediaPlayer(): String {
        if (mediaPlayer == null) return "null"

        val sb = StringBuilder(mediaPlayer.toString())
        sb.append(" : Is playing: ")
        try {
            sb.append(mediaPlayer!!.isPlaying)
        } catch (ignored: Throwable) {
            sb.append(false)
        }

        return sb.toString()
    }

    /**
     * streamType is the stream the player uses, and backupStreamType is the one
     * recoverAudioProblem switches to. initialize sets them to the alarm and music streams, in
     * either order.
     */
    private var streamType: Int = 0
    private var backupStreamType: Int = 0
    /**
     * Passed to the scheduler, and snoozeRequested compares incoming alarms against it.
     */
    private var alarmId: Long = 0
    private var soundUri: String? = null
    private lateinit var scheduler: AlarmScheduler
    private var alarm: Alarm? = null

    /**
     * True from loadAndPlaySound until stopSound has stopped this player.
     */
    private var playerActive = false
    /**
     * Set by stopSoundAndVibration and cleared only by initialize. Once true, the finish steps,
     * fade-in, ducking and auto-snooze all skip their work.
     */
    private var stopped = false
    /**
     * Counts stop presses since initialize; both the three-stop check and RingingThread read it.
     */
    private var interactionCount = 0
    /**
     * The fade-in end point in percent, between 5 and 100, computed by initialize.
     */
    private var targetVolume = 100.0f
    private var volumeScale = 100.0f
    private var vibrator: Vibrator? = null
    /**
     * -1 means no saved volume. overrideVolume fills this field, and restoreVolume writes it back.
     */
    private var previousVolume = -1
    private var alarmIndex: Int = 0
    /**
     * -1 means the music volume has not been captured. The first duck fills it, and
     * restoreMusicVolume resets it.
     */
    private var musicPreviousVolume = -1

    /**
     * Set under the lock in playAlarmSound and cleared at the end of every finishAlarm call. While
     * it is true, initialize only adds a listener and playAlarmSound does nothing.
     */
    private var ringing = false

    private val listeners = ArrayList<RingingListener>()
    private var currentVolume = 0.0f
    private var volumeErrorCount = 0
    /**
     * Holds -1 when nothing is ringing.
     */
    private var ringingAlarmId: Long = -1

    /**
     * The first block only builds a log line about soundUri, and its failures are ignored so
     * logging cannot prevent playback from being attempted.
     */
    private fun loadAndPlaySound(context: Context) {
        try {
            val sb = StringBuilder("$this : mSoundUriString: ")
            if (soundUri == "none") {
                sb.append("default uri")
            } else if (soundUri!!.isEmpty()) {
                sb.append("empty")
            }

            if (soundUri!!.contains(" ")) {
                sb.append(", contains spaces")
            }
            if (soundUri!!.startsWith("content://")) {
                sb.append(", starts with content://")
            }

            EventLogger.log(EventLevel.VERBOSE, "sound_uri_$sb")
        } catch (ex: java.lang.Exception) {}

        EventLogger.log(EventLevel.DEBUG,
            "$this : loadAndPlaySound() : About to call stopSound() on mediaPlayer: " + describeMediaPlayer()
        )
        // The previous player, if any, is stopped before the field is overwritten, so a retry from
        // recoverAudioProblem does not leave two players sounding.
        stopSound()
        EventLogger.log(EventLevel.DEBUG,
            "$this : loadAndPlaySound() : Called stopSound() on mediaPlayer: " + describeMediaPlayer()
        )

        // playerActive is set only after the new player is assigned, so stopSound finds this
        // player.
        mediaPlayer = MediaPlayerFactory.create(context, soundUri!!, streamType, MediaPlayerCallback(this, context))

        EventLogger.log(EventLevel.DEBUG,
            "$this : loadAndPlaySound() : new media player: " + describeMediaPlayer()
        )

        playerActive = true
    }

    /**
     * Writes the saved volume to the current streamType, which is why recoverAudioProblem calls
     * this before switching streams. previousVolume is not cleared, so a later call writes it
     * again.
     */
    private fun restoreVolume(context: Context) {
        try {
            if (previousVolume >= 0) {
                val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                audioManager.setStreamVolume(streamType, previousVolume, 0)

                EventLogger.log(EventLevel.RINGING_FLOW, "$this - setting back to previous volume: $previousVolume")
            }
        } catch (ex: Exception) {
            AppLog.logException(ex, true)
        }

    }

    /**
     * musicPreviousVolume is reset to -1 after restoring, so a later duck captures a fresh level.
     */
    private fun restoreMusicVolume(context: Context) {
        try {
            if (musicPreviousVolume >= 0) {
                val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, musicPreviousVolume, 0)

                EventLogger.log(EventLevel.RINGING_FLOW, "$this - setting music back to previous volume: $musicPreviousVolume")

                musicPreviousVolume = -1
            } else {
                EventLogger.log(EventLevel.RINGING_FLOW, "$this - Not setting the music back to previous volume?? value: $musicPreviousVolume")
            }
        } catch (ex: Exception) {
            AppLog.logException(ex, true)
        }

    }

    private fun showToast(context: Context, message: String) {
        if (Build.VERSION.SDK_INT == 25) {
            // no toasts on API 25
            return
        }

        // The toast is posted to the main looper because finishAlarm can run on RingingThread or
        // the playAlarmSound worker thread.
        Handler(Looper.getMainLooper()).post(object : Runnable {
            override fun run() {
                try {
                    AppLog.log("About to show toast in ringing controller: $message")

                    Toast.makeText(context.applicationContext, message, Toast.LENGTH_SHORT).show()
                } catch (ex: Throwable) {
                    AppLog.logException(ex, true)
                    ex.printStackTrace()
                }

            }
        })
    }

    private fun stopSound() {
        try {
            EventLogger.log(EventLevel.RINGING_FLOW,
                "$this : stopSound() : mediaPlayer: " + describeMediaPlayer()
            )

            // playerActive is cleared after stopping, so a second stop call with this player does
            // nothing. A player that is not playing, e.g. after an error, is only released.
            if (mediaPlayer != null && playerActive) {
                EventLogger.log(EventLevel.DEBUG,
                    "$this : stopSound() : calling mediaPlayer.stop() on " + describeMediaPlayer()
                )

                if (mediaPlayer!!.isPlaying) mediaPlayer!!.stop()

                EventLogger.log(EventLevel.DEBUG,
                    "$this : stopSound() : called mediaPlayer.stop() on " + describeMediaPlayer()
                )

                // The player is taken now: a retry may put a new one in the field before this runs.
                val player = mediaPlayer!!
                val releaseTask = Runnable { player.release() }
                // Release runs on its own thread, so stopSound returns without waiting for it.
                Thread(releaseTask).start()

                playerActive = false
            } else {
                EventLogger.log(EventLevel.DEBUG,
                    "$this : stopSound() : Media player wasn't available or active: " + describeMediaPlayer()
                )
            }
        } catch (ex: Exception) {
            EventLogger.log(EventLevel.ERROR, "Failed to stop sound in AlarmRingingController")
            AppLog.logException(ex, true)
        }
    }

    /**
     * stopped is set first, so the fade-in loop and ducking stop at their next check even while
     * the player is still being stopped.
     */
    fun stopSoundAndVibration() {
        EventLogger.log(EventLevel.RINGING_FLOW, "$this : stopSoundAndVibration() ")

        stopped = true

        stopSound()

        if (vibrator != null) {
            try {
                vibrator!!.cancel()
            } catch (ex: Exception) {
                AppLog.logException(ex, true)
            }

        }
        // Cleared so a later call does not cancel the vibrator again.
        vibrator = null

        EventLogger.log(EventLevel.RINGING_FLOW, "$this : stopSoundAndVibration() finished")
    }

    /**
     * Only the first call made while not stopped does the work; later calls only reset ringing.
     * source selects the outcome: "snooze" and "auto_snooze" reschedule after the pauseMinutes
     * setting (default 5), "error_short_snooze" reschedules after an error, and any other value
     * stops the alarm.
     */
    fun finishAlarm(context: Context, source: String, ringingAction: SourceRingingActions) {
        // Locks on the controller, the same lock playAlarmSound uses, so a user stop and an
        // auto-snooze cannot both run the finish steps.
        synchronized(this) {
            EventLogger.log(EventLevel.RINGING_FLOW, "$this : finishAlarm() : $source")

            if (!stopped) { // If this alarm wasn't stopped yet
                EventLogger.log(EventLevel.RINGING_FLOW, "$this : finishAlarm() : Calling stopSoundAndVibration()")

                stopSoundAndVibration()

                restoreVolume(context)
                restoreMusicVolume(context)

                try {
                    val fadeInDescription = if (f_2.j(context)) "fade_in" else "no_fade_in"

                    if (source == "snooze" || source == "auto_snooze") {
                        EventLogger.log(EventLevel.RINGING_FLOW, "$this : finishAlarm() : Snoozing")

                        val pauseMinutesString = PrefsStore.getString(context, "pauseMinutes", "5")
                        // A null setting falls back to 5. A non-numeric setting throws and is
                        // caught below, which skips the scheduler call and notifyAlarmFinished but
                        // not the listeners.
                        val pauseMinutes = pauseMinutesString?.toInt() ?: 5

                        val action = if (source == "snooze") Action.SNOOZED else Action.AUTO_SNOOZED
                        scheduler.snooze(action, context, alarmId, pauseMinutes)

                        EventTracker.trackWithParams(EventLevel.RINGING_FLOW, "alarm_ringed_success", "snooze", fadeInDescription)

                        if (source == "snooze") {
                            EventTracker.trackWithParams(EventLevel.RINGING_FLOW, "alarm_ringed_success_user", "snooze", fadeInDescription)

                            showToast(context, context.getString(R.string.alarmSnoozed))
                        } else {
                            EventTracker.trackWithParam(EventLevel.RINGING_FLOW, "alarm_ringed_success_auto_snooze", fadeInDescription)

                            showToast(context, context.getString(R.string.alarmAutomaticallySnoozed))
                        }
                    } else if (source == "error_short_snooze") {
                        EventLogger.log(EventLevel.VERBOSE, "$this : finishAlarm() : Finish error short snooze")

                        EventTracker.track(EventLevel.VERBOSE, "exposure_ring_error_short_snooze")

                        if (FeatureFlags.isEnabled(SimpleAlarmExperiment.RESCHEDULE_NOT_PAUSE_ON_PLAYER_ERROR)) {
                            RingingHelper.rescheduleAfterError(context, alarmIndex, scheduler)
                        } else { // snooze for a single minute
                            scheduler.snooze(Action.SNOOZED, context, alarmId, 1)
                        }
                    } else {
                        EventLogger.log(EventLevel.VERBOSE, "$this : finishAlarm() : Stop alarm success!")

                        EventTracker.trackWithParams(EventLevel.VERBOSE, "alarm_ringed_success", "stop", fadeInDescription)
                        EventTracker.trackWithParams(EventLevel.INFO, "alarm_ringed_success_user", "stop", fadeInDescription)

                        scheduler.stopAlarm(context, alarmId)

                        showToast(context, context.getString(R.string.alarmStopped))
                    }

                    // Reached for every source unless an earlier step in this try threw.
                    RingingHelper.notifyAlarmFinished(context, ringingAction)
                } catch (ex: Exception) {
                    EventLogger.log(EventLevel.ERROR, "$this : finishAlarm() : ERROR crash!")
                    AppLog.logException(ex, true)
                }

                // Listeners run while the lock on listeners is held, so a listener that calls
                // initialize from another thread would wait here.
                synchronized(listeners) {
                    for (listener in listeners) {
                        EventLogger.log(EventLevel.RINGING_FLOW, "$this : finishAlarm() : Informing listener finished ringing: $listener")
                        listener.onRingingFinished()
                    }

                    if (FeatureFlags.isEnabled(SimpleAlarmExperiment.CLEAR_LISTENERS_WHEN_FINISHED)) {
                        listeners.clear()
                    }
                }
            }

            // Reset even when the alarm was already stopped, so the controller can ring again
            // after any finish call.
            ringing = false
            ringingAlarmId = -1
        }
    }

    /**
     * If a ring is in progress, the new listener is still added so it hears that ring finish, but
     * nothing else changes. Otherwise, stopped and interactionCount are reset for the new alarm,
     * and the streams, target volume and sound URI are computed.
     */
    fun initialize(context: Context, listener: RingingListener, alarm: Alarm, index: Int) {
        if (ringing) {
            EventTracker.track(EventLevel.RINGING_FLOW, "ringing_try_init_while_other_rings")
            if (alarm.uniqueId == ringingAlarmId) {
                EventLogger.log(EventLevel.DEBUG, "$this : initialize() : already ringing the same alarm ID ${alarm.uniqueId} returning ")

            } else {
                EventLogger.log(EventLevel.ERROR, "$this : initialize() : ERROR already ringing the other same alarm ID ${alarm.uniqueId} current alarm ID $ringingAlarmId returning ")
            }

            synchronized(listeners) {
                listeners.add(listener)
            }

            return
        }

        EventLogger.log(EventLevel.DEBUG, "$this : initialize() : alarm: " + alarm.uniqueId)

        val cal = Calendar.getInstance()
        cal.set(2018, Calendar.DECEMBER, 9, 0, 0, 0)
        val fromDate = cal.timeInMillis

        // Installs after this date ring on the alarm stream, older ones on the music stream
        var installTime: Long = 0
        val pm = context.packageManager
        try {
            val pi = pm.getPackageInfo("ar.com.daldatix.simplealarm", PackageManager.GET_PERMISSIONS)

            // If the package lookup fails, installTime stays 0 and the music stream becomes the
            // main one.
            installTime = pi.firstInstallTime
        } catch (ignored: Exception) {
        }

        val predictingAsAlarm = installTime > fromDate
        streamType = if (predictingAsAlarm) AudioManager.STREAM_ALARM else AudioManager.STREAM_MUSIC
        backupStreamType = if (predictingAsAlarm) AudioManager.STREAM_MUSIC else AudioManager.STREAM_ALARM

        alarmIndex = index
        alarmId = alarm.uniqueId
        stopped = false
        interactionCount = 0
        this.alarm = alarm

        volumeScale = f_2.e(context)
        val scale: Float
        scale = volumeScale / 100f
        // Example: a volumeScale of 100 gives scale 1 and a targetVolume of 100. A value of 50
        // gives 0.5^2.2 ≈ 0.218, so 21.8 * 0.95 + 5 ≈ 25.7. A value of 0 gives the floor of 5.
        val scaledDefaultVolume = 100f * scale.toDouble().pow(2.2f.toDouble()).toFloat()
        val minVolume = 5.0f // so it's not zero
        targetVolume =
            (scaledDefaultVolume / 100.0f) * (100.0f - minVolume) + minVolume // how much can be raised with fade in, as percentage

        synchronized(listeners) {
            listeners.add(listener)
        }

        // "none" selects the default sound in loadAndPlaySound and recoverAudioProblem. A
        // non-blank ringtone URI on the alarm overrides the setting.
        soundUri = PrefsStore.getSettingString(context, "sound_uri", "none")
        if (!Strings.isEmptyOrWhitespace(alarm.ringtoneUri)) {
            soundUri = alarm.ringtoneUri
        }
    }

    fun isRinging(): Boolean {
        return ringing;
    }

    /**
     * ringing and ringingAlarmId are set under the lock before the worker thread starts, so a
     * second call returns at once even before the first one produces sound.
     */
    fun playAlarmSound(context: Context, alarm: Alarm, scheduler: AlarmScheduler)  {
        synchronized(this) {
            // The scheduler is stored before the ringing check; finishAlarm uses it for snooze
            // and stop.
            this.scheduler = scheduler

            if (!ringing) {
                EventTracker.track(EventLevel.RINGING_FLOW, "alarm_ringed")
                EventLogger.log(EventLevel.RINGING_FLOW, "$this : playAlarmSound()")

                ringing = true
                ringingAlarmId = alarm.uniqueId

                object : Thread() {
                    override fun run() {
                        try {
                            // This runs off the calling thread. The volume is raised before the
                            // player starts, and RingingThread starts after loadAndPlaySound so
                            // its fade-in finds mediaPlayer already set.
                            val alarmType = PrefsStore.getString(context, "alarmType", "0")
                            val needsSound = AlarmRingingController.needsSound(alarmType, alarm)

                            if (needsSound) {
                                EventLogger.log(EventLevel.RINGING_FLOW, "${this@AlarmRingingController} : playAlarmSound() : needs sound")

                                if (PrefsStore.getBoolean(context, "overridePhoneVolume", true)) {
                                    overrideVolume(this@AlarmRingingController, context)
                                }

                                loadAndPlaySound(context)
                            } else {
                                EventLogger.log(EventLevel.RINGING_FLOW, "${this@AlarmRingingController} : playAlarmSound() : doesn't need sound")
                            }

                            val ringingThread = RingingThread(context, needsSound)
                            ringingThread.start()

                            EventLogger.log(EventLevel.RINGING_FLOW, "${this@AlarmRingingController} : playAlarmSound() : started ringing thread: $ringingThread")

                            val needsVibration = run {
                                var needsVibration = true
                                // Vibration is skipped for alarmType "1" when the alarm has no
                                // ringtone of its own, and for the silent URI. The vibration-only
                                // URI still vibrates.
                                if (alarm.ringtoneUri == null && alarmType.equals("1", ignoreCase = true)) {
                                    EventLogger.log(EventLevel.RINGING_FLOW, "Doesn't need to vibrate because of general settings sound only.")

                                    needsVibration = false
                                } else if (alarm.ringtoneUri != null && alarm.ringtoneUri.equals("silent_alarm_uri", ignoreCase = true)) {
                                    EventLogger.log(EventLevel.RINGING_FLOW, "Doesn't need to vibrate because of alarm ringtone URI being SILENT_ALARM_URI")

                                    needsVibration = false
                                }
                                needsVibration
                            }

                            if (needsVibration) {
                                EventLogger.log(EventLevel.RINGING_FLOW, "${this@AlarmRingingController} : playAlarmSound() : needs to vibrate, starting vibration")
                                // The returned vibrator is kept so stopSoundAndVibration can
                                // cancel it.
                                vibrator = VibrationHelper.startVibration(context, alarmType, volumeScale)
                            }
                        } catch (ex: Throwable) {
                            EventLogger.log(EventLevel.ERROR, "${this@AlarmRingingController} : playAlarmSound() : ERROR : CRASH!")

                            EventTracker.track(EventLevel.ERROR, "couldnt_ring_crash_play_alarm_sound")
                            // Any failure reschedules the alarm and is rethrown, ending this
                            // worker thread with the exception.
                            RingingHelper.rescheduleAfterError(context, alarmIndex, scheduler)

                            throw ex
                        }
                    }
                }.start()
            } else {
                if (alarm.uniqueId == ringingAlarmId) {
                    EventLogger.log(EventLevel.RINGING_FLOW, "$this : playAlarmSound() : called while controller was ringing the same alarm, ID ${alarm.uniqueId} returning ")
                } else {
                    EventLogger.log(EventLevel.ERROR, "$this : playAlarmSound() : ERROR?? : called while controller was ringing another alarm, ID ${alarm.uniqueId} current alarm ID $ringingAlarmId returning ")
                }
                EventTracker.track(EventLevel.RINGING_FLOW, "ringing_try_play_while_other_rings")
            }
        }
    }

    /**
     * A null alarm snoozes whatever is ringing, while an alarm whose id differs from alarmId is
     * ignored.
     */
    fun snoozeRequested(context: Context, alarm: Alarm?, ringingAction: SourceRingingActions) {
        EventLogger.log(EventLevel.RINGING_FLOW, "$this : snoozeRequested()")

        if(alarm == null) {
            EventLogger.log(EventLevel.RINGING_FLOW, "$this : snoozeRequested() : no alarm provided to snooze, will call finishAlarm for whatever we are playing")
        } else if(alarm.uniqueId != alarmId) {
            EventLogger.log(EventLevel.ERROR, "$this : snoozeRequested() : ERROR : wrong alarm id provided, not doing anything. Controller alarm id: $alarmId provided id: ${alarm.uniqueId}")
            return
        }

        finishAlarm(context, "snooze", ringingAction)
    }

    // returns true if the alarm was finished
    fun stopButtonClicked(context: Context, clickedStop: StopMethodsUtil.StopMethod?, ringingAction: SourceRingingActions): Boolean {
        EventLogger.log(EventLevel.USER_ACTION,
            "$this : stopButtonClicked() : stop method: " + (clickedStop?.name ?: "null")
        )

        // This count is also read by RingingThread to extend the ringing by 10 s, and initialize
        // resets it for each new alarm.
        interactionCount++

        val isUsingThreeStops = f_2.k(context, clickedStop)

        EventLogger.log(EventLevel.USER_ACTION, "$this : stopButtonClicked() : isUsingThreeStops: $isUsingThreeStops")

        // with three stops, keep ringing until the third press
        if (interactionCount < 3 && isUsingThreeStops) {
            // Returning false leaves the alarm ringing, and the counted press gives
            // RingingThread's 10-second extension before any auto-snooze.
            return false
        }

        EventLogger.log(EventLevel.USER_ACTION, "$this : stopButtonClicked() : was 3 stops and pressed 3 times")

        EventTracker.trackWithParam(EventLevel.RINGING_FLOW, "alarm_stopped", if (isUsingThreeStops) "three_steps" else "one_step")
        finishAlarm(context, "stop", ringingAction)

        // Returns true even when finishAlarm found the alarm already stopped and did nothing but
        // reset ringing.
        return true
    }
}
