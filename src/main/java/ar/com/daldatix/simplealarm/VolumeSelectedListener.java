/*
 * Turns the volume spinner position into a percentage and stores it as the int volume in the app's
 * private preferences.
 */
package ar.com.daldatix.simplealarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

//OnItemSelectedListener para el item de volumen, para persistir la opción elegida.
final class VolumeSelectedListener implements AdapterView.OnItemSelectedListener {
	final SimpleAlarmSettings settings;

	VolumeSelectedListener(SimpleAlarmSettings settings) {
		this.settings = settings;
	}

	@Override
	public final void onItemSelected(AdapterView parent, View view, int pos, long id) {
		SharedPreferences prefs = settings.getSharedPreferences("ar.com.daldatix.simplealarm", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		int volume = 100;
		// Positions 0 to 4 give 20, 40, 60, 80 and 100. There is no default branch, so any other
		// position keeps the initial 100.
		switch (pos) {
		case 0:
			volume = 20;
			break;
		case 1:
			volume = 40;
			break;
		case 2:
			volume = 60;
			break;
		case 3:
			volume = 80;
			break;
		case 4:
			volume = 100;
			break;
		}
		editor.putInt("volume", volume);
		editor.apply();
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
		// Do nothing.
	}
}
