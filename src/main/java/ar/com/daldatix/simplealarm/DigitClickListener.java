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
        CharSequence seq = ((Button) view).getText();
        StringBuilder sb = new StringBuilder(seq.length());
        sb.append(seq);
        String text = sb.toString();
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
