package ar.com.daldatix.simplealarm;

import android.app.Application;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

/**
 * Starts the app start-up trace, which the main screen stops on its first resume.
 */
public class SimpleAlarmApplication extends Application
{
    private static Trace startupTrace;

    @Override
    public void onCreate()
    {
        super.onCreate();
        startupTrace = FirebasePerformance.startTrace("app_startup");
        startupTrace.putAttribute("time_start", String.valueOf(System.currentTimeMillis()));
        startupTrace.putAttribute("name", "app_startup");
    }

    /**
     * Handed out once; later calls get null.
     */
    public static Trace getStartupTrace()
    {
        final Trace trace = startupTrace;
        startupTrace = null;
        return trace;
    }
}
