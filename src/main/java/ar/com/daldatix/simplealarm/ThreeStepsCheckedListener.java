/*
 * Stores the three-steps checkbox as the boolean threeSteps in the app's private preferences each
 * time it changes.
 */
package ar.com.daldatix.simplealarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

// CheckedChangeListener para la opción de tres pasos.
final class ThreeStepsCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final SimpleAlarmSettings settings;

	ThreeStepsCheckedListener(SimpleAlarmSettings settings) {
		this.settings = settings;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		SharedPreferences prefs = settings.getSharedPreferences("ar.com.daldatix.simplealarm", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		// The value is written immediately with apply, so it is kept even if the screen closes
		// without another action.
		editor.putBoolean("threeSteps", isChecked);
		editor.apply();
	}
}
