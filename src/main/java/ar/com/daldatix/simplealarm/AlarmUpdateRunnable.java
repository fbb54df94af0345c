package ar.com.daldatix.simplealarm;

// Runnable que refresca las vistas de las alarmas.
final class AlarmUpdateRunnable implements Runnable {
	final SimpleAlarm alarm;

	AlarmUpdateRunnable(SimpleAlarm alarm) {
		this.alarm = alarm;
	}

	@Override
	public final void run() {
		// Only delegates to the screen; all refresh logic lives in refreshAlarmViews.
		alarm.refreshAlarmViews();
	}
}
