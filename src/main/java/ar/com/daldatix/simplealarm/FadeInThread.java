/*
 * Drives an AlarmRingingActivity's ringing volume from a background thread, then pauses the alarm
 * after a delay unless it was stopped. Without fadeIn it re-applies volume 100 every 20 seconds
 * until stopped; with fadeIn it raises the volume in growing steps up to ringingVolume.
 */
package ar.com.daldatix.simplealarm;

//Clase para ejecutar el FadeIn de la alarma.
final class FadeInThread extends Thread {
	final AlarmRingingActivity activity;
	float volume = 1f;
	float volumeStep = 0.0015f;

	FadeInThread(AlarmRingingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		SimpleAlarm.logDebug("EN FadeInThread run");
		if (!activity.fadeIn) {
			volume = 100;
			while (!activity.stopped) {
				try {
					activity.setRingingVolume(activity.mediaPlayer, volume);
					sleep(20000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else {
			try {
				while (volume <= activity.ringingVolume - volumeStep && !activity.stopped) {
					// A higher ringingVolume gives shorter waits and faster step growth; at 100,
					// each wait is 130 - 70 = 60 ms and the step grows by 0.0015 per pass.
					sleep((long) (130 - activity.ringingVolume * 0.7f));
					volume += volumeStep;
					volumeStep += 0.00015f * (activity.ringingVolume / 10f);
					activity.setRingingVolume(activity.mediaPlayer, volume);
				}
				activity.setRingingVolume(activity.mediaPlayer, activity.ringingVolume);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			// After the ramp it waits 35000 - ringingVolume*50 ms, which is 30000 ms at 100,
			// before pausing.
			if (!activity.stopped) sleep((long) (35000 - activity.ringingVolume * 50));
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if (!activity.stopped) activity.handleDismiss("pause");
		activity.stopRinging();
	}

}
