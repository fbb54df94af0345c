/*
 * Reads and writes app settings through one cached SharedPreferences instance. It picks the legacy
 * named file or the default file by the shared_preferences_migrated flag, and starts the migration
 * when legacy data exists. Every getter and putter goes through getPreferences, which returns the
 * cache after the first load; MigrationThread calls reload to replace it once migration finishes.
 * Typed getters catch the ClassCastException raised by a value stored under another type, log the
 * key and the exception, and return the caller's default.
 */
package ar.com.daldatix.simplealarm.shared_preferences;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import ar.com.daldatix.simplealarm.ErrorLogger;

public class SharedPreferencesUtil {
    public static int getInt(Context context, String key, int defValue) {
        try {
            return getPreferences(context).getInt(key, defValue);
        } catch (ClassCastException e) {
            logError(key, e);
            return defValue;
        }
    }

    public static long getLong(Context context, String key, long defValue) {
        try {
            return getPreferences(context).getLong(key, defValue);
        } catch (ClassCastException e) {
            logError(key, e);
            return defValue;
        }
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }

    /**
     * Assigned only inside the synchronized loadPreferences; null until the first load.
     */
    private static volatile SharedPreferences cachedPreferences;

    enum PreferencesLoadType {
        NORMAL, RELOAD
    }

    /**
     * NORMAL reuses an existing cache. RELOAD always checks the flag again, which is how
     * MigrationThread moves the cache to the default file after setting the flag.
     */
    private static synchronized SharedPreferences loadPreferences(Context context, PreferencesLoadType preferencesLoadType) {
        if (preferencesLoadType == PreferencesLoadType.NORMAL && cachedPreferences != null) {
            return cachedPreferences;
        }

        // Once migrated, use the default preferences.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("shared_preferences_migrated", false)) {
            cachedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        } else {
            // if we're currently using (or have used) the legacy settings (i.e. they are not empty), start the migration process
            cachedPreferences = context.getSharedPreferences("ar.com.daldatix.simplealarm", Context.MODE_PRIVATE);
            // An empty legacy file means there is nothing to migrate. The default file is used
            // directly, and the flag is set so later loads skip this check.
            if (cachedPreferences.getAll().isEmpty()) {
                // but if they are empty, mark the migration done already
                cachedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = cachedPreferences.edit();
                editor.putBoolean("shared_preferences_migrated", true);
                editor.apply();
            } else {
                // Migration runs asynchronously with no callback. Until it calls reload, the cache
                // stays on the legacy file so reads still see existing values.
                SharedPreferencesMigrator.migrate(context, null);
            }
        }
        return cachedPreferences;
    }

    /*
     * Reads a string value, falling back to an int stored under the same key.
     */
    public static String getStringWithIntFallback(Context context, String key, String defValue) {
        try {
            return getPreferences(context).getString(key, defValue);
        } catch (ClassCastException e) {
            // try integer fallback
            try {
                // The default is parsed as an int for this read, so it must be numeric here; with
                // an int 3 stored and default "5", the method returns "3".
                return String.valueOf(getPreferences(context).getInt(key, Integer.parseInt(defValue)));
            } catch (ClassCastException e2) {
                // Reached when the stored value is neither a string nor an int, for example a
                // boolean.
                logError(key, e2);
                return defValue;
            }
        }
    }

    private static void logError(String key, Throwable e) {
        ErrorLogger.log("Caught exception accessing key: " + key);
        ErrorLogger.log(e, true);
    }

    public static boolean contains(Context context, String key) {
        return getPreferences(context).contains(key);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        try {
            return getPreferences(context).getBoolean(key, defValue);
        } catch (ClassCastException e) {
            logError(key, e);
            return defValue;
        }
    }

    private static SharedPreferences getPreferences(Context context) {
        return loadPreferences(context, PreferencesLoadType.NORMAL);
    }

    public static String getStringOrDefault(Context context, String key, final String defaultValue) {
        try {
            return getPreferences(context).getString(key, defaultValue);
        } catch (ClassCastException e) {
            logError(key, e);
            return defaultValue;
        }
    }

    /**
     * Synchronized on the class so calls of this method don't interleave their read and write. A
     * missing key counts from 0, so the first call stores 1.
     */
    synchronized public static void incrementCounter(Context context, String key) {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = getEditor(context);
        editor.putInt(key, prefs.getInt(key, 0)+1);
        editor.apply();
    }

    public static void putInt(Context context, String key, int value) {
        getEditor(context).putInt(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        getEditor(context).putLong(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getEditor(context).putBoolean(key, value).apply();
    }

    /**
     * Loads the cache eagerly so the file choice, and any migration start, happen before the first
     * read.
     */
    public static void init(Context context) {
        getPreferences(context);
    }

    public static void putString(Context context, String key, String value) {
        getEditor(context).putString(key, value).apply();
    }

    /**
     * Package-private for MigrationThread; it bypasses the cache check so the file is chosen
     * again.
     */
    static void reload(Context context) {
        loadPreferences(context, PreferencesLoadType.RELOAD);
    }
}
