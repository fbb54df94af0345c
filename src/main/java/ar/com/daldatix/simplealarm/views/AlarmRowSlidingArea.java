/*
 * Toggles an alarm row between showing its sliding arrow and showing its edit and delete buttons,
 * and schedules a HideRunnable 5 seconds after each opening. A static map tracks one pending
 * runnable per row view, so reopening restarts the delay and closing cancels it.
 */
package ar.com.daldatix.simplealarm.views;

import android.view.View;

import ar.com.daldatix.simplealarm.R;

import java.util.HashMap;

public class AlarmRowSlidingArea {

    /**
     * Static and keyed by the row View; an entry is removed whenever its runnable is cancelled
     * here.
     */
    private static HashMap<View, Runnable> pendingHides = new HashMap<View, Runnable>();

    /**
     * Sets the sliding area to be open or closed, and set a callback to close it after a period of time.
     */
    public static void setSlidingState(View row, Status status) {
        boolean slided = status == Status.OPEN;
        // Rows without the arrow view are ignored entirely, so no timer is touched.
        if (row == null || row.findViewById(R.id.slidingArrow) == null) {
            return;
        }
        row.findViewById(R.id.slidingArrow).setVisibility(slided ? View.GONE : View.VISIBLE);
        row.findViewById(R.id.editButton).setVisibility(slided ? View.VISIBLE : View.GONE);
        row.findViewById(R.id.deleteButton).setVisibility(slided ? View.VISIBLE : View.GONE);
        if (slided) {
            Runnable firstRunRunnable = pendingHides.get(row);
            if (firstRunRunnable != null) {
                row.removeCallbacks(firstRunRunnable);
                pendingHides.remove(row);
            }

            Runnable runnable = new HideRunnable(row);
            pendingHides.put(row, runnable);
            row.postDelayed(runnable, 5000);
        } else {
            Runnable runnable = pendingHides.get(row);
            if (runnable != null) {
                row.removeCallbacks(runnable);
                pendingHides.remove(row);
            }
        }
    }

    public enum Status {OPEN, CLOSE}
}
