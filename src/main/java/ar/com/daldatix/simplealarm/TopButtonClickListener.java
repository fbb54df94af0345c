/*
 * Does what the floating button does, but sends its own analytics action and label, so the two
 * ways of creating an alarm can be told apart.
 */
package ar.com.daldatix.simplealarm;

import android.view.View;

import com.google.android.gms.analytics.HitBuilders;

// OnClickListener simple para el botón del top.
final class TopButtonClickListener implements View.OnClickListener {
	final SimpleAlarm activity;

	TopButtonClickListener(SimpleAlarm activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		if (activity.analyticsTracker != null) activity.analyticsTracker.send(new HitBuilders.EventBuilder().setCategory("Nueva alarma").setAction("Botón superior").setLabel("Botón superior").build());
		activity.createAlarm();
	}
}
