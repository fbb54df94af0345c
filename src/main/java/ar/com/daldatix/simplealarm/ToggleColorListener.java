/*
 * Flips one day's enabled flag on the keypad screen when its button is tapped, with a 40 ms
 * vibration. The button turns yellow when the day is on and light gray (0xffbbbbbb) when it is
 * off.
 */
package ar.com.daldatix.simplealarm;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;

final class ToggleColorListener implements View.OnClickListener {

    final NewAlarmActivity activity;

    ToggleColorListener(NewAlarmActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        activity.hideKeyboard();
        activity.vibrate(40);
        Button button = (Button)view;
        // The button's tag must be an Integer that indexes into enabledDays.
        final int index = (Integer)button.getTag();
        activity.enabledDays[index] = !activity.enabledDays[index]; 
        if (activity.enabledDays[index]) {
            button.setTextColor(Color.YELLOW);
        } else {
            button.setTextColor(0xffbbbbbb);
        }
        activity.updateDisplay();
    }
}
