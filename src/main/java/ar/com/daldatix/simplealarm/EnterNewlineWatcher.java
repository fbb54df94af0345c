/*
 * Treats a typed newline as the end of input. After each edit, if the text ends in "\n", that one
 * character is removed and the keyboard is hidden, which keeps the field on one line. The other
 * two callbacks do nothing.
 */
package ar.com.daldatix.simplealarm;

import android.text.Editable;
import android.text.TextWatcher;

final class EnterNewlineWatcher implements TextWatcher {

    final NewAlarmActivity activity;

    EnterNewlineWatcher(NewAlarmActivity activity) {
        this.activity = activity;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    public void afterTextChanged(Editable params) {
        try {
            if (params.length() > 0 && params.toString().substring(params.length() - 1).equals("\n")) {
                // Deleting inside afterTextChanged fires this watcher again. The second pass finds
                // no trailing newline and stops.
                params.delete(params.length() - 1, params.length());
                activity.hideKeyboard();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
