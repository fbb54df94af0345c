/*
 * Sends caught errors and messages to the Android error log under one tag; logException forwards
 * to log, whose handled flag picks the "handled: " or "unhandled: " prefix.
 */
package ar.com.daldatix.simplealarm;

import android.util.Log;

/**
 * Writes caught errors to the Android log.
 */
public final class ErrorLogger {

    private static final String TAG = "SimpleAlarmError";

    public static void logException(Throwable throwable, boolean handled) {
        log(throwable, handled);
    }

    public static void log(String message) {
        Log.e(TAG, message);
    }

    public static void log(Throwable throwable, boolean handled) {
        Log.e(TAG, (handled ? "handled: " : "unhandled: ") + throwable, throwable);
    }
}
