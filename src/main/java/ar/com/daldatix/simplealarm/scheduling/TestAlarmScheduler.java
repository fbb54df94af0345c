package ar.com.daldatix.simplealarm.scheduling;

import android.content.Context;

import ar.com.daldatix.simplealarm.Alarm;
import ar.com.daldatix.simplealarm.SimpleAlarm;
import ar.com.daldatix.simplealarm.TestAlarmCallback;

/**
 * Adds the callback's test alarm to the saved alarms and schedules it at once.
 */
public class TestAlarmScheduler {

    public static void schedule(Context context, TestAlarmCallback callback) {
        final Alarm[] alarms = SimpleAlarm.loadAlarms(context);
        SimpleAlarm.addToFreeSlot(alarms, callback.alarm);
        SimpleAlarm.storeAlarms(context, alarms);
        callback.onScheduled();
    }
}
