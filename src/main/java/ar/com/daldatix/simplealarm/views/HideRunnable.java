/*
 * Sets the given row's sliding area to CLOSE when run; the row is fixed at construction.
 */
package ar.com.daldatix.simplealarm.views;

import android.view.View;

/**
 * Closes a row's sliding area.
 */
final class HideRunnable implements Runnable {

    private final View row;

    HideRunnable(View row) {
        this.row = row;
    }

    @Override
    public void run() {
        AlarmRowSlidingArea.setSlidingState(row, AlarmRowSlidingArea.Status.CLOSE);
    }
}
