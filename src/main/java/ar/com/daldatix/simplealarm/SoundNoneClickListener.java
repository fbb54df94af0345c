/*
 * Sets the stored alarm sound to the literal none and refreshes the sound label on the settings
 * screen.
 */
package ar.com.daldatix.simplealarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

//OnClickListener para el botón "Ninguno" de sonido local.
final class SoundNoneClickListener implements View.OnClickListener {
	final SimpleAlarmSettings settings;

	SoundNoneClickListener(SimpleAlarmSettings settings) {
		this.settings = settings;
	}

	@Override
	public final void onClick(View v) {
		// Any exception is swallowed silently; no message reaches the user and the label may not
		// be refreshed.
		try {
			SharedPreferences prefs = settings.getSharedPreferences("ar.com.daldatix.simplealarm", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("sound_uri", "none");
			editor.apply();
			settings.updateSoundLabel();
		} catch (Exception e) {

		}
	}
}
