/*
 * Lowers the keypad screen's current number by one on click and redraws. It stops at zero, so the
 * value never goes negative.
 */
package ar.com.daldatix.simplealarm;

import android.view.View;

final class DecrementClickListener implements View.OnClickListener {

    final NewAlarmActivity activity;

    DecrementClickListener(NewAlarmActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        activity.hideKeyboard();

        if (activity.currentNumber > 0) {
            activity.currentNumber--;
        }
        activity.updateDisplay();    	
    }
}
