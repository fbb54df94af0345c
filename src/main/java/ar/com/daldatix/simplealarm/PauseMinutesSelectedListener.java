/*
 * Turns the pause-length spinner position into a number of minutes and stores it as the int
 * pauseMinutes in the app's private preferences.
 */
package ar.com.daldatix.simplealarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

//OnItemSelectedListener para el item de minutos de pausa, para persistir la opción elegida.
final class PauseMinutesSelectedListener implements AdapterView.OnItemSelectedListener {
	final SimpleAlarmSettings settings;

	PauseMinutesSelectedListener(SimpleAlarmSettings settings) {
		this.settings = settings;
	}

	@Override
	public final void onItemSelected(AdapterView parent, View view, int pos, long id) {
		SharedPreferences prefs = settings.getSharedPreferences("ar.com.daldatix.simplealarm", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		int minutes = 5;
		// Position 0 gives 1 minute, 1 gives 3, 3 gives 10, 4 gives 15, 5 gives 30 and 6 gives 60.
		// Position 2 and any unlisted position use the default branch and store 5.
		switch (pos) {
		case 0:
			minutes = 1;
			break;
		case 1:
			minutes = 3;
			break;
		case 3:
			minutes = 10;
			break;
		case 4:
			minutes = 15;
			break;
		case 5:
			minutes = 30;
			break;
		case 6:
			minutes = 60;
			break;
		case 2:
		default:
			minutes = 5;
			break;
		}
		editor.putInt("pauseMinutes", minutes);
		editor.apply();
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
		// Do nothing.
	}
}
