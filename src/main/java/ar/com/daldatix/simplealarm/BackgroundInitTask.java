package ar.com.daldatix.simplealarm;

import android.app.Activity;

import ar.com.daldatix.simplealarm.shared_preferences.SharedPreferencesUtil;

/**
 * Start-up work kept off the UI thread: loads the preferences (which may start their migration),
 * then sets up billing and refreshes the alarm list on the UI thread.
 */
final class BackgroundInitTask extends Thread {

    final SimpleAlarm simpleAlarm;
    final Activity activity;

    BackgroundInitTask(SimpleAlarm simpleAlarm, Activity activity) {
        this.simpleAlarm = simpleAlarm;
        this.activity = activity;
    }

    @Override
    public void run() {
        SharedPreferencesUtil.init(activity);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                simpleAlarm.billingHelper = PurchaseManager.createHelper(activity, simpleAlarm.createIabListener(activity));
            }
        });
        activity.runOnUiThread(new AlarmUpdateRunnable(simpleAlarm));
    }
}
