// Stand-in for Google Analytics v4's Tracker: a hit is written to the Android log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    public void send(Map<String, String> hit) {
        Log.i("Analytics", "hit " + hit);
    }
}
