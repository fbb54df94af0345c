/*
 * Rings a saved alarm full-screen over the lock screen, or finishes at once when the alarm named
 * in the launch intent is not due. Sound comes from a looping MediaPlayer that starts muted and is
 * raised by a fade-in thread, while vibration follows a pattern built from the volume preference.
 * Playback failures step through recoverFromPlaybackError, which retries with other sources and
 * streams. Dismissing or snoozing goes through handleDismiss, which stops output, restores the
 * saved stream volume, then stores the alarms. The fields stopped, savedVolume and streamType are
 * shared across these paths, and onStop starts an auto-pause thread when the activity stops
 * without stopRinging having run.
 */
package ar.com.daldatix.simplealarm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AlarmRingingActivity extends Activity {

	MediaPlayer mediaPlayer;
	int stopTapCount = 0;
	String message;
	Vibrator vibrator;
	/**
	 * Only stopRinging sets this to true, and onStop reads it to decide whether to start the
	 * auto-pause thread.
	 */
	boolean stopped = false;
	/**
	 * The saved alarms in 100 slots, as SimpleAlarm.loadAlarms reads them.
	 */
	Alarm[] alarms;
	/**
	 * Taken from the "number" extra, then used by the pause, dismiss and recovery paths to find
	 * the alarm again in a freshly loaded array.
	 */
	long alarmId;
	/**
	 * True from onResume until an onStop that happens before the alarm is dismissed.
	 */
	boolean resumed = false;
	boolean threeSteps = true;
	boolean showPauseButton = true;
	private FirebaseAnalytics firebaseAnalytics;

	/**
	 * Derived on a cubic curve in onCreate, and in the shown code only logged.
	 */
	float ringingVolume = 100f;
	/**
	 * -1 means no level was saved, and restoreVolume does nothing in that case.
	 */
	int savedVolume = -1;
	boolean fadeIn = true;
	float volume = 100;
	String soundUri;
	/**
	 * Starts on the music stream and is switched to STREAM_ALARM by recoverFromPlaybackError.
	 * restoreVolume writes to whatever stream this holds at the time.
	 */
	int streamType = AudioManager.STREAM_MUSIC;

	/**
	 * Sentinel sound URI meaning the bundled raw alarm sound.
	 */
	final String noneSound = "none";

	boolean proVersion = false;

	private Tracker tracker;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SimpleAlarm.logDebug("ON CREATE RINGING ACTIVITY");

		setContentView(R.layout.ringing);

		SimpleAlarm.captureDeviceInfo(this);

		// A failure leaves tracker null, and onResume checks for that before sending.
		try {
            tracker = AnalyticsHolder.getTracker(this);
        } catch (Exception ignored) {
        }

		try {
			firebaseAnalytics = FirebaseAnalytics.getInstance(this);
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		final SharedPreferences prefs = getSharedPreferences("ar.com.daldatix.simplealarm", MODE_PRIVATE);
		threeSteps = prefs.getBoolean("threeSteps", true);

		showPauseButton = prefs.getBoolean("showPauseButton", true);
		fadeIn = prefs.getBoolean("fadeIn", true);
		volume = prefs.getInt("volume", 100);
		proVersion = prefs.getBoolean("isProVersion", false);
		// Maps a 0 to 100 percentage onto 1 to 100. For example, 100 gives 100, 50 gives 0.125 ×
		// 99 + 1 = 13.375, and 0 gives 1.
		ringingVolume = (float)Math.pow((volume / 100f), 3f) * 99f + 1f ; 

		// A timeFormat of 0 selects the 12-hour clock with an AM/PM marker; any other value
		// selects 24-hour.
		boolean displayAmPm = prefs.getInt("timeFormat", 0) == 0;

		soundUri = prefs.getString("sound_uri", noneSound);

		SimpleAlarm.logDebug("BEFORE WINDOW FLAGS");
		Window window = getWindow();
		// Lets the activity appear over the lock screen, wake the display and keep it on for as
		// long as it rings.
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		SimpleAlarm.logDebug("AFTER WINDOW FLAGS");

		// Loaded before reading the intent, because findAlarmById searches this array.
		alarms = SimpleAlarm.loadAlarms(this);

		boolean stillRinging = false;

		Intent intent = getIntent();
		Alarm alarm = null;
		if (intent != null) {
			Bundle data = intent.getExtras();
			if (data != null) {
				if (data.containsKey("number")) {
					alarmId = data.getLong("number");
					alarm = SimpleAlarm.findAlarmById(alarms, alarmId);
					// The alarm counts as due when its time is no more than 55 s ahead of now. A
					// missing, disabled or later alarm leaves stillRinging false, so the activity
					// finishes.
					if (alarm != null && alarm.enabled && alarm.timeInMilis <= Calendar.getInstance().getTimeInMillis() + 55000L) {

						SimpleAlarm.logDebug("DEBE SONAR");

						TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

						// During a call the alarm is snoozed for one minute instead of ringing,
						// and stillRinging stays false.
						if (telephonyManager != null && telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
							SimpleAlarm.logDebug("ESTA HABLANDO, PAUSO POR UN MINUTO");
							pauseAlarm(1);
						} else {
							SimpleAlarm.logDebug("NO ESTA HABLANDO, ABRO INTENT");
							stillRinging = true;
							message = alarm.message;
						}
					}
				}
			}
		}

		if (stillRinging) {

			TextView tvMessage = findViewById(R.id.alarmMessageText);
			tvMessage.setText(message);

			TextView tvCurrentTime = findViewById(R.id.timeDisplay);
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(displayAmPm ? "hh:mm aaa" : "HH:mm", Locale.getDefault());
				tvCurrentTime.setText(sdf.format(new Date()));
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			LinearLayout stopButtonsContainer = findViewById(R.id.stopButtonsContainer); 

			Button button1 = findViewById(R.id.stopButton1);
			Button button2 = findViewById(R.id.stopButton2);
			Button button3 = findViewById(R.id.stopButton3);
			Button bigStopButton = findViewById(R.id.bigStopButton);
			button1.setOnClickListener(stopClickListener);
			button2.setOnClickListener(stopClickListener);
			button3.setOnClickListener(stopClickListener);
			bigStopButton.setOnClickListener(stopClickListener);
			// The layout holds both button styles, so the unused style is removed. All four
			// buttons share stopClickListener.
			if (threeSteps) {
				stopButtonsContainer.removeView(bigStopButton);
			}
			else {
				stopButtonsContainer.removeView(button1);
				stopButtonsContainer.removeView(button2);
				stopButtonsContainer.removeView(button3);
			}
			Button pauseButton = findViewById(R.id.pauseButton);

			if (showPauseButton) {
				pauseButton.setOnClickListener(pauseClickListener);
			} else {
				LinearLayout pauseButtonContainer = findViewById(R.id.pauseButtonContainer); 
				pauseButtonContainer.removeView(pauseButton);
			}

			SimpleAlarm.logDebug("ALARM RINGING PLAY ALARM SOUND");

			// From the two checks below, 0 gives sound and vibration, 1 gives sound only and 2
			// gives vibration only.
			int alarmType = prefs.getInt("alarmType", 0);

			if (alarmType != 2) { // Not if only vibrating

				boolean overridePhoneVolume = prefs.getBoolean("overridePhoneVolume", true);

				if (overridePhoneVolume) {
					try {
						SimpleAlarm.logDebug("Overriding phone volume");
						AudioManager am = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);

						// Save current volume before changing it
						int maxVolume = am.getStreamMaxVolume(streamType);
						// Read before the stream is raised to maximum, so restoreVolume can put it
						// back. If setStreamVolume throws, savedVolume already holds the level
						// that was read.
						savedVolume = am.getStreamVolume(streamType); 
						// Set maximum volume
						am.setStreamVolume(streamType, maxVolume, 0);

						SimpleAlarm.logDebug("Previous volume: " + savedVolume);
						SimpleAlarm.logDebug("Max volume: " + maxVolume);

					} catch (SecurityException e1) {
						e1.printStackTrace();
					}
				}

				// playAlarmSound leaves the player at zero volume, and the fade-in thread is
				// started right after it with this activity.
				playAlarmSound();
				
				// Alarm fade in 
				final Thread fadeInThread = new FadeInThread(this);
				fadeInThread.start();
			}

			if (alarmType != 1) {

				vibrator  = (Vibrator)getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);

				final int durationMultiplier = 5;
				final int durationSeparatorMultiplier = 8;

				// At volume 100 the pulse is 600 ms and the gap 600 ms; at 50 they are 350 ms and
				// 1000 ms; at 0 they are 100 ms and 1400 ms.
				long duration = (long)(100 + volume * durationMultiplier);
				long durationSeparator = (long)(1400 - (volume * durationSeparatorMultiplier));
				long waitTime = 5000;
				// Vibration-only alarms start buzzing after 100 ms, rather than waiting 5 s for
				// the sound to lead.
				if (alarmType == 2) waitTime = 100;

				if ((alarmType == 0 || alarmType == 2) && fadeIn) {
					// Even indexes are off-times and odd indexes are on-times. Pulses grow from
					// 10% to the full duration while the gaps shrink from three times to one times
					// the separator. Repeat index 24 loops only the last pair, the full gap
					// followed by the full pulse.
					long[] pattern = { waitTime,
							(long)(duration * 0.1), (long)(durationSeparator * 3.0),
							(long)(duration * 0.15), (long)(durationSeparator * 2.8),
							(long)(duration * 0.2), (long)(durationSeparator * 2.6),
							(long)(duration * 0.25), (long)(durationSeparator * 2.4),
							(long)(duration * 0.3), (long)(durationSeparator * 2.2),
							(long)(duration * 0.35), (long)(durationSeparator * 2.0),
							(long)(duration * 0.4), (long)(durationSeparator * 1.8),
							(long)(duration * 0.5), (long)(durationSeparator * 1.6),
							(long)(duration * 0.6), (long)(durationSeparator * 1.4),
							(long)(duration * 0.7), (long)(durationSeparator * 1.3),
							(long)(duration * 0.8), (long)(durationSeparator * 1.15),
							(long)(duration * 0.9), (durationSeparator),
							(duration) };

					vibrator.vibrate(pattern, 24);
				} else {
					// Repeating from index 0 loops the pattern immediately: buzz for duration,
					// pause for durationSeparator.
					long[] pattern = { 0, duration, durationSeparator};
					vibrator.vibrate(pattern, 0); 
				}
			}

			SimpleAlarm.logDebug("ALARM RINGING PLAY ALARM SOUND FINISHED");

			// Here the pro flag comes from preferences, not from SimpleAlarm.isProVersion.
			if (!proVersion) SimpleAlarm.attachAdSizer(this);

			SimpleAlarm.logDebug("FIN ON CREATE RINGING ACTIVITY");
		} else {
			// The alarm is not due or a call is active, so the activity closes without showing the
			// ringing UI.
			finish();
		}
	}

	/**
	 * pauseMinutes accumulates, so a later recalculation of the time keeps the snooze offset. Time is
	 * floored to the minute, e.g. 07:03:42 plus 5 gives 07:08:00.
	 */
	private void pauseAlarm(int minutes) {		
		// Read again, so alarms added, changed or deleted while ringing stay as they are.
		alarms = SimpleAlarm.loadAlarms(this);
		// Get current alarm and increase pause time
		Alarm alarm = SimpleAlarm.findAlarmById(alarms, alarmId);
		// If the alarm was deleted, nothing is changed, but the reloaded array is still stored.
		if (alarm != null) {
			alarm.pauseMinutes += minutes;
			Calendar c = Calendar.getInstance();
    		c.add(Calendar.MINUTE, minutes);
    		long millis = c.getTimeInMillis();
    		
    		// Force seconds and millis to zero
    		alarm.timeInMilis = millis - millis % (60 * 1000);
		}
		SimpleAlarm.storeAlarms(this, alarms);
	}

	private View.OnClickListener pauseClickListener = new PauseClickListener(this);

	private void playAlarmSound() {

		SimpleAlarm.logDebug("sound Uri string: " + soundUri);

		// Defaults to the sentinel, so a URI that fails to parse falls back to the bundled sound.
		Uri soundUriObj = Uri.parse(noneSound);
		try {
			soundUriObj = Uri.parse(soundUri);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			// Load mediaPlayer; a failed earlier one is released first.
			if (mediaPlayer != null) mediaPlayer.release();
			// The error listener is attached to every new player, so errors raised after start
			// also reach the recovery path.
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
			mediaPlayer.setOnErrorListener(errorListener);
			mediaPlayer.setAudioStreamType(streamType);
			// An empty or sentinel URI plays the packaged R.raw.alarm resource through its file
			// descriptor.
			if (soundUriObj.toString().equals(noneSound) || soundUriObj.toString().equals("")) {
				AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.alarm);
				try {
					mediaPlayer.setDataSource(afd.getFileDescriptor(),
							afd.getStartOffset(), afd.getLength());
					afd.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				mediaPlayer.setDataSource(this, soundUriObj);
			}
			// prepare is synchronous, so a bad source throws here and goes straight to
			// recoverFromPlaybackError.
			mediaPlayer.prepare();
			mediaPlayer.setVolume(0, 0);
			// Looping keeps the sound going until stopRinging stops the player.
			mediaPlayer.setLooping(true);
			mediaPlayer.start();
			SimpleAlarm.logDebug("After media player start");
		} catch (Exception e) {
			SimpleAlarm.logDebug("Error loading and playing sound");
			recoverFromPlaybackError();
			e.printStackTrace();
		} 
	}

	/**
	 * Fallback order: a failed custom URI retries the bundled sound. A failed bundled sound
	 * switches to STREAM_ALARM. If that also fails, it reports, pauses one minute,
	 * stops and finishes. Each branch changes state, so the recursion ends.
	 */
	public final void recoverFromPlaybackError() {
		// Each branch changes soundUri or streamType before calling playAlarmSound again, so every
		// retry takes a different path.
		SimpleAlarm.logDebug("TRY TO SOLVE PROBLEM");
		if (soundUri.equals(noneSound)) {
			if (streamType != AudioManager.STREAM_ALARM) {
				// Restored before streamType changes, so the saved level goes back to the stream
				// it was read from, and then forgotten so no later restore writes it to the new one.
				restoreVolume();
				savedVolume = -1;
				SimpleAlarm.logDebug("TRY WITH STREAM ALARM");
				streamType = AudioManager.STREAM_ALARM;
				playAlarmSound();
			} else {
				SimpleAlarm.logDebug("ALREADY TRIED WITHOUT RINGTONE AND WITH STREAM ALARM");
				try {
					// Any exception while building the report, including one from a missing alarm,
					// is caught, so the snooze, stop and finish below still run.
					Alarm alarm = SimpleAlarm.findAlarmById(alarms, alarmId);
					String msg = "TRIED WITH RINGTONE AND STREAM ALARM AND DIDN'T WORK EITHER!";
					msg += "\nPause minutes: " + alarm.pauseMinutes;
					msg += "\nEnabled Days: " + alarm.getEnabledDays()[0] + " " + alarm.getEnabledDays()[1]
					+ " " + alarm.getEnabledDays()[2] + " " + alarm.getEnabledDays()[3] + " "
					+ alarm.getEnabledDays()[4] + " " + alarm.getEnabledDays()[5] + " " + alarm.getEnabledDays()[6];
					msg += "\nAlarm set for: " + alarm.hours + ":" + alarm.minutes;
					msg += "\nCurrent time: " + Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + ":" + Calendar.getInstance().get(Calendar.MINUTE);
					msg += "\n";
					SimpleAlarm.sendDebugReport(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Snoozing for one minute lets the alarm come back later instead of being lost
				// silently.
				pauseAlarm(1);
				stopRinging();
				finish();
			}
		} else {
			SimpleAlarm.logDebug("TRY WITHOUT RINGTONE");
			soundUri = noneSound;
			playAlarmSound();
		}
	}

	public MediaPlayer.OnErrorListener errorListener = new MediaErrorListener(this);

	private View.OnClickListener stopClickListener = new DismissClickListener(this);

	/**
	 * "pause" snoozes for the pauseMinutes preference, 5 by default; any other value dismisses.
	 * Output is stopped before the volume is restored, and finish runs even if storing fails.
	 */
	void handleDismiss(String dismissType) {

		stopRinging();
		restoreVolume();

		try {
			if (dismissType.equals("pause")) {
				final SharedPreferences prefs = getSharedPreferences("ar.com.daldatix.simplealarm", MODE_PRIVATE);
				int pauseMinutes = prefs.getInt("pauseMinutes", 5);
				pauseAlarm(pauseMinutes);
			} else {
				// Reloaded so that alarms changed while this one was ringing are kept when the
				// array is stored.
				alarms = SimpleAlarm.loadAlarms(this);
				Alarm alarm = SimpleAlarm.findAlarmById(alarms, alarmId);
				if (alarm != null) {
					// An alarm with no enabled days rings once and is then disabled, while a
					// repeating alarm stays enabled. Both lose their snooze offset.
					if (!alarm.hasEnabledDays())
						alarm.enabled = false;
					alarm.pauseMinutes = 0;
					alarm.onRinged(this);
				}				
				SimpleAlarm.storeAlarms(this, alarms);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		finish();
	}

	@Override
	public void onPause()
	{
		SimpleAlarm.logDebug("ON PAUSE()");			

		try {
			NativeExpressAdView adView = findViewById(R.id.adview_id);
			if (adView != null) adView.pause();
		} catch (Exception e) {
			e.printStackTrace();
		}

		SimpleAlarm.logDebug("FIN ON PAUSE()");			

		super.onPause();
	}

	@Override
	public void onResume() {
		resumed = true;

		SimpleAlarm.logDebug("ALARM ON RESUME");

		super.onResume();

		try {
			NativeExpressAdView adView = findViewById(R.id.adview_id);
			if (adView != null) adView.resume();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The tracker is null when it could not be obtained in onCreate.
		if (tracker != null) {
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}

		SimpleAlarm.logDebug("FIN ON RESUME");
	}

	@Override
	public void onDestroy() {				
		try {
			NativeExpressAdView adView = findViewById(R.id.adview_id);
			if (adView != null) adView.destroy();
			// Stops sound and vibration even when the activity is destroyed without being
			// dismissed.
			stopRinging();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onDestroy();
	}

	/** Start the auto pause thread if the alarm was not dismissed */
	@Override
	protected void onStop() {
		SimpleAlarm.logDebug("ON STOP()");

		// stopped is true once the alarm has been dismissed or snoozed, so an auto-pause is
		// started only while it is still ringing.
		if (!stopped) {

			resumed = false;

			Thread autoPauseThread = new AutoPauseThread(this);
			autoPauseThread.start();
		}

		SimpleAlarm.logDebug("FIN ALARM RINGING STOP");

		super.onStop();
	}

	@Override
	public void onStart() {
		SimpleAlarm.logDebug("ALARM RINGING START");
		super.onStart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key, including volume and back, snoozes the alarm. Returning true consumes the
		// event.
		handleDismiss("pause");
		return true;
	}

	/** Stop alarm ringing */
	public final void stopRinging() {
		try {
			if (mediaPlayer != null) {
				// stop is called only while the player is playing; release frees the player in
				// every case.
				if (mediaPlayer.isPlaying()) mediaPlayer.stop();
				mediaPlayer.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (vibrator != null) {
				vibrator.cancel();
				// Setting the vibrator to null makes a second stopRinging call skip cancelling.
				vibrator = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		stopped = true;
	}

	private void restoreVolume() {
		try {
			// A negative value means no level was saved, so the stream is left as it is.
			if (savedVolume >= 0) {
				AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
				am.setStreamVolume(streamType, savedVolume, 0);
				SimpleAlarm.logDebug("Setting back to previous volume: " + savedVolume);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The volume parameter, 0 to 100, shadows the field and is mapped to 1 − ln(100 − v)/ln(100).
	 * For example, 0 gives 0, 50 gives about 0.15, 90 gives 0.5, and 99 or more gives 1. The null
	 * check is on the field, but the level is applied to the mPlayer argument.
	 */
	public final void setRingingVolume(MediaPlayer mPlayer, float volume) {
		try {
			if (mediaPlayer != null) {
				float volumeF = 1;
				if (volume < 99) {
					// Logarithmic volume curve
					volumeF = (float)(1 - Math.log(100 - volume) / Math.log(100));
				} 
				SimpleAlarm.logDebug("Volume: " + volume + " - Ringing Volume: " + ringingVolume
						+ " -- logarithmic: " + volumeF);
				mPlayer.setVolume(volumeF, volumeF);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
