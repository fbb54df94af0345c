package ar.com.daldatix.simplealarm;

import android.view.View;

import com.google.android.gms.analytics.HitBuilders;

// OnClickListener simple para el botón del top.
final class TopButtonClickListener implements View.OnClickListener {
	final SimpleAlarm alarm;

	TopButtonClickListener(SimpleAlarm alarm) {
		this.alarm = alarm;
	}

	@Override
	public final void onClick(View v) {
		// Mirrors the bottom button; only the action and label differ, to tell the two sources
		// apart.
		if (alarm.analyticsTracker != null) alarm.analyticsTracker.send(new HitBuilders.EventBuilder().setCategory("Nueva alarma").setAction("Botón superior").setLabel("Botón superior").build());
		alarm.createAlarm();
	}
}
