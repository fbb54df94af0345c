/*
 * Opens the system ringtone picker for alarm sounds, with a title from resources, and the settings
 * screen reads back the choice as that screen's activity result.
 */
package ar.com.daldatix.simplealarm;

import android.content.Intent;
import android.media.RingtoneManager;
import android.view.View;
import android.widget.Toast;

//OnClickListener para elegir un ringtone del sistema.
final class PickSoundListener implements View.OnClickListener {

	final SimpleAlarmSettings settings;

	PickSoundListener(SimpleAlarmSettings settings) {
		this.settings = settings;
	}

	@Override
	public final void onClick(View v) {
		// Request code 1 is read in onActivityResult as the ringtone picker.
		try {
			Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, settings.getString(R.string.pickSound));
			settings.startActivityForResult(intent, 1);
		} catch (Exception e) {
			// Any failure to launch the picker, such as no app that handles it, ends in a short
			// toast instead of a crash.
			Toast.makeText(settings.getApplicationContext(), R.string.cantSelectSound, Toast.LENGTH_SHORT).show();
		}
	}
}
