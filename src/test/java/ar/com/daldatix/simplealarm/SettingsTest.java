/*
 * Checks the settings screen against the app's shared preferences: stored values set spinner
 * positions, check boxes and the sound label, and changes made on the screen are written back.
 * Sound choice is driven through the permission request and the song and ringtone pickers by
 * feeding results straight back into the screen. SongProvider answers title lookups for the
 * "media" authority. Buying PRO runs against PaidStore, whose purchases are reset after each test,
 * so the static isProVersion flag and its copy in default preferences can be checked before and
 * after a purchase. clickButton, which presses a touchable TextView found by its text, is shared
 * with the other screen tests.
 */
package ar.com.daldatix.simplealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import ar.com.daldatix.simplealarm.iab.PaidStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The file the app keeps its settings in; tests seed it before a screen opens and read it
     * after.
     */
    private final SharedPreferences settings = context.getSharedPreferences("ar.com.daldatix.simplealarm", Context.MODE_PRIVATE);

    /** Stands in for the device's media store: every song is called Morning Song. */
    public static class SongProvider extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One TITLE column with one row, whatever the URI, so looking up any picked song
            // yields Morning Song.
            final MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media.TITLE});
            cursor.addRow(new Object[]{"Morning Song"});
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @After
    public void unpaid() {
        // Clearing purchases keeps a PRO purchase made in one test from making the next test start
        // as PRO.
        PaidStore.reset();
    }

    /** The settings screen as the main screen's settings button opens it. */
    private SimpleAlarmSettings openSettings(SimpleAlarm main) {
        main.findViewById(R.id.settingsButton).performClick();
        final Intent intent = shadowOf(main).getNextStartedActivity();
        // Building from the intent the button started also checks that the button actually starts
        // an activity.
        return Robolectric.buildActivity(SimpleAlarmSettings.class, intent).setup().get();
    }

    private static int selected(Activity screen, int spinner) {
        // Returns the zero-based position, which the tests compare against the index of a value in
        // the screen's tables.
        return ((Spinner) screen.findViewById(spinner)).getSelectedItemPosition();
    }

    private static boolean checked(Activity screen, int box) {
        return ((CheckBox) screen.findViewById(box)).isChecked();
    }

    @Test
    public void opensWithStoredValuesAndStoresChanges() {
        settings.edit().putInt("pauseMinutes", 10).putInt("volume", 60).putInt("alarmType", 2).putInt("timeFormat", 1)
                .putBoolean("fadeIn", false).putBoolean("keyVibrate", false).commit();
        final SimpleAlarmSettings screen = openSettings(Screens.launch().get());
        // pauseMinutes 10 sits at index 3 of {1, 3, 5, 10, 15, 30, 60}, and volume 60 at index 2
        // of {20, 40, 60, 80, 100}; alarmType 2 and timeFormat 1 map straight to their positions.
        assertEquals(3, selected(screen, R.id.pauseSelector));
        assertEquals(2, selected(screen, R.id.volumeSelector));
        assertEquals(2, selected(screen, R.id.alarmTypeSelector));
        assertEquals(1, selected(screen, R.id.timeFormatSelector));
        assertFalse(checked(screen, R.id.fadeInCheckBox));
        assertFalse(checked(screen, R.id.keyVibrateCheckBox));
        // threeSteps was never stored, so this shows its default is on; with no sound_uri stored
        // the label reads Default.
        assertTrue(checked(screen, R.id.threeStepsCheckBox));
        assertEquals("Default", ((TextView) screen.findViewById(R.id.currentSoundValue)).getText().toString());

        for (int box : new int[]{R.id.fadeInCheckBox, R.id.overridePhoneVolumeCheckBox, R.id.showNotificationsCheckBox,
                R.id.keyVibrateCheckBox, R.id.threeStepsCheckBox, R.id.showPauseButtonCheckbox}) {
            // Each click toggles a box: fadeIn and keyVibrate go from off to on, and the four
            // boxes that start on go off.
            screen.findViewById(box).performClick();
        }
        ((Spinner) screen.findViewById(R.id.pauseSelector)).setSelection(6);
        ((Spinner) screen.findViewById(R.id.alarmTypeSelector)).setSelection(1);
        // Idling runs the spinners' selection listeners, which write position 6 as 60 minutes and
        // alarm type 1.
        Screens.idle();
        assertTrue(settings.getBoolean("fadeIn", false));
        assertFalse(settings.getBoolean("overridePhoneVolume", true));
        assertFalse(settings.getBoolean("showNotifications", true));
        assertTrue(settings.getBoolean("keyVibrate", false));
        assertFalse(settings.getBoolean("threeSteps", true));
        assertFalse(settings.getBoolean("showPauseButton", true));
        assertEquals(60, settings.getInt("pauseMinutes", 0));
        assertEquals(1, settings.getInt("alarmType", 0));

        screen.findViewById(R.id.backButton).performClick();
        // Back closes the screen; the values above were already stored before it, without a save
        // step.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void spinnerTablesMapStoredValuesBothWays() {
        final int[] pauses = {1, 3, 5, 10, 15, 30, 60};
        // Volume has five entries against seven pauses, so Math.min(i, 4) clamps its index and
        // reuses the last entry.
        final int[] volumes = {20, 40, 60, 80, 100};
        for (int i = 0; i < pauses.length; i++) {
            settings.edit().putInt("pauseMinutes", pauses[i]).putInt("volume", volumes[Math.min(i, 4)]).commit();
            final SimpleAlarmSettings screen = Robolectric.buildActivity(SimpleAlarmSettings.class).setup().get();
            assertEquals(i, selected(screen, R.id.pauseSelector));
            assertEquals(Math.min(i, 4), selected(screen, R.id.volumeSelector));
            // Clearing first makes sure the values read below were written by the listeners and
            // not left over from the seeding.
            settings.edit().clear().commit();
            // The listeners are called directly with null parent and view, so they must work from
            // the position alone; for example i = 3 stores 10 minutes and volume 80.
            screen.pauseSelectedListener.onItemSelected(null, null, i, i);
            screen.volumeSelectedListener.onItemSelected(null, null, Math.min(i, 4), i);
            assertEquals(pauses[i], settings.getInt("pauseMinutes", 0));
            assertEquals(volumes[Math.min(i, 4)], settings.getInt("volume", 0));
        }
        // A value outside the tables shows the first entry.
        settings.edit().putInt("pauseMinutes", 7).commit();
        // 7 is in neither table, so the selector falls back to position 0.
        assertEquals(0, selected(Robolectric.buildActivity(SimpleAlarmSettings.class).setup().get(), R.id.pauseSelector));
    }

    @Test
    public void soundChoicesStoreAndShowTheSound() {
        Robolectric.setupContentProvider(SongProvider.class, "media");
        final SimpleAlarmSettings screen = Robolectric.buildActivity(SimpleAlarmSettings.class).setup().get();
        final ShadowActivity shadow = shadowOf(screen);

        screen.findViewById(R.id.pickSongButton).performClick();
        // The song button first asks for storage permission with request code 60 and starts no
        // picker yet.
        assertEquals(60, shadow.getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The result is delivered by hand because Robolectric shows no permission dialog; with the
        // grant in place the screen goes on to start the song picker.
        screen.onRequestPermissionsResult(60, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        final ShadowActivity.IntentForResult songPicker = shadow.getNextStartedActivityForResult();
        assertEquals(2, songPicker.requestCode);
        assertEquals(Intent.ACTION_PICK, songPicker.intent.getAction());
        // Feeding the picker's answer back makes the screen store the URI and look up its title
        // through SongProvider.
        shadow.receiveResult(songPicker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/audio/media/7")));
        assertEquals("content://media/external/audio/media/7", settings.getString("sound_uri", ""));
        assertEquals("Morning Song", ((TextView) screen.findViewById(R.id.currentSoundValue)).getText().toString());

        screen.findViewById(R.id.pickSoundButton).performClick();
        // The ringtone picker uses request code 1 and needs no permission step first.
        final ShadowActivity.IntentForResult ringtonePicker = shadow.getNextStartedActivityForResult();
        assertEquals(1, ringtonePicker.requestCode);
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, ringtonePicker.intent.getAction());
        shadow.receiveResult(ringtonePicker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse("content://media/internal/audio/media/3")));
        assertEquals("content://media/internal/audio/media/3", settings.getString("sound_uri", ""));

        screen.findViewById(R.id.useDefaultButton).performClick();
        // Use default stores the string "none" rather than removing the key, and the label returns
        // to Default.
        assertEquals("none", settings.getString("sound_uri", ""));
        assertEquals("Default", ((TextView) screen.findViewById(R.id.currentSoundValue)).getText().toString());
    }

    @Test
    public void deniedSongPermissionExplainsWhy() {
        final SimpleAlarmSettings screen = Robolectric.buildActivity(SimpleAlarmSettings.class).setup().get();
        // Empty arrays are what a cancelled request delivers, and the screen treats them as a
        // denial.
        screen.onRequestPermissionsResult(60, new String[0], new int[0]);
        assertEquals("We need permission to access your songs", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // On denial the screen only explains itself with a toast and starts no picker.
        assertEquals(null, shadowOf(screen).getNextStartedActivityForResult());
    }

    @Test
    public void buyProStaysFreeWhileTheStoreIsUnpaid() {
        final SimpleAlarm main = Screens.launch().get();
        final SimpleAlarmSettings screen = openSettings(main);
        clickButton(screen, "Buy PRO");
        Screens.idle();
        assertFalse(SimpleAlarm.isProVersion);
        // Reading with a default of true means a missing key would fail this check too, so the key
        // must be stored as false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isProVersion", true));

        // Once the store holds the PRO SKU, pressing the same button again unlocks PRO.
        PaidStore.buy(PurchaseManager.proVersionSku);
        clickButton(screen, "Buy PRO");
        Screens.idle();
        assertTrue(SimpleAlarm.isProVersion);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isProVersion", false));
    }

    @Test
    public void startupRestoresAPreviousPurchase() {
        // The purchase exists before launch, so only the start-up check can set the PRO flag.
        PaidStore.buy(PurchaseManager.proVersionSku);
        Screens.launch();
        Screens.idle();
        assertTrue(SimpleAlarm.isProVersion);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isProVersion", false));
    }

    static void clickButton(Activity screen, String text) {
        // getTouchables lists the touchable views under the decor view; the first TextView whose
        // text matches exactly is clicked, and no match throws an AssertionError.
        for (android.view.View view : screen.getWindow().getDecorView().getTouchables()) {
            if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }
}
