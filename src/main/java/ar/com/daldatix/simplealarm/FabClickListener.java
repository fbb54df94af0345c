/*
 * Sends an analytics event marked as coming from the floating button, then starts creating a new
 * alarm.
 */
package ar.com.daldatix.simplealarm;

import android.view.View;

import com.google.android.gms.analytics.HitBuilders;

//Listener para el botón inferior.
final class FabClickListener implements View.OnClickListener {
	final SimpleAlarm activity;

	FabClickListener(SimpleAlarm activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// A null tracker skips only the event; the alarm is still created.
		if (activity.analyticsTracker != null) activity.analyticsTracker.send(new HitBuilders.EventBuilder().setCategory("Nueva alarma").setAction("Botón FAB").setLabel("Botón FAB").build());
		
		activity.createAlarm();
	}
}
