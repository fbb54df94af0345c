package ar.com.daldatix.simplealarm.shared_preferences;

import java.lang.reflect.Field;

/**
 * Tests only: each test is a new install, but SharedPreferencesUtil keeps the previous test's
 * preferences in a static cache; this empties it, so the app loads them as a new process does.
 */
public final class FreshPreferences {

    public static void forget() {
        try {
            final Field cache = SharedPreferencesUtil.class.getDeclaredField("cachedPreferences");
            cache.setAccessible(true);
            cache.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
