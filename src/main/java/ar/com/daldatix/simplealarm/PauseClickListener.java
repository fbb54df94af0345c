/*
 * Pauses the ringing alarm on tap through handleDismiss("pause"), the same call the auto-pause
 * threads make.
 */
package ar.com.daldatix.simplealarm;

import android.view.View;

//OnClickListener para el botón de pausa.
final class PauseClickListener implements View.OnClickListener {
	final AlarmRingingActivity activity;

	PauseClickListener(AlarmRingingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.handleDismiss("pause");

	}
}
