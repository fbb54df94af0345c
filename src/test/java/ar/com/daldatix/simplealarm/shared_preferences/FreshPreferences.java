package ar.com.daldatix.simplealarm.shared_preferences;

import android.content.Context;

/**
 * Tests only: each test is a new install, but SharedPreferencesUtil keeps the previous test's
 * preferences in a static cache; this loads them again as a new process would.
 */
public final class FreshPreferences {

    public static void load(Context context) {
        SharedPreferencesUtil.reload(context);
    }
}
