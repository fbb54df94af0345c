package ar.com.daldatix.simplealarm;

import android.content.Intent;
import android.view.View;

// onClickListener simple para abrir la configuración.
final class OpenSettingsClickListener implements View.OnClickListener {
	final SimpleAlarm alarm;

	OpenSettingsClickListener(SimpleAlarm alarm) {
		this.alarm = alarm;
	}

	@Override
	public final void onClick(View v) {
		// Starts the settings screen with a bare intent; no extras or flags are passed along.
		Intent settingsIntent = new Intent(alarm.getApplicationContext(), SimpleAlarmSettings.class);
		alarm.startActivity(settingsIntent);
	}
}
