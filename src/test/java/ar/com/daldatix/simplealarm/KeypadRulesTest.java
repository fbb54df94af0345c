/*
 * Robolectric tests of the time keypad in NewAlarmActivity: which digits are accepted in 24-hour
 * and 12-hour modes, how AM/PM maps to the saved hour, and how double zero, delete and a fifth
 * digit change the entry. The keypad helper writes the legacy timeFormat before building the
 * activity, press taps keys by their text, and save clicks Save and returns the result intent.
 */
package ar.com.daldatix.simplealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KeypadRulesTest {

    /**
     * timeFormat 1 gives the 24-hour keypad and 0 the 12-hour keypad, as the assertions below
     * show. The value must be written before the activity is built.
     */
    private NewAlarmActivity keypad(int timeFormat) {
        RuntimeEnvironment.getApplication().getSharedPreferences("ar.com.daldatix.simplealarm", Context.MODE_PRIVATE)
                .edit().putInt("timeFormat", timeFormat).commit();
        return Robolectric.buildActivity(NewAlarmActivity.class).setup().get();
    }

    private static void press(NewAlarmActivity keypad, String... keys) {
        for (String key : keys) {
            MainScreenTest.findButton((ViewGroup) keypad.findViewById(R.id.buttonsContainer), key).performClick();
        }
    }

    private static String display(NewAlarmActivity keypad) {
        return ((TextView) keypad.findViewById(R.id.displayAlarm)).getText().toString();
    }

    private static Intent save(NewAlarmActivity keypad) {
        keypad.findViewById(R.id.saveAlarmButton).performClick();
        return shadowOf(keypad).getResultIntent();
    }

    @Test
    public void closingTheKeypadEndsTheCursorBlink() throws InterruptedException {
        final ActivityController<NewAlarmActivity> controller = Robolectric.buildActivity(NewAlarmActivity.class).setup();
        // The blink thread is captured before destroy, so it can be checked after the activity is
        // gone.
        final Thread blink = controller.get().blinkThread;
        controller.pause().stop().destroy();
        // Waits at most two seconds, so a thread that never stops fails the test instead of
        // hanging it.
        blink.join(2000);
        assertFalse(blink.isAlive());
    }

    @Test
    public void twentyFourHourModeAcceptsZeroToTwentyThree() {
        NewAlarmActivity keypad = keypad(1);
        // Trace: "2" is accepted and "5" would make hour 25, so it is rejected with a toast. "3"
        // makes 23, "6" is rejected as a tens-of-minutes digit, "5" and "9" complete 23:59. The
        // toast count is cumulative, which is why it reads 2.
        press(keypad, "2", "5");
        assertEquals("That digit does not make a valid time", ShadowToast.getTextOfLatestToast());
        press(keypad, "3", "6");
        assertEquals(2, ShadowToast.shownToastCount());
        press(keypad, "5", "9");
        assertEquals("23:59", display(keypad));
        assertEquals(23, save(keypad).getIntExtra("newHours", -1));

        keypad = keypad(1);
        // Three digits are enough: 7, 3, 0 saves hour 7.
        press(keypad, "7", "3", "0");
        assertEquals(7, save(keypad).getIntExtra("newHours", -1));
    }

    @Test
    public void twelveHourModeMapsAmPmAndRejectsHoursOverTwelve() {
        NewAlarmActivity keypad = keypad(0);
        // 13 is over twelve and is rejected. The digits that follow still give 12:00.
        press(keypad, "1", "3");
        assertEquals(1, ShadowToast.shownToastCount());
        press(keypad, "2", "0", "0");
        keypad.findViewById(R.id.amPmButton).performClick();
        Intent result = save(keypad);
        // 12:00 with the AM/PM button pressed saves 12 (noon). Without it, the next keypad saves 0
        // (midnight), so the default is AM.
        assertEquals(12, result.getIntExtra("newHours", -1));

        keypad = keypad(0);
        press(keypad, "1", "2", "0", "0");
        assertEquals(0, save(keypad).getIntExtra("newHours", -1));

        keypad = keypad(0);
        press(keypad, "0", "0");
        // The toast count runs across all three keypads in this test, so "0", "0" adds exactly one
        // rejection.
        assertEquals(2, ShadowToast.shownToastCount());
        press(keypad, "3", "0", "0");
        keypad.findViewById(R.id.amPmButton).performClick();
        // 3:00 with AM/PM pressed saves 15.
        assertEquals(15, save(keypad).getIntExtra("newHours", -1));
    }

    @Test
    public void doubleZeroDeleteAndAFifthDigitEditTheEntry() {
        final NewAlarmActivity keypad = keypad(1);
        // "00" fills two positions, so "1" then "00" leaves three digits entered and "5" completes
        // 10:05.
        press(keypad, "1", "00");
        assertEquals(3, keypad.currentNumber);
        press(keypad, "5");
        assertEquals("10:05", display(keypad));
        press(keypad, "2");
        // A fifth digit starts a new entry, so the count drops back to one.
        assertEquals(1, keypad.currentNumber);
        // The count is set directly so that delete is checked from a full entry: it removes one
        // digit and keeps the keypad open.
        keypad.currentNumber = 4;
        final ViewGroup buttons = keypad.findViewById(R.id.buttonsContainer);
        // The delete key is the only keypad button without text.
        MainScreenTest.findButton(buttons, "").performClick();
        assertEquals(3, keypad.currentNumber);
        assertFalse(keypad.isFinishing());
    }
}
