/*
 * Robolectric tests of the screens behind feature flags and of the move from the legacy
 * preferences file to the default preferences. A flag is a JVM system property set to "true" by
 * flagsOn before launch and cleared after every test. Each test starts the main screen through
 * Screens.launch and then follows the activities it starts. The migration tests seed the legacy
 * file, then poll for the shared_preferences_migrated marker before reading the copied values.
 */
package ar.com.daldatix.simplealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.viewpager2.widget.ViewPager2;

import ar.com.daldatix.simplealarm.ads.ConsentDialog;
import ar.com.daldatix.simplealarm.night_clock.NightClockActivity;
import ar.com.daldatix.simplealarm.onboarding.OnboardingActivity;
import ar.com.daldatix.simplealarm.quick_alarms.QuickAlarmsActivity;
import ar.com.daldatix.simplealarm.shared_preferences.FreshPreferences;
import ar.com.daldatix.simplealarm.shared_preferences.SharedPreferencesUtil;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FlagsAndMigrationTest {

    /**
     * Every flag any test may set. flagsOff clears them all, because system properties belong to
     * the whole JVM and would otherwise carry into the next test.
     */
    private static final String[] FLAGS = {"use_tabs", "quick_screen", "show_night_clock",
            "show_onboarding_introduction", "gdpr_consent_request"};

    private final Context context = RuntimeEnvironment.getApplication();

    private static void flagsOn(String... flags) {
        for (String flag : flags) {
            System.setProperty(flag, "true");
        }
    }

    @After
    public void flagsOff() {
        for (String flag : FLAGS) {
            System.clearProperty(flag);
        }
    }

    @Test
    public void withFlagsOffOnlyTheListShows() {
        // The shown count is static and outlives a single test, so it is compared with its value
        // before launch rather than with zero.
        final int consents = ConsentDialog.getShownCount();
        final SimpleAlarm main = Screens.launch().get();
        assertFalse(main.isFinishing());
        // With no flag set, the tab bar, the pager and both shortcut buttons are expected to be
        // hidden.
        assertEquals(View.GONE, main.findViewById(R.id.tabLayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.viewPagerMain).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.quickButton).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.nightClockButton).getVisibility());
        assertEquals(consents, ConsentDialog.getShownCount());
    }

    @Test
    public void tabsShowTheListQuickAlarmsAndNightClock() {
        // Three flags give three tabs, with the night clock at index 2. The quick button stays
        // hidden because quick alarms are reached as a tab.
        flagsOn("use_tabs", "quick_screen", "show_night_clock");
        final ActivityController<SimpleAlarm> controller = Screens.launch();
        final SimpleAlarm main = controller.get();
        final TabLayout tabs = main.findViewById(R.id.tabLayout);
        final ViewPager2 pager = main.findViewById(R.id.viewPagerMain);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals("Simple Alarm", ((TextView) main.findViewById(R.id.mainTitle)).getText().toString());
        assertEquals(3, tabs.getTabCount());
        assertEquals("Night clock", tabs.getTabAt(2).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.quickButton).getVisibility());

        // The false argument skips the smooth scroll, so the page changes at once before Back is
        // pressed.
        pager.setCurrentItem(2, false);
        main.onBackPressed();
        // Back from the last tab is expected to step back one page rather than leave the screen.
        assertEquals(1, pager.getCurrentItem());

        pager.setCurrentItem(2, false);
        // Stopping the screen while on page 2 is also expected to bring the pager back to page 1.
        controller.pause().stop();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void quickScreenAddsAnAlarmMinutesAhead() {
        // Only the quick screen flag is set, so its button opens QuickAlarmsActivity as a separate
        // activity, built from the started intent.
        flagsOn("quick_screen");
        final SimpleAlarm main = Screens.launch().get();
        main.findViewById(R.id.quickButton).performClick();
        final Intent intent = shadowOf(main).getNextStartedActivity();
        final QuickAlarmsActivity quick = Robolectric.buildActivity(QuickAlarmsActivity.class, intent).setup().get();
        final LinearLayout durations = quick.findViewById(R.id.quickAlarmsList);
        MainScreenTest.findButton(durations, "10 minutes").performClick();
        assertTrue(quick.isFinishing());

        final Alarm alarm = SimpleAlarm.loadAlarms(context)[0];
        final long ahead = alarm.timeInMilis - System.currentTimeMillis();
        // Like a pause, the quick alarm is floored to the minute, so it lands more than nine and
        // at most ten minutes ahead. It has no enabled days and is the one AlarmManager holds.
        assertTrue(ahead > 9 * 60000L && ahead <= 10 * 60000L);
        assertFalse(alarm.hasEnabledDays());
        assertEquals(alarm.timeInMilis, shadowOf((android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .peekNextScheduledAlarm().triggerAtTime);
        // The list is refreshed by hand before the first row is read.
        main.refreshAlarmViews();
        assertTrue(MainScreenTest.rowText(main, 0).contains("10 minutes"));
    }

    @Test
    public void nightClockShowsTheTimeInTheUsersFormat() {
        flagsOn("show_night_clock");
        // Legacy timeFormat 1 is the 24-hour setting, so the clock must read as zero-padded HH:mm.
        context.getSharedPreferences("ar.com.daldatix.simplealarm", Context.MODE_PRIVATE).edit().putInt("timeFormat", 1).commit();
        final SimpleAlarm main = Screens.launch().get();
        main.findViewById(R.id.nightClockButton).performClick();
        final NightClockActivity clock = Robolectric.buildActivity(NightClockActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        final String now = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
        final String shown = ((TextView) clock.findViewById(R.id.nightClockTime)).getText().toString();
        // The shown text may trail now by a minute if the clock turned over between the activity
        // drawing it and this format call.
        assertTrue(shown, shown.equals(now) || shown.compareTo(now) < 0);
        // The night clock must keep the screen on through the window flag.
        assertTrue((clock.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    /**
     * Rewrites the install time in Robolectric's package record, because onboarding depends on how
     * long ago the app was installed.
     */
    private void installedHoursAgo(int hours) {
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .firstInstallTime = System.currentTimeMillis() - hours * 3600000L;
    }

    @Test
    public void onboardingOpensOnceOnTheFirstLaunch() {
        flagsOn("show_onboarding_introduction");
        installedHoursAgo(0);
        final SimpleAlarm first = Screens.launch().get();
        // On a fresh install the main screen finishes at once and hands over to onboarding.
        assertTrue(first.isFinishing());
        final Intent intro = shadowOf(first).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), intro.getComponent().getClassName());

        final OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class, intro).setup().get();
        onboarding.findViewById(R.id.startButton).performClick();
        // The start button returns to the main screen and closes onboarding. A later launch then
        // stays open, so onboarding is shown once.
        assertEquals(SimpleAlarm.class.getName(), shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());
        assertTrue(onboarding.isFinishing());

        assertFalse(Screens.launch().get().isFinishing());
    }

    @Test
    public void onboardingIsNotShownToAnInstallOfMoreThanTwelveHours() {
        flagsOn("show_onboarding_introduction");
        installedHoursAgo(30);
        // Installed 30 hours ago, the main screen opens directly even with the flag on.
        assertFalse(Screens.launch().get().isFinishing());
    }

    @Test
    public void consentIsRequestedWhenTheWindowAttaches() {
        flagsOn("gdpr_consent_request");
        final int consents = ConsentDialog.getShownCount();
        // The window attach callback is called directly, because that is where the consent request
        // is expected.
        Screens.launch().get().onAttachedToWindow();
        assertTrue(ConsentDialog.getShownCount() > consents);
    }

    @Test
    public void legacyPreferencesAreCopiedWithTheLegacyIntsAsStrings() {
        // Legacy ints must arrive as strings in the default preferences, while the boolean, string
        // and long keep their types. The legacy file name is the package name.
        context.getSharedPreferences("ar.com.daldatix.simplealarm", Context.MODE_PRIVATE).edit()
                .putInt("timeFormat", 1).putInt("volume", 60).putInt("pauseMinutes", 10).putInt("alarmType", 2)
                .putBoolean("fadeIn", false).putString("sound_uri", "none").putLong("otherAppsUpdateTime", 5L).commit();
        Screens.launch();
        final SharedPreferences migrated = PreferenceManager.getDefaultSharedPreferences(context);
        // Launch does not guarantee the copy has finished, so the test waits for the marker flag.
        Screens.waitFor(() -> migrated.getBoolean("shared_preferences_migrated", false));
        assertEquals("1", migrated.getString("timeFormat", null));
        assertEquals("60", migrated.getString("volume", null));
        assertEquals("10", migrated.getString("pauseMinutes", null));
        assertEquals("2", migrated.getString("alarmType", null));
        assertFalse(migrated.getBoolean("fadeIn", true));
        assertEquals("none", migrated.getString("sound_uri", null));
        assertEquals(5L, migrated.getLong("otherAppsUpdateTime", 0));
    }

    @Test
    public void legacyPreferencesWithoutTimeFormatOpenTheMainScreenAtEachStart() {
        context.getSharedPreferences("ar.com.daldatix.simplealarm", Context.MODE_PRIVATE).edit()
                .putInt("volume", 60).putBoolean("fadeIn", false).commit();
        // Without a legacy timeFormat, both launches, before and after migration, must keep the
        // main screen open while the other values are still copied.
        assertFalse(Screens.launch().get().isFinishing());
        final SharedPreferences migrated = PreferenceManager.getDefaultSharedPreferences(context);
        Screens.waitFor(() -> migrated.getBoolean("shared_preferences_migrated", false));
        assertFalse(Screens.launch().get().isFinishing());
        assertEquals("60", migrated.getString("volume", null));
        assertFalse(migrated.getBoolean("fadeIn", true));
    }

    @Test
    public void aFreshInstallIsMarkedMigratedAtOnce() {
        // Clears what FreshPreferences remembers so that init treats the empty legacy file as a
        // fresh install. It must mark the migration done at once and leave the legacy file empty.
        FreshPreferences.forget();
        SharedPreferencesUtil.init(context);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("shared_preferences_migrated", false));
        assertTrue(context.getSharedPreferences("ar.com.daldatix.simplealarm", Context.MODE_PRIVATE).getAll().isEmpty());
    }
}
