/*
 * Robolectric tests of the main alarm list, driven as a user would drive it: open the keypad, type
 * a time and message, save, then tap, long-press or toggle rows. Each test then checks the stored
 * alarms (SimpleAlarm.loadAlarms), AlarmManager and the notifications. useKeypad links the main
 * screen and NewAlarmActivity by handing the keypad's result back to the main screen. findButton,
 * row and rowText are shared with the other test classes.
 */
package ar.com.daldatix.simplealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import ar.com.daldatix.simplealarm.kill_rescue.KillRescueService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Opens the keypad as the main screen does, taps the keys and day buttons, types the message
     * and returns the keypad after Save.
     */
    static NewAlarmActivity useKeypad(SimpleAlarm main, View opener, String message, String... keys) {
        // The keypad is built from the intent the main screen started for a result, so any extras
        // such as an edit id reach it.
        opener.performClick();
        final Intent keypadIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        final NewAlarmActivity keypad = Robolectric.buildActivity(NewAlarmActivity.class, keypadIntent).setup().get();
        for (String key : keys) {
            findButton(keypad.findViewById(R.id.buttonsContainer), key).performClick();
        }
        // A null message leaves whatever text the keypad filled in itself.
        if (message != null) {
            ((EditText) keypad.findViewById(R.id.editTextField)).setText(message);
        }
        keypad.findViewById(R.id.saveAlarmButton).performClick();
        // The result is delivered only when Save closed the keypad. An incomplete time keeps it
        // open, and the main screen receives nothing.
        if (keypad.isFinishing()) {
            shadowOf(main).receiveResult(keypadIntent, shadowOf(keypad).getResultCode(), shadowOf(keypad).getResultIntent());
        }
        return keypad;
    }

    /**
     * Looks only at direct children and returns the first whose text matches exactly. An empty
     * string matches a button with no text. A missing button fails the test with an
     * AssertionError.
     */
    static Button findButton(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            final View child = group.getChildAt(i);
            if (child instanceof Button && ((Button) child).getText().toString().equals(text)) {
                return (Button) child;
            }
        }
        throw new AssertionError("no button " + text);
    }

    static ViewGroup rows(Activity main) {
        return main.findViewById(R.id.alarmRows);
    }

    /** The row of the index-th alarm (the empty text is child 0). */
    static View row(Activity main, int index) {
        // Child 0 is the empty-list text, so alarm rows start at child 1.
        return rows(main).getChildAt(index + 1);
    }

    static String rowText(Activity main, int index) {
        // Flattens the row's views into one bracketed string, for example "[7:30 AM, Mon, Wed,
        // Gym, [x] , (Edit)]".
        return Screens.describe(row(main, index)).toString();
    }

    private ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private SimpleAlarm mainWithGymAlarm() {
        final SimpleAlarm main = Screens.launch().get();
        // No timeFormat is stored, so the keypad is in 12-hour mode and 7, 3, 0 gives 7:30 AM,
        // repeating on Monday and Wednesday.
        useKeypad(main, main.findViewById(R.id.newAlarmButton), "Gym", "7", "3", "0", "Mon", "Wed");
        return main;
    }

    @Test
    public void startShowsMenuAndStartsKillRescueService() {
        final ActivityController<SimpleAlarm> controller = Screens.launch();
        final SimpleAlarm main = controller.get();
        assertEquals(KillRescueService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // Menu item 1 opens the settings screen and item 2 closes the app.
        shadowOf(main).clickMenuItem(1);
        assertEquals(SimpleAlarmSettings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(2);
        assertTrue(main.isFinishing());
    }

    @Test
    public void newAlarmIsListedSavedScheduledAndNotified() {
        final SimpleAlarm main = mainWithGymAlarm();
        assertEquals("[7:30 AM, Mon, Wed, Gym, [x] , (Edit)]", rowText(main, 0));

        final Alarm saved = SimpleAlarm.loadAlarms(context)[0];
        assertEquals(7, saved.hours);
        assertEquals(30, saved.minutes);
        assertEquals("Gym", saved.message);

        final ShadowAlarmManager.ScheduledAlarm scheduled = alarmManager().peekNextScheduledAlarm();
        assertEquals(saved.timeInMilis, scheduled.triggerAtTime);
        final Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(scheduled.triggerAtTime);
        // With only Monday and Wednesday enabled, the next trigger must fall on one of them at 7,
        // in the future.
        assertTrue(trigger.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY || trigger.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY);
        assertEquals(7, trigger.get(Calendar.HOUR_OF_DAY));
        assertTrue(scheduled.triggerAtTime > System.currentTimeMillis());
        // The scheduled PendingIntent must open AlarmRingingActivity and carry the alarm's
        // uniqueId as "number".
        final Intent ring = shadowOf(scheduled.operation).getSavedIntent();
        assertEquals(AlarmRingingActivity.class.getName(), ring.getComponent().getClassName());
        assertEquals(saved.uniqueId, ring.getLongExtra("number", 0));

        final Notification notification = notifications().get(0);
        // The notification's channel must exist, as Android 8 and later require, with the time in
        // the title and the message as the text.
        assertNotNull(((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(notification.getChannelId()));
        assertTrue(notification.extras.getString(Notification.EXTRA_TITLE).contains("7:30"));
        assertEquals("Gym", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void alarmsSortByTriggerTime() {
        final SimpleAlarm main = Screens.launch().get();
        final Calendar now = Calendar.getInstance();
        // One hour from now and two hours from now, entered in the reverse order.
        final int later = (now.get(Calendar.HOUR_OF_DAY) + 2) % 24;
        final int sooner = (now.get(Calendar.HOUR_OF_DAY) + 1) % 24;
        // Written after launch but before either keypad opens, because each keypad reads
        // timeFormat when it is created.
        context.getSharedPreferences("ar.com.daldatix.simplealarm", Context.MODE_PRIVATE).edit().putInt("timeFormat", 1).commit();
        useKeypad(main, main.findViewById(R.id.newAlarmButton), "later", "" + later / 10, "" + later % 10, "0", "0");
        useKeypad(main, main.findViewById(R.id.newAlarmButton), "sooner", "" + sooner / 10, "" + sooner % 10, "0", "0");
        assertTrue(rowText(main, 0).contains("sooner"));
        assertTrue(rowText(main, 1).contains("later"));
    }

    @Test
    public void incompleteTimeShowsToastAndCancelSavesNothing() {
        final SimpleAlarm main = Screens.launch().get();
        // A single digit is an incomplete time, so Save shows a toast and leaves the keypad open.
        final NewAlarmActivity keypad = useKeypad(main, main.findViewById(R.id.newAlarmButton), null, "7");
        assertFalse(keypad.isFinishing());
        assertEquals("Please enter a complete time", ShadowToast.getTextOfLatestToast());

        keypad.findViewById(R.id.cancelAlarmButton).performClick();
        assertTrue(keypad.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(keypad).getResultCode());
        // After Cancel, slot 0 of the stored array is still empty.
        assertNull(SimpleAlarm.loadAlarms(context)[0]);
    }

    @Test
    public void editPrefillsKeypadAndUpdatesTheSameAlarm() {
        final SimpleAlarm main = mainWithGymAlarm();
        final long id = SimpleAlarm.loadAlarms(context)[0].uniqueId;
        // The arrow reveals the row's edit button.
        row(main, 0).findViewById(R.id.slidingArrow).performClick();
        final View edit = row(main, 0).findViewById(R.id.editButton);
        assertEquals(View.VISIBLE, edit.getVisibility());

        // Editing must keep the same uniqueId in slot 0 and must not add a second alarm.
        final NewAlarmActivity keypad = useKeypad(main, edit, "Gym late", "8", "1", "5");
        assertEquals("Edit alarm", ((TextView) keypad.findViewById(R.id.newAlarmTitle)).getText().toString());
        final Alarm[] saved = SimpleAlarm.loadAlarms(context);
        assertNull(saved[1]);
        assertEquals(id, saved[0].uniqueId);
        assertEquals(8, saved[0].hours);
        assertEquals(15, saved[0].minutes);
        assertTrue(rowText(main, 0).contains("Gym late"));
    }

    @Test
    public void toggleOffCancelsScheduleAndNotification() {
        final SimpleAlarm main = mainWithGymAlarm();
        // Toggling off must disable the stored alarm, cancel its AlarmManager entry and remove its
        // notification. Toggling on again must schedule it again.
        row(main, 0).findViewById(R.id.alarmEnabled).performClick();
        assertFalse(SimpleAlarm.loadAlarms(context)[0].enabled);
        assertNull(alarmManager().peekNextScheduledAlarm());
        assertTrue(notifications().isEmpty());

        row(main, 0).findViewById(R.id.alarmEnabled).performClick();
        assertTrue(SimpleAlarm.loadAlarms(context)[0].enabled);
        assertNotNull(alarmManager().peekNextScheduledAlarm());
    }

    @Test
    public void deleteAsksThenRemovesTheAlarm() {
        final SimpleAlarm main = mainWithGymAlarm();
        row(main, 0).findViewById(R.id.slidingArrow).performClick();
        row(main, 0).findViewById(R.id.deleteButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertNull(SimpleAlarm.loadAlarms(context)[0]);
        // Only the empty-list text remains.
        assertEquals(1, rows(main).getChildCount());
        assertNull(alarmManager().peekNextScheduledAlarm());
    }

    @Test
    public void bulkDeleteSelectsRowsByLongPress() {
        final SimpleAlarm main = mainWithGymAlarm();
        useKeypad(main, main.findViewById(R.id.newAlarmButton), "Run", "9", "0", "0");
        // Long-pressing two rows enters selection mode: the title counts the selection, delete and
        // back appear, and settings and new are hidden.
        row(main, 0).performLongClick();
        row(main, 1).performLongClick();
        assertEquals("2 alarms to delete", ((TextView) main.findViewById(R.id.mainTitle)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.deleteManyAlarmButton).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.mainBack).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.settingsButton).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.newAlarmButton).getVisibility());

        // Back leaves selection mode without deleting anything, so slot 1 still holds an alarm.
        main.findViewById(R.id.mainBack).performClick();
        assertEquals("My alarms", ((TextView) main.findViewById(R.id.mainTitle)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.newAlarmButton).getVisibility());
        assertNotNull(SimpleAlarm.loadAlarms(context)[1]);

        row(main, 0).performLongClick();
        row(main, 1).performLongClick();
        main.findViewById(R.id.deleteManyAlarmButton).performClick();
        assertNull(SimpleAlarm.loadAlarms(context)[0]);
        assertEquals(View.VISIBLE, main.findViewById(R.id.settingsButton).getVisibility());
    }

    @Test
    public void comingBackToTheScreenEndsAPendingSelection() {
        final ActivityController<SimpleAlarm> controller = Screens.launch();
        final SimpleAlarm main = controller.get();
        useKeypad(main, main.findViewById(R.id.newAlarmButton), "Gym", "7", "3", "0");
        useKeypad(main, main.findViewById(R.id.newAlarmButton), "Run", "9", "0", "0");
        row(main, 0).performLongClick();
        row(main, 1).performLongClick();
        // A full stop and restart must also drop the selection and restore the normal title and
        // buttons.
        controller.pause().stop().restart().start().resume();
        assertEquals("My alarms", ((TextView) main.findViewById(R.id.mainTitle)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.newAlarmButton).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.deleteManyAlarmButton).getVisibility());
    }

    @Test
    public void aTwentyFourHourDeviceClockGivesTheKeypadAndListTwentyFourHourTime() {
        // The device's 24-hour setting alone, with no stored timeFormat, must give both the keypad
        // and the list 24-hour time.
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "24");
        final SimpleAlarm main = Screens.launch().get();
        useKeypad(main, main.findViewById(R.id.newAlarmButton), null, "1", "9", "4", "5");
        assertTrue(rowText(main, 0).startsWith("[19:45,"));
    }

    @Test
    public void intentsEditNewAndDeleteReachTheList() {
        final SimpleAlarm main = mainWithGymAlarm();
        final long id = SimpleAlarm.loadAlarms(context)[0].uniqueId;

        // Each intent action is fed straight to onNewIntent. "edit" with alarm_id opens the keypad
        // with editId, "new" opens it with no extras, "alarmList" leaves alarms untouched, and
        // "delete" with editId removes the alarm.
        main.onNewIntent(new Intent("edit").putExtra("alarm_id", id));
        assertEquals(id, shadowOf(main).getNextStartedActivityForResult().intent.getLongExtra("editId", -1));
        main.onNewIntent(new Intent("new"));
        final Intent blank = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(NewAlarmActivity.class.getName(), blank.getComponent().getClassName());
        assertNull(blank.getExtras());

        main.onNewIntent(new Intent("alarmList"));
        assertNotNull(SimpleAlarm.loadAlarms(context)[0]);
        main.onNewIntent(new Intent("delete").putExtra("editId", id));
        assertNull(SimpleAlarm.loadAlarms(context)[0]);
    }

    @Test
    public void bootStartsMainScreenAndRearmsTheNextAlarm() {
        final Alarm alarm = new Alarm(System.currentTimeMillis() + 3600000L, "boot");
        // Saving schedules the alarm, which is why there is an entry to cancel just below.
        SimpleAlarm.saveAlarms(context, new Alarm[]{alarm});
        // A reboot forgets every AlarmManager alarm.
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarmManager().peekNextScheduledAlarm().operation);
        assertNull(alarmManager().peekNextScheduledAlarm());

        // Boot starts the main screen, and starting it starts KillRescueService. The service's
        // start command must put the alarm back at its original trigger time.
        new BootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        final Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SimpleAlarm.class.getName(), started.getComponent().getClassName());
        Screens.start(SimpleAlarm.class, started);
        final Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(KillRescueService.class, service).create().startCommand(0, 1);
        assertEquals(alarm.timeInMilis, alarmManager().peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void titleTappedTwentyFiveTimesRingsTestAlarm() {
        // Media is made playable so that the ringing screen can start its sound.
        Screens.playableMedia();
        final SimpleAlarm main = Screens.launch().get();
        // Twenty-five taps on the title must schedule a test alarm that is already due, with the
        // message "test".
        for (int i = 0; i < 25; i++) {
            main.findViewById(R.id.mainTitle).performClick();
        }
        final ShadowAlarmManager.ScheduledAlarm scheduled = alarmManager().peekNextScheduledAlarm();
        assertTrue(scheduled.triggerAtTime <= System.currentTimeMillis());
        final AlarmRingingActivity ringing = Robolectric.buildActivity(AlarmRingingActivity.class,
                shadowOf(scheduled.operation).getSavedIntent()).setup().get();
        assertFalse(ringing.isFinishing());
        assertEquals("test", ((TextView) ringing.findViewById(R.id.alarmMessageText)).getText().toString());
        // Stops the sound that the ringing screen started during setup.
        ringing.stopRinging();
    }
}
