/*
 * Stores the fade-in checkbox state as the boolean fadeIn in the app's private preferences on
 * every change.
 */
package ar.com.daldatix.simplealarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

// CheckedChangeListener para la opción "fade in".
final class FadeInCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final SimpleAlarmSettings settings;

	FadeInCheckedListener(SimpleAlarmSettings settings) {
		this.settings = settings;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		SharedPreferences prefs = settings.getSharedPreferences("ar.com.daldatix.simplealarm", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putBoolean("fadeIn", isChecked);
		// apply updates the in-memory value at once and writes to disk in the background, so the
		// UI thread doesn't block.
		editor.apply();
	}
}
