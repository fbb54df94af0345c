package ar.com.daldatix.simplealarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

// CheckedChangeListener para la opción de vibración.
final class KeyVibrateCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final SimpleAlarmSettings settings;

	KeyVibrateCheckedListener(SimpleAlarmSettings settings) {
		this.settings = settings;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		SharedPreferences prefs = settings.getSharedPreferences("ar.com.daldatix.simplealarm", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		// Saved on every toggle with apply(); there is no separate confirm step for this option.
		editor.putBoolean("keyVibrate", isChecked);
		editor.apply();
	}
}
