package ar.com.daldatix.simplealarm.tracking;

import android.util.Log;

/**
 * The app's log: every line goes to the Android log under one tag.
 */
public class Logger {

    public static final Logger instance = new Logger();

    public void log(String message) {
        Log.i("SimpleAlarm", message);
    }
}
