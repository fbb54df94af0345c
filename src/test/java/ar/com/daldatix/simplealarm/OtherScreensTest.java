/*
 * Drives the rate, other-apps and about screens under Robolectric. It checks which intents they
 * start, what they post to the apps server and what they cache in the app's preferences. The rate
 * and other-apps screens are reached through the settings screen's buttons, so each of those tests
 * also checks the intent that settings builds. Server results arrive asynchronously, so the tests
 * poll with Screens.waitFor instead of reading the screen at once. The default locale is captured
 * per test instance and restored afterwards, because one test switches it to Spanish.
 */
package ar.com.daldatix.simplealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.Spanned;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    /**
     * Gives each test a running apps server; its server field records every post the screens send,
     * read back as maps of field name to value.
     */
    @Rule
    public final AppsServerRule appsServer = new AppsServerRule();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a fresh instance per test, so this holds the default in effect before the test
     * changed anything.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        // Without this, the es-AR default set by the loadApps test would leak into every later
        // test in the same JVM.
        Locale.setDefault(locale);
    }

    /** A screen as the settings screen's button opens it. */
    private <T extends android.app.Activity> T openFromSettings(String button, Class<T> screen) {
        final SimpleAlarmSettings settings = Robolectric.buildActivity(SimpleAlarmSettings.class).setup().get();
        SettingsTest.clickButton(settings, button);
        final Intent intent = shadowOf(settings).getNextStartedActivity();
        // Failing here catches a settings button that opens the wrong screen, before that screen
        // is built from the very same intent, so any extras it carries reach the screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void rateYesOpensTheStorePage() {
        final RateApp rate = openFromSettings("Rate app", RateApp.class);
        SettingsTest.clickButton(rate, "Yes");
        SettingsTest.clickButton(rate, "Rate it");
        final Intent market = shadowOf(rate).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The store page is addressed by this app's own package name.
        assertEquals("market://details?id=ar.com.daldatix.simplealarm", market.getData().toString());
    }

    @Test
    public void rateWithoutAStoreAppOpensTheStorePageOnTheWeb() {
        final RateApp rate = openFromSettings("Rate app", RateApp.class);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        final Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=ar.com.daldatix.simplealarm"));
        final ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Only the http store URL gets a resolving activity, the fake browser, so the screen's
        // fallback is the one launch that can succeed.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(web, browser);
        SettingsTest.clickButton(rate, "Yes");
        SettingsTest.clickButton(rate, "Rate it");
        assertEquals(web.getData(), shadowOf(rate).getNextStartedActivity().getData());
    }

    @Test
    public void rateNoSendsTheOpinionToTheAppsServer() {
        final RateApp rate = openFromSettings("Rate app", RateApp.class);
        SettingsTest.clickButton(rate, "No");
        SettingsTest.clickButton(rate, "Send");
        // Sending with an empty opinion only shows this status; the form stays open for input.
        assertEquals("Please write your opinion first", rate.statusText.getText().toString());

        rate.opinionInput.setText("Too loud");
        rate.emailInput.setText("me@mail.example");
        SettingsTest.clickButton(rate, "Send");
        // After a successful send, the first child of the content layout holds the thanks text in
        // place of the form.
        assertEquals("Thanks for your opinion!", ((TextView) rate.contentLayout.getChildAt(0)).getText().toString());
        Screens.waitFor(() -> !appsServer.server.getPosts().isEmpty());
        final Map<String, String> post = appsServer.server.getPosts().get(0);
        assertEquals("me@mail.example", post.get("email"));
        assertEquals("Simple Alarm", post.get("game"));
        // startsWith leaves room for text the screen appends after the opinion in the message
        // field.
        assertTrue(post.get("message").startsWith("Too loud"));

        SettingsTest.clickButton(rate, "Back");
        assertTrue(rate.isFinishing());
    }

    private static List<String> rows(OtherApps screen) {
        return Screens.describe(screen.appTable);
    }

    @Test
    public void otherAppsListsTheServersAppsButThisOne() {
        final OtherApps screen = openFromSettings("Other apps", OtherApps.class);
        Screens.waitFor(() -> screen.appTable.getChildCount() > 0);
        // Each listed app yields three texts: name, price (Free for zero) and Install; this app's
        // own entry is left out of the server's list.
        assertEquals("[Weather Now, Free, Install, Quick Notes, $ 1.99, Install]", rows(screen).toString());
        // Icons arrive from the server after the rows.
        Screens.waitFor(() -> ((ImageView) screen.findViewById(1234000)).getDrawable() != null
                && ((ImageView) screen.findViewById(1234002)).getDrawable() != null);

        // Row 0 is Weather Now; tapping it opens the web store page for its package, and by then
        // the fetched list is cached under otherApps.
        final TableRow row = (TableRow) screen.appTable.getChildAt(0);
        row.performClick();
        final Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals("http://market.android.com/details?id=com.example.weather", store.getData().toString());
        assertTrue(context.getSharedPreferences("ar.com.daldatix.simplealarm", 0).getString("otherApps", "").contains("Weather Now"));
    }

    @Test
    public void otherAppsUsesTheCachedListForAMinute() {
        // Cache line fields: icon, package, English name, Spanish name, price. Stamping the update
        // time with now keeps the cache fresh, so the screen shows it instead of the server's
        // list.
        context.getSharedPreferences("ar.com.daldatix.simplealarm", 0).edit()
                .putString("otherApps", "a.png|com.example.cached|Cached App|App Guardada|0\n")
                .putLong("otherAppsUpdateTime", System.currentTimeMillis()).commit();
        final OtherApps screen = Robolectric.buildActivity(OtherApps.class).setup().get();
        Screens.waitFor(() -> screen.appTable.getChildCount() > 0);
        assertEquals("[Cached App, Free, Install]", rows(screen).toString());
    }

    @Test
    public void loadAppsSkipsShortLinesAndThisAppAndFollowsTheLocale() {
        // With a Spanish default locale the screen takes the Spanish name column, so the first
        // row's text is the server app's Spanish name.
        Locale.setDefault(new Locale("es", "AR"));
        final OtherApps screen = Robolectric.buildActivity(OtherApps.class).setup().get();
        Screens.waitFor(() -> screen.appTable.getChildCount() > 0);
        assertEquals("El Tiempo Ya", rows(screen).get(0));
        screen.appTable.removeAllViews();
        // Five lines, traced: the first has two fields and is skipped; the second is this app and
        // is skipped; Paid shows "$ 2.50"; No Price has no price field and shows Free; English
        // Only has no Spanish name and keeps the English one.
        screen.appList = "x.png|com.example.short\n"
                + "y.png|ar.com.daldatix.simplealarm|Simple Alarm|Alarma Simple|0\n"
                + "z.png|com.example.paid|Paid|Pago|2.50\n"
                + "w.png|com.example.noprice|No Price|Sin Precio\n"
                + "v.png|com.example.english|English Only\n";
        // Calling loadApps directly parses appList again into the emptied table, without another
        // server fetch.
        screen.loadApps();
        assertEquals("[Pago, $ 2.50, Install, Sin Precio, Free, Install, English Only, Free, Install]", rows(screen).toString());
        // Six children back the three apps kept, so the count pins the table's structure beyond
        // its visible texts.
        assertEquals(6, screen.appTable.getChildCount());
    }

    @Test
    public void aboutShowsLinkedTextAndBackCloses() {
        final AboutSimpleAlarm about = Robolectric.buildActivity(AboutSimpleAlarm.class).setup().get();
        final TextView text = about.findViewById(R.id.textAbout);
        // LinkMovementMethod is what makes the URL spans respond to taps.
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
        // Indexing [0] throws if the text holds no URLSpan, so this line really checks that at
        // least one link exists.
        assertNotNull(((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class)[0]);
        about.findViewById(R.id.backButton).performClick();
        assertTrue(about.isFinishing());
    }
}
