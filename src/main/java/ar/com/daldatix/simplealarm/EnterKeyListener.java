/*
 * Hides the soft keyboard when Enter reaches the watched view and consumes that key by returning
 * true. Every other key returns false, so the view still handles it.
 */
package ar.com.daldatix.simplealarm;

import android.view.KeyEvent;
import android.view.View;

final class EnterKeyListener implements View.OnKeyListener {

    final NewAlarmActivity activity;

    EnterKeyListener(NewAlarmActivity activity) {
        this.activity = activity;
    }

    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        SimpleAlarm.logDebug("KEY DOWN");
        // There is no check on the event's action, so both the press and the release of Enter are
        // consumed here.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            SimpleAlarm.logDebug("ENTER APRETADO");
            activity.hideKeyboard();
            return true;
        }
        return false;
    }
}
