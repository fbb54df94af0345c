/*
 * Stores the show-notifications checkbox as the boolean showNotifications in the app's private
 * preferences.
 */
package ar.com.daldatix.simplealarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

// CheckedChangeListener para la opción "ver notificaciones".
final class ShowNotificationsCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final SimpleAlarmSettings settings;

	ShowNotificationsCheckedListener(SimpleAlarmSettings settings) {
		this.settings = settings;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		SharedPreferences prefs = settings.getSharedPreferences("ar.com.daldatix.simplealarm", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		// AlarmNotifier reads this key with a default of true and cancels its notification when it
		// is false; the change applies the next time showNotification runs.
		editor.putBoolean("showNotifications", isChecked);
		editor.apply();
	}
}
