package ar.com.daldatix.simplealarm.scheduling;

import android.content.Context;

import ar.com.daldatix.simplealarm.SimpleAlarm;
import ar.com.daldatix.simplealarm.TestAlarmCallback;

/**
 * Adds the callback's test alarm to the saved alarms and schedules it at once.
 */
public class TestAlarmScheduler {

    public static void schedule(Context context, TestAlarmCallback callback) {
        SimpleAlarm.addAlarm(context, callback.alarm);
        callback.onScheduled();
    }
}
