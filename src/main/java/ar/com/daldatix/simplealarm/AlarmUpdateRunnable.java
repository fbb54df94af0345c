package ar.com.daldatix.simplealarm;

// Runnable que refresca las vistas de las alarmas.
final class AlarmUpdateRunnable implements Runnable {
	final SimpleAlarm activity;

	AlarmUpdateRunnable(SimpleAlarm activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Only delegates to the screen; all refresh logic lives in refreshAlarmViews.
		activity.refreshAlarmViews();
	}
}
