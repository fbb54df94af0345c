package ar.com.daldatix.simplealarm;

import android.view.View;

//OnClickListener simple para cerrar la ventana de configuración.
final class SettingsCloseClickListener implements View.OnClickListener {
	final SimpleAlarmSettings settings;

	SettingsCloseClickListener(SimpleAlarmSettings settings) {
		this.settings = settings;
	}

	@Override
	public final void onClick(View v) {
		// Only finishes; each option was already saved when it changed.
		settings.finish();
	}

}
