// Stand-in for Firebase Performance (com.google.firebase.perf), which no registry here serves:
// traces are started and measured locally and written to the Android log when stopped.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformance {

    public static Trace startTrace(String name) {
        Trace trace = new Trace(name);
        trace.start();
        return trace;
    }
}
