package ar.com.daldatix.simplealarm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

final class InstallHelper {

    /**
     * Request code of the keypad screen, read back in SimpleAlarm.onActivityResult.
     */
    static final int NEW_ALARM_REQUEST = 3;

    private static final long RECENT_INSTALL_MILLIS = 24 * 60 * 60 * 1000L;

    /**
     * The package's first install time, or now when it cannot be read.
     */
    static long getInstallTime(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            ErrorLogger.logException(e, true);
            return System.currentTimeMillis();
        }
    }

    static boolean isFirstInstalledRecently(Context context) {
        return System.currentTimeMillis() - getInstallTime(context) < RECENT_INSTALL_MILLIS;
    }

    /**
     * Opens the keypad for a result; with an alarm, prefilled to edit it.
     */
    static void openNewAlarm(Activity activity, Alarm alarm) {
        final Intent intent = new Intent(activity, NewAlarmActivity.class);
        if (alarm != null) {
            intent.putExtra("message", alarm.message);
            intent.putExtra("enabledDays", alarm.getEnabledDays());
            intent.putExtra("hours", alarm.hours);
            intent.putExtra("minutes", alarm.minutes);
            intent.putExtra("editId", alarm.uniqueId);
        }
        activity.startActivityForResult(intent, NEW_ALARM_REQUEST);
    }
}
