/*
 * Turns a keypad button's label into digits for the keypad screen, then redraws.
 */
package ar.com.daldatix.simplealarm;

import android.view.View;
import android.widget.Button;

final class DigitClickListener implements View.OnClickListener {

    final NewAlarmActivity activity;

    DigitClickListener(NewAlarmActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        activity.hideKeyboard();

        int value;
        String text = ((Button) view).getText().toString();
        // The "00" key is not a single digit, so it feeds addNumber 0 twice. Any other label is
        // parsed as one integer, e.g. "7" gives 7.
        if (text.equals("00")) {
            activity.addNumber(0);
            activity.addNumber(0);
        } else {
            value = Integer.parseInt(text);
            activity.addNumber(value);
        }
        activity.updateDisplay();    	
    }
}
