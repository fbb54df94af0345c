/*
 * Waits 10 ms off the UI thread, then posts an empty message to the other-apps handler. An
 * interrupt only cuts the wait short; the message is still sent.
 */
package ar.com.daldatix.simplealarm;

import android.os.Message;

final class DelayedRefreshThread extends Thread {

    final OtherApps otherApps;

    DelayedRefreshThread(OtherApps otherApps) {
        this.otherApps = otherApps;
    }

    public final void run() {
        try {
            sleep(10);
        } catch (InterruptedException e) {
        }
        otherApps.handler.sendMessage(new Message());
    }
}
