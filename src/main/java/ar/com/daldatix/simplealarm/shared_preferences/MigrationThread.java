/*
 * Copies every entry of the legacy named preference file into the default preferences on a
 * background thread. It then rewrites the int values of the migrator's legacy keys as strings,
 * sets the shared_preferences_migrated flag, and makes SharedPreferencesUtil reload its cached
 * instance. The flag guards this work and also tells SharedPreferencesUtil which file to read.
 * When a callback is given, it is invoked with null at the end of every run, whether or not
 * migration happened.
 */
package ar.com.daldatix.simplealarm.shared_preferences;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import ar.com.daldatix.simplealarm.tracking.Analytics;
import ar.com.daldatix.simplealarm.utils.MigrationCallback;

import com.google.android.gms.common.util.ArrayUtils;

import java.util.Map;
import java.util.Set;

final class MigrationThread extends Thread {

    final Context context;
    final MigrationCallback callback;

    MigrationThread(Context context, MigrationCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Skipped when the flag is already set; the callback below still fires in that case.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("shared_preferences_migrated", false) == false) {
            Analytics.logEvent("shared_prefs_migrating_to_default");
            // This named file holds the legacy entries.
            SharedPreferences legacyPreferences = context.getSharedPreferences("ar.com.daldatix.simplealarm", Context.MODE_PRIVATE);
            SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = defaultPreferences.edit();
            // Each value is put again by its runtime type, and values of any other type are not
            // copied. A key already present in the default file is overwritten by the legacy
            // value.
            for(Map.Entry<String, ?> entry: legacyPreferences.getAll().entrySet()) {
                if (entry.getValue() instanceof String) {
                    editor.putString(entry.getKey(), (String) entry.getValue());
                } else if (entry.getValue() instanceof Integer) {
                    editor.putInt(entry.getKey(), (Integer) entry.getValue());
                } else if (entry.getValue() instanceof Long) {
                    editor.putLong(entry.getKey(), (Long) entry.getValue());
                } else if (entry.getValue() instanceof Boolean) {
                    editor.putBoolean(entry.getKey(), (Boolean) entry.getValue());
                } else if (entry.getValue() instanceof Float) {
                    editor.putFloat(entry.getKey(), (Float) entry.getValue());
                } else if (entry.getValue() instanceof Set) {
                    // The unchecked cast holds because SharedPreferences stores only string sets.
                    editor.putStringSet(entry.getKey(), (Set<String>) entry.getValue());
                }
            }
            // apply updates the in-memory map at once, so the getAll in the next pass already sees
            // the copied entries.
            editor.apply();

            // Store the legacy keys as strings in the default preferences.
            SharedPreferencesMigrator.ConvertToType convertToType = SharedPreferencesMigrator.ConvertToType.TO_STRING;
            SharedPreferences.Editor editorLegacy = defaultPreferences.edit();
            for(Map.Entry<String, ?> entry: defaultPreferences.getAll().entrySet()) {
                if (ArrayUtils.contains(SharedPreferencesMigrator.legacyKeys, entry.getKey())) {
                    if (convertToType == SharedPreferencesMigrator.ConvertToType.TO_INTEGER && entry.getValue() instanceof String) {
                        editorLegacy.putInt(entry.getKey(), Integer.valueOf((String) entry.getValue()));
                    } else if (convertToType == SharedPreferencesMigrator.ConvertToType.TO_STRING && entry.getValue() instanceof Integer) {
                        editorLegacy.putString(entry.getKey(), String.valueOf(entry.getValue()));
                    }
                }
            }
            editorLegacy.apply();

            // The flag is written only after both data passes have been applied.
            SharedPreferences.Editor flagEditor = defaultPreferences.edit();
            flagEditor.putBoolean("shared_preferences_migrated", true);
            flagEditor.apply();
            // The flag is now visible in memory, so reloading swaps the cached legacy file for the
            // default one.
            SharedPreferencesUtil.reload(context);
        }
        if (callback != null) {
            callback.onMigrated(null);
        }
    }
}
