/*
 * Saves the alarm-type spinner position as the int alarmType in the app's private preferences
 * file, the same file every settings listener here writes to.
 */
package ar.com.daldatix.simplealarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

//OnItemSelectedListener para el item de tipo de alarma, para persistir la opción elegida.
final class AlarmTypeSelectedListener implements AdapterView.OnItemSelectedListener {
	final SimpleAlarmSettings settings;

	AlarmTypeSelectedListener(SimpleAlarmSettings settings) {
		this.settings = settings;
	}

	@Override
	public final void onItemSelected(AdapterView parent, View view, int pos, long id) {
		SharedPreferences prefs = settings.getSharedPreferences("ar.com.daldatix.simplealarm", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// The raw position is stored, not a mapped value, so the spinner's entry order defines
		// what each stored number means.
		editor.putInt("alarmType", pos);
		editor.apply();
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
		// Do nothing.
	}
}
