/*
 * Opens the sound picker through pickSong; if that throws, a short cantSelectSound toast is shown
 * instead of crashing the screen.
 */
package ar.com.daldatix.simplealarm;

import android.view.View;
import android.widget.Toast;

//OnClickListener para elegir el sonido de la alarma.
final class SoundPickClickListener implements View.OnClickListener {
	final SimpleAlarmSettings settings;

	SoundPickClickListener(SimpleAlarmSettings settings) {
		this.settings = settings;
	}

	@Override
	public final void onClick(View v) {
		try {
			settings.pickSong();
		} catch (Exception e) {
			Toast.makeText(settings.getApplicationContext(), R.string.cantSelectSound, Toast.LENGTH_SHORT).show();
		}
	}
}
