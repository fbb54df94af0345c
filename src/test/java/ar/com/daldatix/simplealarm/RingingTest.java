/*
 * Runs the ringing screen end to end. Each test stores a due alarm and then builds
 * AlarmRingingActivity from the intent saved in the PendingIntent that AlarmManager holds, just as
 * the system would deliver it. Assertions read back the stored alarm through loadAlarms and the
 * next scheduled AlarmManager entry, so stopping, snoozing and rescheduling are judged by what
 * persists, not only by screen state. Settings such as alarmType, threeSteps, pauseMinutes and
 * showPauseButton are written straight into the app's preferences before the screen starts. Tests
 * that expect sound call Screens.playableMedia first.
 */
package ar.com.daldatix.simplealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class RingingTest {

    @Rule
    public final AppsServerRule appsServer = new AppsServerRule();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the app reads its settings from, so values put here change how the
     * ringing screen behaves.
     */
    private final SharedPreferences settings = context.getSharedPreferences("ar.com.daldatix.simplealarm", Context.MODE_PRIVATE);

    /** An alarm set for the minute that just began, due now, saved and scheduled as the app saves it. */
    private Alarm dueAlarm(String message, boolean[] days) {
        final Calendar now = Calendar.getInstance();
        final Alarm alarm = new Alarm(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), message, days, null);
        // Flooring to the minute puts the trigger at or just before now, so the screen treats it
        // as due; for example 07:30:42.500 becomes 07:30:00.000.
        alarm.timeInMilis = minuteFloor(now.getTimeInMillis());
        // storeAlarms schedules as well as saves, which is what gives scheduled() and fire() an
        // entry to read.
        SimpleAlarm.storeAlarms(context, new Alarm[]{alarm});
        return alarm;
    }

    private ShadowAlarmManager.ScheduledAlarm scheduled() {
        // peekNextScheduledAlarm gives null when nothing is scheduled, and the stop test relies on
        // that.
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    /** Fires the AlarmManager alarm: its intent opens the ringing screen. */
    private ActivityController<AlarmRingingActivity> fire() {
        // Starting from the PendingIntent's saved intent means the screen sees exactly the extras
        // the scheduling code put there.
        return Robolectric.buildActivity(AlarmRingingActivity.class, shadowOf(scheduled().operation).getSavedIntent()).setup();
    }

    private static Alarm saved() {
        // Index 0 is safe because dueAlarm stores a single alarm.
        return SimpleAlarm.loadAlarms(RuntimeEnvironment.getApplication())[0];
    }

    private static long minuteFloor(long millis) {
        // Drops the seconds and milliseconds: 125000 becomes 120000.
        return millis - millis % 60000;
    }

    @Test
    public void dueAlarmShowsMessageAndPlaysLoopingSoundWithVibration() {
        Screens.playableMedia();
        // An all-false days array makes a one-shot alarm that repeats on no weekday.
        dueAlarm("Wake up", new boolean[7]);
        final AlarmRingingActivity ringing = fire().get();
        assertEquals("Wake up", ((TextView) ringing.findViewById(R.id.alarmMessageText)).getText().toString());
        assertFalse(((TextView) ringing.findViewById(R.id.timeDisplay)).getText().toString().isEmpty());
        assertTrue(ringing.mediaPlayer.isPlaying());
        assertTrue(ringing.mediaPlayer.isLooping());
        assertTrue(shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // Stops the looping sound and vibration so they cannot carry over into later tests.
        ringing.stopRinging();
    }

    @Test
    public void alarmTypeChoosesSoundOrVibration() {
        Screens.playableMedia();
        // Type 1 plays sound without vibrating (vibrator stays null), and type 2 below vibrates
        // with no media player at all.
        settings.edit().putInt("alarmType", 1).commit();
        dueAlarm("", new boolean[7]);
        AlarmRingingActivity ringing = fire().get();
        assertTrue(ringing.mediaPlayer.isPlaying());
        assertNull(ringing.vibrator);
        ringing.stopRinging();

        settings.edit().putInt("alarmType", 2).commit();
        // Fires the same scheduled alarm a second time, now read with the vibration-only setting.
        ringing = fire().get();
        assertNull(ringing.mediaPlayer);
        assertTrue(shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        ringing.stopRinging();
    }

    @Test
    public void threeStepsStopOnTheThirdTapAndDisableOneShot() {
        Screens.playableMedia();
        dueAlarm("", new boolean[7]);
        final AlarmRingingActivity ringing = fire().get();
        // With threeSteps left at its default, the three small stop buttons are shown and the
        // single big button is not inflated.
        assertNull(ringing.findViewById(R.id.bigStopButton));
        ringing.findViewById(R.id.stopButton1).performClick();
        ringing.findViewById(R.id.stopButton2).performClick();
        // Two taps are not enough; only the third tap ends ringing.
        assertFalse(ringing.isFinishing());
        ringing.findViewById(R.id.stopButton3).performClick();
        assertTrue(ringing.isFinishing());
        assertFalse(ringing.mediaPlayer.isPlaying());
        // Stopping a one-shot alarm disables it, cancels its schedule and clears every
        // notification.
        assertFalse(saved().enabled);
        assertNull(scheduled());
        assertTrue(shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    @Test
    public void oneButtonStopMovesRepeatingAlarmToItsNextDay() {
        Screens.playableMedia();
        settings.edit().putBoolean("threeSteps", false).commit();
        final boolean[] today = new boolean[7];
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes days[0..6]; only today
        // is set.
        today[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1] = true;
        dueAlarm("", today);
        final AlarmRingingActivity ringing = fire().get();
        assertNull(ringing.findViewById(R.id.stopButton1));
        ringing.findViewById(R.id.bigStopButton).performClick();
        assertTrue(ringing.isFinishing());
        final Alarm alarm = saved();
        assertTrue(alarm.enabled);
        // Its next day is a week away; five days leaves slack while still ruling out a same-day
        // reschedule.
        assertTrue(alarm.timeInMilis > System.currentTimeMillis() + 5 * 24 * 3600000L);
        assertEquals(alarm.timeInMilis, scheduled().triggerAtTime);
    }

    @Test
    public void pauseButtonAndKeysSnoozeForTheSetMinutes() {
        Screens.playableMedia();
        settings.edit().putInt("pauseMinutes", 10).commit();
        dueAlarm("", new boolean[7]);
        AlarmRingingActivity ringing = fire().get();
        ringing.findViewById(R.id.pauseButton).performClick();
        assertTrue(ringing.isFinishing());
        // Ten minutes ahead, floored to the minute. The one-minute tolerance below covers clock
        // ticks between the screen's computation and this line.
        final long expected = minuteFloor(System.currentTimeMillis() + 10 * 60000L);
        assertTrue(Math.abs(saved().timeInMilis - expected) <= 60000L);
        assertEquals(saved().timeInMilis, scheduled().triggerAtTime);

        settings.edit().putBoolean("showPauseButton", false).commit();
        dueAlarm("", new boolean[7]);
        ringing = fire().get();
        // With showPauseButton false the pause button is absent, yet the volume-down key still
        // snoozes.
        assertNull(ringing.findViewById(R.id.pauseButton));
        ringing.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertTrue(ringing.isFinishing());
        // A lower bound of eight minutes checks that the ten-minute snooze was applied without
        // depending on rounding.
        assertTrue(saved().timeInMilis > System.currentTimeMillis() + 8 * 60000L);
    }

    @Test
    public void notDueDisabledOrUnknownAlarmsFinishSilently() {
        final Alarm alarm = dueAlarm("", new boolean[7]);
        alarm.timeInMilis = System.currentTimeMillis() + 120000L;
        // fire() still starts from the intent scheduled by dueAlarm, but the stored alarm now lies
        // two minutes ahead, so it is not due and no player is created.
        SimpleAlarm.saveAlarms(context, new Alarm[]{alarm});
        AlarmRingingActivity ringing = fire().get();
        assertTrue(ringing.isFinishing());
        assertNull(ringing.mediaPlayer);

        alarm.timeInMilis = System.currentTimeMillis();
        alarm.enabled = false;
        SimpleAlarm.saveAlarms(context, new Alarm[]{alarm});
        // The intent is built by hand, with the "number" extra holding the alarm's id, since it
        // must point at the now-disabled alarm.
        ringing = Robolectric.buildActivity(AlarmRingingActivity.class,
                new android.content.Intent().putExtra("number", alarm.uniqueId)).setup().get();
        assertTrue(ringing.isFinishing());

        ringing = Robolectric.buildActivity(AlarmRingingActivity.class,
                new android.content.Intent().putExtra("number", 42L)).setup().get();
        assertTrue(ringing.isFinishing());
        assertNull(ringing.mediaPlayer);
    }

    @Test
    public void duringACallTheAlarmSnoozesOneMinuteWithoutSound() {
        // OFFHOOK means a call is in progress, and the screen must then neither ring nor stay
        // open.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        dueAlarm("", new boolean[7]);
        final AlarmRingingActivity ringing = fire().get();
        assertTrue(ringing.isFinishing());
        assertNull(ringing.mediaPlayer);
        // The three-argument assertEquals takes a delta, here one minute, to absorb a minute
        // boundary passing during the test.
        assertEquals(minuteFloor(System.currentTimeMillis() + 60000L), saved().timeInMilis, 60000L);
    }

    @Test
    public void failingSoundFallsBackThenReportsAndSnoozes() throws Exception {
        // A chosen song that cannot be played falls back to the bundled sound.
        Screens.playableMedia();
        // Setting the data source for this URI now throws IOException, as a deleted song would.
        ShadowMediaPlayer.addException(DataSource.toDataSource("content://media/missing"), new IOException("missing"));
        settings.edit().putString("sound_uri", "content://media/missing").commit();
        dueAlarm("", new boolean[7]);
        AlarmRingingActivity ringing = fire().get();
        assertTrue(ringing.mediaPlayer.isPlaying());
        // After the fallback the screen holds "none", the same value the settings screen stores
        // for the default sound.
        assertEquals("none", ringing.soundUri);
        ringing.stopRinging();

        // Nothing plays: the alarm stream is tried, then a debug report goes out and it snoozes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        // A provider that answers null leaves no source playable at all.
        ringing = fire().get();
        // 4 is the value of AudioManager.STREAM_ALARM, the last stream tried before giving up.
        assertEquals(4, ringing.streamType);
        assertTrue(ringing.isFinishing());
        assertEquals(minuteFloor(System.currentTimeMillis() + 60000L), saved().timeInMilis, 60000L);
        Screens.waitFor(() -> !appsServer.server.getPosts().isEmpty());
        // The report reaches the apps server asynchronously, so the check waits for the post
        // first.
        assertTrue(appsServer.server.getPosts().get(0).get("message").contains("DIDN'T WORK EITHER"));
    }

    @Test
    public void leavingWithoutStoppingAutoPausesUnlessItCameBack() throws Exception {
        Screens.playableMedia();
        dueAlarm("", new boolean[7]);
        // Keeping the controller lets the test move the same activity through pause, stop, restart
        // and resume.
        final ActivityController<AlarmRingingActivity> controller = fire();
        final long before = saved().timeInMilis;
        controller.pause().stop();
        // Coming back before the auto-pause thread finishes must leave the stored time untouched.
        controller.restart().resume();
        finishAutoPause();
        assertEquals(before, saved().timeInMilis);

        controller.pause().stop();
        finishAutoPause();
        // Left stopped this time, the alarm gets snoozed into the future, so its stored time moves
        // ahead of now.
        assertTrue(saved().timeInMilis > System.currentTimeMillis() + 4 * 60000L);
        controller.get().stopRinging();
    }

    @Test
    public void pauseKeepsAnAlarmAddedWhileRinging() {
        Screens.playableMedia();
        dueAlarm("", new boolean[7]);
        final AlarmRingingActivity ringing = fire().get();
        // The main screen opens while the alarm rings, and the keypad adds a Dinner alarm at 9:00.
        final SimpleAlarm main = Screens.launch().get();
        MainScreenTest.useKeypad(main, main.findViewById(R.id.newAlarmButton), "Dinner", "9", "0", "0");
        ringing.findViewById(R.id.pauseButton).performClick();
        // The null check is there because the loaded array can hold empty slots; Dinner surviving
        // shows that pausing saved into the current list, not a copy read before Dinner was added.
        assertTrue(Arrays.stream(SimpleAlarm.loadAlarms(context)).anyMatch(alarm -> alarm != null && "Dinner".equals(alarm.message)));
    }

    /** Ends the auto-pause threads' wait at once, as if their time had passed. */
    private static void finishAutoPause() throws InterruptedException {
        // getAllStackTraces lists every live thread, which lets the test reach auto-pause threads
        // it holds no reference to; if none are found, nothing happens.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof AutoPauseThread) {
                thread.interrupt();
                // join waits until each thread has done its work after the interrupt, so the
                // stored alarm is final before the assertions read it.
                thread.join();
            }
        }
    }
}
