/*
 * Saves the time-format spinner position as the int timeFormat. AlarmNotifier treats 0 as 12-hour
 * AM/PM and any other value as 24-hour, so the spinner's first entry must be the 12-hour option.
 */
package ar.com.daldatix.simplealarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

//OnItemSelectedListener para el item de formato de hora, para persistir la opción elegida.
final class TimeFormatSelectedListener implements AdapterView.OnItemSelectedListener {
	final SimpleAlarmSettings settings;

	TimeFormatSelectedListener(SimpleAlarmSettings settings) {
		this.settings = settings;
	}

	@Override
	public final void onItemSelected(AdapterView parent, View view, int pos, long id) {
		SharedPreferences prefs = settings.getSharedPreferences("ar.com.daldatix.simplealarm", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putInt("timeFormat", pos);
		editor.apply();
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
		// Do nothing.
	}
}
