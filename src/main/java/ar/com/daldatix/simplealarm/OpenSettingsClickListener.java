/*
 * Opens the SimpleAlarmSettings screen from the main activity when tapped.
 */
package ar.com.daldatix.simplealarm;

import android.content.Intent;
import android.view.View;

// onClickListener simple para abrir la configuración.
final class OpenSettingsClickListener implements View.OnClickListener {
	final SimpleAlarm activity;

	OpenSettingsClickListener(SimpleAlarm activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// It is started from the activity, so it joins that activity's task and needs no NEW_TASK
		// flag.
		Intent settingsIntent = new Intent(activity.getApplicationContext(), SimpleAlarmSettings.class);
		activity.startActivity(settingsIntent);
	}
}
