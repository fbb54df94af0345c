package ar.com.daldatix.simplealarm;

/**
 * Carries the test alarm to TestAlarmScheduler and refreshes the list once it is scheduled.
 */
public final class TestAlarmCallback {

    final SimpleAlarm activity;
    public final Alarm alarm;

    TestAlarmCallback(SimpleAlarm activity, Alarm alarm) {
        this.activity = activity;
        this.alarm = alarm;
    }

    public void onScheduled() {
        activity.refreshAlarmViews();
    }
}
