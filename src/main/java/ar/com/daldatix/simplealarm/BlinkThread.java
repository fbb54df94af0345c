/*
 * Posts an empty message to the blink handler every 400 ms until interrupted. Each tick flips the
 * cursor once, so it changes 2.5 times a second and a full on-off cycle takes 800 ms. Once the
 * weakly held handler is collected, the loop keeps sleeping but posts nothing.
 */
package ar.com.daldatix.simplealarm;

import java.lang.ref.WeakReference;

final class BlinkThread extends Thread {
    private final WeakReference<BlinkHandler> handlerRef;

    BlinkThread(BlinkHandler handler) {
        handlerRef = new WeakReference<>(handler);
    }

    public final void run() {
        while (true) {
            try {
                sleep(400);
                BlinkHandler h = handlerRef.get();
                if (h != null) {
                    h.sendMessage(h.obtainMessage());
                }
            } catch (InterruptedException e) {
                // Interrupted when the keypad screen is destroyed.
                return;
            }
        }
    }
}
