/*
 * Starts the preference migration on a new background thread and holds the keys whose int values
 * that thread rewrites as strings.
 */
package ar.com.daldatix.simplealarm.shared_preferences;

import android.content.Context;

import ar.com.daldatix.simplealarm.utils.MigrationCallback;

public class SharedPreferencesMigrator {

    static final String[] legacyKeys = {"alarmType", "volume", "pauseMinutes", "timeFormat"};

    public static void migrate(Context context, MigrationCallback callback) {
        MigrationThread thread = new MigrationThread(context, callback);
        thread.start();
    }

    enum ConvertToType {
        TO_INTEGER, TO_STRING
    }

}
