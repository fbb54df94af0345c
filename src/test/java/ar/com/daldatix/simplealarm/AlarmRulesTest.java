/*
 * Robolectric tests of the Alarm scheduling rules: how the next trigger is chosen, what ringing
 * does to one-shot and repeating alarms, how a pause is added, how enabled days are described,
 * when a stale alarm is rescheduled, and how SimpleAlarm.sortAlarms and AlarmTimeComparator order
 * alarms. The helpers days and at build the day arrays and calendars the assertions compare
 * against.
 */
package ar.com.daldatix.simplealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds the seven-slot day array indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1)
     * sets index 0 and Saturday (7) sets index 6. With no arguments every slot stays false, which
     * the tests use for a one-shot alarm. Any argument outside 1 to 7 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static boolean[] days(int... calendarDays) {
        final boolean[] days = new boolean[7];
        for (int day : calendarDays) {
            days[day - 1] = true;
        }
        return days;
    }

    private static Calendar at(long millis) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    @Test
    public void nextTriggerIsTheComingTimeOnAnEnabledDay() {
        // Two minutes ago, so today's hour and minute have already passed. The alarm is expected
        // on the next day, less than 24 hours ahead, and on a whole second.
        final Calendar past = at(System.currentTimeMillis() - 120000);
        final Alarm oneShot = new Alarm(past.get(Calendar.HOUR_OF_DAY), past.get(Calendar.MINUTE), "", days(), null);
        final long untilTrigger = oneShot.timeInMilis - System.currentTimeMillis();
        assertTrue(untilTrigger > 0 && untilTrigger <= 24 * 3600000L);
        assertEquals(0, oneShot.timeInMilis % 1000);

        // Adding 24 hours gives tomorrow's weekday. Enabling only that day must still put the
        // trigger on that weekday and in the future.
        final int tomorrow = at(System.currentTimeMillis() + 24 * 3600000L).get(Calendar.DAY_OF_WEEK);
        final Alarm repeating = new Alarm(past.get(Calendar.HOUR_OF_DAY), past.get(Calendar.MINUTE), "", days(tomorrow), null);
        assertEquals(tomorrow, at(repeating.timeInMilis).get(Calendar.DAY_OF_WEEK));
        assertTrue(repeating.timeInMilis > System.currentTimeMillis());
    }

    @Test
    public void ringingDisablesOneShotAndMovesRepeatingToItsNextDay() {
        final Alarm oneShot = new Alarm(System.currentTimeMillis(), "");
        oneShot.onRinged(context);
        assertFalse(oneShot.enabled);

        final int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Only today is enabled. Whether 7:00 today has passed or not, the next trigger after
        // ringing must fall on today's weekday at 7, and ringing must clear the added pause.
        final Alarm repeating = new Alarm(7, 0, "", days(today), null);
        repeating.addPauseMinutes(10);
        repeating.onRinged(context);
        assertTrue(repeating.enabled);
        assertEquals(0, repeating.pauseMinutes);
        assertEquals(today, at(repeating.timeInMilis).get(Calendar.DAY_OF_WEEK));
        assertEquals(7, at(repeating.timeInMilis).get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void pauseCountsFromTheTriggerClosestToNow() {
        // Rang two minutes ago: a 5-minute pause lands 5 minutes from now, floored to the minute.
        final Calendar rang = at(System.currentTimeMillis() - 120000);
        // Worked case: if now is 10:02:30, the alarm rang at 10:00 and the pause lands at
        // 10:07:00, which is 4.5 minutes ahead. That is why the bound is more than four minutes
        // and at most five.
        final Alarm alarm = new Alarm(rang.get(Calendar.HOUR_OF_DAY), rang.get(Calendar.MINUTE), "", days(), null);
        alarm.addPauseMinutes(5);
        final long fromNow = alarm.timeInMilis - System.currentTimeMillis();
        assertTrue(String.valueOf(fromNow), fromNow > 4 * 60000L && fromNow <= 5 * 60000L);
        assertTrue(alarm.isPaused());

        // Still ahead: the pause is added to the coming trigger.
        final Alarm ahead = new Alarm(System.currentTimeMillis() + 3 * 3600000L, "");
        // Three hours ahead, the trigger is nearest to now, so the pause must shift it by exactly
        // five minutes.
        final long before = ahead.timeInMilis;
        ahead.addPauseMinutes(5);
        assertEquals(before + 5 * 60000L, ahead.timeInMilis);
    }

    @Test
    public void daysDescriptionNamesCommonSets() {
        // Expected strings are the English resources: all seven days, Monday to Friday, and
        // Saturday plus Sunday have names. Two other days use short names, and four use single
        // letters.
        assertEquals("Every day", new Alarm(7, 0, "", days(1, 2, 3, 4, 5, 6, 7), null).getDaysDescription(context));
        assertEquals("Work days", new Alarm(7, 0, "", days(2, 3, 4, 5, 6), null).getDaysDescription(context));
        assertEquals("Weekend", new Alarm(7, 0, "", days(1, 7), null).getDaysDescription(context));
        assertEquals("Mon, Wed", new Alarm(7, 0, "", days(2, 4), null).getDaysDescription(context));
        assertEquals("M, T, W, T", new Alarm(7, 0, "", days(2, 3, 4, 5), null).getDaysDescription(context));
    }

    @Test
    public void staleAlarmsAreRescheduled() {
        final Alarm disabled = new Alarm(System.currentTimeMillis(), "");
        disabled.enabled = false;
        disabled.timeInMilis = System.currentTimeMillis() - 3 * 60000L;
        // A disabled alarm three minutes in the past is moved into the future.
        assertTrue(disabled.rescheduleIfStale(60));
        assertTrue(disabled.timeInMilis > System.currentTimeMillis());

        final Alarm enabled = new Alarm(System.currentTimeMillis(), "");
        enabled.timeInMilis = System.currentTimeMillis() - 3 * 60000L;
        // With 60, an enabled alarm three minutes late is left alone and one 61 minutes late is
        // rescheduled.
        assertFalse(enabled.rescheduleIfStale(60));
        enabled.timeInMilis = System.currentTimeMillis() - 61 * 60000L;
        assertTrue(enabled.rescheduleIfStale(60));
    }

    @Test
    public void comparatorPutsEarlierFirstTiesByIdAndEmptySlotsLast() {
        final Alarm early = new Alarm(System.currentTimeMillis(), "early");
        final Alarm late = new Alarm(System.currentTimeMillis(), "late");
        early.timeInMilis = 1000;
        late.timeInMilis = 2000;
        // The empty slot is listed first and the later alarm before the earlier one, so the sort
        // has to move both.
        final Alarm[] alarms = {null, late, early};
        SimpleAlarm.sortAlarms(alarms);
        assertEquals("early", alarms[0].message);
        assertEquals("late", alarms[1].message);
        assertNull(alarms[2]);

        late.timeInMilis = 1000;
        final AlarmTimeComparator comparator = new AlarmTimeComparator();
        // With equal trigger times, only the sign of the comparison is checked against the order
        // of uniqueId.
        assertEquals(Long.signum(early.uniqueId - late.uniqueId), Integer.signum(comparator.compare(early, late)));
    }
}
