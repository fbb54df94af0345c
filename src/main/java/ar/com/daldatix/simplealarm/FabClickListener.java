package ar.com.daldatix.simplealarm;

import android.view.View;

import com.google.android.gms.analytics.HitBuilders;

//Listener para el botón inferior.
final class FabClickListener implements View.OnClickListener {
	final SimpleAlarm alarm;

	FabClickListener(SimpleAlarm alarm) {
		this.alarm = alarm;
	}

	@Override
	public final void onClick(View v) {
		// Analytics is optional: with no tracker the alarm is still created, just not logged.
		if (alarm.analyticsTracker != null) alarm.analyticsTracker.send(new HitBuilders.EventBuilder().setCategory("Nueva alarma").setAction("Botón FAB").setLabel("Botón FAB").build());
		
		alarm.createAlarm();
	}
}
