/*
 * Counts taps on the stop button and hides the tapped view each time.
 */
package ar.com.daldatix.simplealarm;

import android.view.View;

//OnClickListener para el botón de detener la alarma.
final class DismissClickListener implements View.OnClickListener {
	final AlarmRingingActivity activity;

	DismissClickListener(AlarmRingingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.stopTapCount++;

		v.setVisibility(View.INVISIBLE);
		// With threeSteps on, only the third tap stops the alarm; with it off, the first tap does.
		if (activity.stopTapCount == 3 || !activity.threeSteps) {
			activity.handleDismiss("stop");
		}
	}
}
