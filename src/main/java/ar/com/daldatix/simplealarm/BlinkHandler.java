/*
 * Toggles the keypad screen's placeholder between an underscore and a space on each message and
 * redraws, which gives the blinking cursor. The screen is held weakly, so a pending tick does not
 * keep a destroyed screen alive.
 */
package ar.com.daldatix.simplealarm;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class BlinkHandler extends Handler {
    private final WeakReference<NewAlarmActivity> activityRef;

    BlinkHandler(NewAlarmActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public final void handleMessage(Message msg) {
        NewAlarmActivity activity = activityRef.get();
        if (activity != null) {
            if (activity.placeholder.equals("_")) {
                activity.placeholder = " ";
            } else {
                activity.placeholder = "_";
            }
            activity.updateDisplay();	    
        }
    }
}
