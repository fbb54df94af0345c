/*
 * Waits 125 seconds after start, then pauses the ringing alarm through handleDismiss unless the
 * activity's resumed flag is set.
 */
package ar.com.daldatix.simplealarm;

//Clase para manejar el auto-pause de la alarma disparada.
final class AutoPauseThread extends Thread {
	final AlarmRingingActivity activity;

	AutoPauseThread(AlarmRingingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		try {
			sleep(125000);
		} catch (InterruptedException e) {
			// Interruption cuts the wait short but still reaches the resumed check.
			e.printStackTrace();
		}

		if (!activity.resumed) {
			SimpleAlarm.logDebug("PAUSE BECAUSE 5 SECONDS STOPPED");
			activity.handleDismiss("pause");
		}
	}
}
