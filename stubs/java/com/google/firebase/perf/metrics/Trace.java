// Stand-in for Firebase Performance's Trace: keeps its attributes and logs its duration.
package com.google.firebase.perf.metrics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Trace {

    private final String name;
    private final Map<String, String> attributes = new HashMap<>();
    private long startTime;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startTime = System.currentTimeMillis();
    }

    public void stop() {
        Log.d("Trace", name + " took " + (System.currentTimeMillis() - startTime) + " ms " + attributes);
    }

    /**
     * Unchecked here, unlike Firebase, which caps a trace at five attributes and validates names.
     */
    public void putAttribute(String attribute, String value) {
        attributes.put(attribute, value);
    }

    public String getAttribute(String attribute) {
        return attributes.get(attribute);
    }
}
