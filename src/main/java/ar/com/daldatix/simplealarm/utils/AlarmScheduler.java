package ar.com.daldatix.simplealarm.utils;

import android.content.Context;

import ar.com.daldatix.simplealarm.Alarm;
import ar.com.daldatix.simplealarm.tracking.Analytics;

public class AlarmScheduler {

    /**
     * Nothing in the app skips a single occurrence, so no trigger time is skipped.
     */
    public static boolean isSkipped(long alarmId, long triggerTime) {
        return false;
    }

    public static void onAlarmRinged(Context context, Alarm alarm) {
        Analytics.logEventWithLabel("alarm_ringed", String.valueOf(alarm.uniqueId));
    }
}
