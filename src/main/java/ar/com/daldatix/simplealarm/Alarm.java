/*
 * Models one alarm: its clock time, weekday set, message, ringtone, enabled flag and a pause
 * offset, and keeps timeInMilis as the next moment it should fire. The hour-and-minute
 * constructors and the methods update, onRinged, addPauseMinutes, toggleEnabled and
 * deactivateIfNoDays end by recomputing timeInMilis through getAlarmCalendar and findTriggerTime,
 * which asks AlarmScheduler.isSkipped to step over skipped occurrences. The display helpers read
 * the stored fields and timeInMilis rather than recomputing. enabledDays is indexed 0 for Sunday
 * through 6 for Saturday, which is Calendar.DAY_OF_WEEK minus one.
 */
package ar.com.daldatix.simplealarm;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;

import androidx.core.content.ContextCompat;

import ar.com.daldatix.simplealarm.model.AlarmData;
import ar.com.daldatix.simplealarm.tracking.Analytics;
import ar.com.daldatix.simplealarm.utils.AlarmScheduler;
import ar.com.daldatix.simplealarm.utils.AppStartupHelper;
import ar.com.daldatix.simplealarm.utils.TimeToText;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class Alarm implements Serializable {

    static final long serialVersionUID = 1L;

    enum TimeAdjustmentDirection {TO_THE_FUTURE, TO_THE_PAST}

    /**
     * Template for an alarm with no weekdays; findTriggerTime clones it so the shared constant is
     * never handed out and mutated.
     */
    private static final boolean[] NO_DAYS = {false, false, false, false, false, false, false};
    public final long uniqueId;
    public int hours;
    public int minutes;
    public String message;
    public boolean enabled = true;
    /**
     * Minutes the trigger is pushed past hours:minutes; zero means no pause.
     */
    public int pauseMinutes = 0;
    /**
     * Next trigger in epoch milliseconds, truncated to a whole second by findTriggerTime.
     */
    public long timeInMilis = 0;
    /**
     * All false means a one-shot alarm; any true entry makes it repeat on those weekdays.
     */
    private boolean[] enabledDays = {false, false, false, false, false, false, false};
    public String ringtoneUri = null;

    /**
     * The caller's array is stored as given, not copied, so later writes to it change this alarm's
     * days.
     */
    public Alarm(int hours, int minutes, String message, boolean[] enabledDays, String ringtoneUri) {
        this.hours = hours;
        this.minutes = minutes;
        this.message = message;
        this.enabledDays = enabledDays;
        this.uniqueId = Calendar.getInstance().getTimeInMillis();
        this.ringtoneUri = ringtoneUri;
        recalculateTime();
    }

    /**
     * Only the hour and minute of the trigger are kept; recalculateTime then picks the next such
     * time after now, so a trigger of 07:30 yesterday becomes 07:30 today or tomorrow.
     */
    public Alarm(long trigger, String message) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(trigger);
        this.hours = cal.get(Calendar.HOUR_OF_DAY);
        this.minutes = cal.get(Calendar.MINUTE);
        this.message = message;
        this.uniqueId = Calendar.getInstance().getTimeInMillis();
        recalculateTime();
    }

    /**
     * Restores a stored alarm without recalculating, so timeInMilis keeps its stored value until a
     * mutator or rescheduleIfStale recomputes it.
     */
    public Alarm(AlarmData rawData) {
        uniqueId = rawData.uniqueId;
        hours = rawData.hours;
        minutes = rawData.minutes;
        message = rawData.message;
        enabledDays = new boolean[]{rawData.sunday, rawData.monday, rawData.tuesday, rawData.wednesday,
                rawData.thursday, rawData.friday, rawData.saturday};
        enabled = rawData.enabled;
        ringtoneUri = rawData.ringtoneUri;
        timeInMilis = rawData.timeInMillis;
        pauseMinutes = rawData.pauseMinutes;
    }

    // Moves the calendar day by day until it lands on an enabled, non-skipped day on the requested side of now.
    private long findTriggerTime(Calendar calendar, TimeAdjustmentDirection direction) {
        long currentTimeMillis = currentTimeMillis();
        if (enabledDays == null) enabledDays = NO_DAYS.clone();
        // Weekday checks use the time minus the pause, so a pause crossing midnight is judged by
        // the original day: Monday 23:50 plus 20 pause minutes is Tuesday 00:10, but Monday's flag
        // decides.
        Calendar calendarIgnoringPause = (Calendar) calendar.clone();
        calendarIgnoringPause.add(Calendar.MINUTE, -pauseMinutes);
        if (direction.equals(TimeAdjustmentDirection.TO_THE_FUTURE)) {
            // Steps forward a day while the candidate is not strictly after now, falls on a
            // disabled weekday (checked only when some day is enabled), or is a skipped
            // occurrence.
            while ((calendar.getTimeInMillis() <= currentTimeMillis
                    || (hasEnabledDays() &&
                    !enabledDays[calendarIgnoringPause.get(Calendar.DAY_OF_WEEK) - 1]))
                    || AlarmScheduler.isSkipped(uniqueId, calendar.getTimeInMillis())) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                calendarIgnoringPause.add(Calendar.DAY_OF_MONTH, 1);
            }
        } else {
            // Mirror of the forward loop: finds the latest occurrence strictly before now.
            while ((calendar.getTimeInMillis() >= currentTimeMillis
                    || (hasEnabledDays() &&
                    !enabledDays[calendarIgnoringPause.get(Calendar.DAY_OF_WEEK) - 1]))
                    || AlarmScheduler.isSkipped(uniqueId, calendar.getTimeInMillis())) {
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                calendarIgnoringPause.add(Calendar.DAY_OF_MONTH, -1);
            }
        }
        long time = calendar.getTimeInMillis();
        // Calendar.getInstance leaves the current milliseconds in place after set, so they are
        // dropped here, e.g. 1000123 becomes 1000000.
        time -= (time % 1000);
        return time;
    }

    /**
     * Joins the enabled weekdays, Sunday first, into a comma-separated string in the requested
     * length.
     */
    private String buildDaysText(Context context, TimeToText.DayTextLength dayTextLength) {
        ArrayList<String> dayNames = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            if (enabledDays[i]) {
                String dayName;
                if (dayTextLength == TimeToText.DayTextLength.FIRST_CHARACTER) {
                    // i + 1 turns the array index into the Calendar constant, since
                    // Calendar.SUNDAY is 1 and Calendar.SATURDAY is 7.
                    switch (i + 1) {
                        case Calendar.SUNDAY:
                            dayName = context.getString(R.string.sundayChar);
                            break;
                        case Calendar.MONDAY:
                            dayName = context.getString(R.string.mondayChar);
                            break;
                        case Calendar.TUESDAY:
                            dayName = context.getString(R.string.tuesdayChar);
                            break;
                        case Calendar.WEDNESDAY:
                            dayName = context.getString(R.string.wednesdayChar);
                            break;
                        case Calendar.THURSDAY:
                            dayName = context.getString(R.string.thursdayChar);
                            break;
                        case Calendar.FRIDAY:
                            dayName = context.getString(R.string.fridayChar);
                            break;
                        case Calendar.SATURDAY:
                            dayName = context.getString(R.string.saturdayChar);
                            break;
                        default:
                            dayName = "";
                            break;
                    }
                } else {
                    dayName = AppStartupHelper.getShortDayName(context, i + 1);
                }
                dayNames.add(dayName);
            }
        }
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < dayNames.size(); i++) {
            result.append(dayNames.get(i)).append(", "
            );
        }
        // Removes the trailing ", "; with no enabled days the builder is empty and is left
        // untouched.
        if (result.length() > 2) {
            result.setLength(result.length() - 2);
        }
        return result.toString();
    }

    /**
     * Picks the date from now minus the pause, then sets hours:minutes and adds the pause back. At
     * Tuesday 00:05 with a 23:50 alarm and 20 pause minutes, now minus 20 is Monday 23:45, so the
     * result is Monday 23:50 plus 20, Tuesday 00:10.
     */
    private Calendar getAlarmCalendar() {
        Calendar now = Calendar.getInstance();
        now.add(Calendar.MINUTE, -pauseMinutes);
        Calendar alarmCalendar = Calendar.getInstance();
        alarmCalendar.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), hours, minutes, 0);
        alarmCalendar.add(Calendar.MINUTE, pauseMinutes);
        return alarmCalendar;
    }

    private static long currentTimeMillis() {
        return Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Clears the pause and recomputes the trigger; used after ringing, toggling and deactivation.
     */
    private void resetPause() {
        this.pauseMinutes = 0;
        recalculateTime();
    }

    private void recalculateTime() {
        timeInMilis = findTriggerTime(getAlarmCalendar(), TimeAdjustmentDirection.TO_THE_FUTURE);
    }

    /**
     * True when timeInMilis falls on today's weekday and less than a day ahead of now; the 24-hour
     * bound separates today from the same weekday a week later.
     */
    private boolean isToday() {
        Calendar currentCalendar = Calendar.getInstance();
        int currentDayOfWeek = currentCalendar.get(Calendar.DAY_OF_WEEK);
        long today = currentCalendar.getTimeInMillis();
        Calendar alarmCalendar = Calendar.getInstance();
        alarmCalendar.setTimeInMillis(timeInMilis);
        return alarmCalendar.get(Calendar.DAY_OF_WEEK) == currentDayOfWeek && (alarmCalendar.getTimeInMillis() - today) < DateUtils.DAY_IN_MILLIS;
    }

    /**
     * Night or day is judged by the configured hour, not the pause-shifted trigger.
     */
    public int getIconResource(AlarmIconType type) {
        if (type == AlarmIconType.WHITE) {
            if (isNightTime()) {
                return R.drawable.alarm_icon_night_white;
            } else {
                return R.drawable.alarm_icon_day_white;
            }
        } else {
            if (isNightTime()) {
                return R.drawable.alarm_icon_night_color;
            } else {
                return R.drawable.alarm_icon_day_color;
            }
        }
    }

    public enum AlarmIconType {
        WHITE, COLOR
    }

    public Drawable getIcon(Context context, AlarmIconType type) {
        return ContextCompat.getDrawable(context, getIconResource(type));
    }

    /**
     * Shows the actual next trigger, pause included, unlike getAlarmTimeText.
     */
    public String getTimeText(Context context, TimeToText.TimeStringSetting timeStringFormat) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMilis);
        return AppStartupHelper.getTimeText(context, calendar, timeStringFormat);
    }

    /**
     * The alarm's own time, without any pause.
     */
    public String getAlarmTimeText(Context context, TimeToText.TimeStringSetting timeStringFormat) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        return AppStartupHelper.getTimeText(context, calendar, timeStringFormat);
    }

    /**
     * Editing re-enables the alarm and discards any pause before recomputing the trigger.
     */
    public void update(int hours, int minutes, String message,
                       boolean[] enabledDays, String ringtoneUri) {
        this.hours = hours;
        this.minutes = minutes;
        this.message = message;
        this.enabledDays = enabledDays;
        if (!this.enabled) {
            Analytics.logEvent("exposure_edit_disabled_alarm");
        }
        this.enabled = true;
        pauseMinutes = 0;
        this.ringtoneUri = ringtoneUri;
        recalculateTime();
    }

    /**
     * The scheduler is told first; a one-shot alarm is then disabled, and resetPause still moves
     * timeInMilis to the next occurrence.
     */
    public void onRinged(Context context) {
        AlarmScheduler.onAlarmRinged(context, this);
        if (!hasEnabledDays()) {
            enabled = false;
        }
        resetPause();
    }

    // Pauses relative to the trigger time (past or future) closest to now.
    public void addPauseMinutes(int minutes) {
        long triggerTimeToThePast = findTriggerTime(getAlarmCalendar(), TimeAdjustmentDirection.TO_THE_PAST);
        long triggerTimeToTheFuture = findTriggerTime(getAlarmCalendar(), TimeAdjustmentDirection.TO_THE_FUTURE);
        long now = currentTimeMillis();
        long closest = Math.abs(now - triggerTimeToThePast) < Math.abs(now - triggerTimeToTheFuture)
                ? triggerTimeToThePast : triggerTimeToTheFuture;
        long currentTime = currentTimeMillis();
        // If the nearest occurrence is still ahead, the pause simply grows by the given minutes.
        if (closest > currentTime) {
            if (pauseMinutes != 0) {
                Analytics.logEvent("closest_in_the_future_but_with_pause");
            }
            pauseMinutes += minutes;
        } else {
            // Otherwise the whole minutes elapsed since the trigger are added too, so the new
            // trigger lands the given minutes after the current minute. Trigger 07:00, now
            // 07:03:40, pause 0, minutes 5: elapsed 3, pause becomes 8, new trigger 07:08.
            long millisBetweenTriggerAndNow = (currentTime - closest);
            long minutesSinceTrigger = (millisBetweenTriggerAndNow - (millisBetweenTriggerAndNow % DateUtils.MINUTE_IN_MILLIS)) / DateUtils.MINUTE_IN_MILLIS;
            pauseMinutes += minutes + minutesSinceTrigger;
        }
        recalculateTime();
    }

    /**
     * Returns a copy so callers cannot change this alarm's days.
     */
    public boolean[] getEnabledDays() {
        return enabledDays.clone();
    }

    /**
     * Returns 0 when the trigger is today, otherwise the Calendar weekday from 1 to 7.
     */
    public int getDayOfWeek() {
        Calendar alarmCalendar = Calendar.getInstance();
        alarmCalendar.setTimeInMillis(timeInMilis);
        if (isToday()) {
            return 0;
        } else {
            return alarmCalendar.get(Calendar.DAY_OF_WEEK);
        }
    }

    /**
     * Checks run in order: all seven days, five with Sunday and Saturday off, exactly Sunday and
     * Saturday, up to three as short names, otherwise single characters. Monday to Thursday plus
     * Saturday therefore falls through to single characters, and no days yields an empty string.
     */
    public String getDaysDescription(Context context) {
        if (countEnabledDays() == 7) {
            return context.getString(R.string.everyday);
        }
        if (countEnabledDays() == 5) {
            if (!enabledDays[0] && !enabledDays[6]) {
                return context.getString(R.string.workDays);
            }
        }
        if (countEnabledDays() == 2) {
            if (enabledDays[0] && enabledDays[6]) {
                return context.getString(R.string.weekend);
            }
        }
        if (countEnabledDays() <= 3) {
            return buildDaysText(context, TimeToText.DayTextLength.THREE_CHARACTERS);
        }
        return buildDaysText(context, TimeToText.DayTextLength.FIRST_CHARACTER);
    }

    /**
     * A disabled alarm counts as stale once its trigger is over two minutes past, an enabled one
     * only after howOldMinutes; returns whether timeInMilis was recomputed.
     */
    public boolean rescheduleIfStale(int howOldMinutes) {
        boolean rescheduleDisabledAlarm = (!enabled) && timeInMilis <
                (Calendar.getInstance().getTimeInMillis() - (60 * 1000 * 2));
        boolean rescheduleBecauseVeryOld = enabled && timeInMilis <
                (Calendar.getInstance().getTimeInMillis() - (howOldMinutes * 60L * 1000L));
        if (rescheduleBecauseVeryOld) {
            // A failure while logging is recorded and does not stop the reschedule.
            try {
                Analytics.logEvent("very_old_enabled_alarm_rescheduled");
            } catch (Exception e) {
                ErrorLogger.logException(e, true);
            }
        }
        if (rescheduleDisabledAlarm || rescheduleBecauseVeryOld) {
            recalculateTime();
            return true;
        }
        return false;
    }

    /**
     * Empty string when the trigger is today.
     */
    public String getDayNameIfNotToday(Context context) {
        Calendar alarmCalendar = Calendar.getInstance();
        alarmCalendar.setTimeInMillis(timeInMilis);
        if (!isToday()) {
            return AppStartupHelper.getDayName(context, alarmCalendar.get(Calendar.DAY_OF_WEEK));
        }
        return "";
    }

    public int countEnabledDays() {
        int count = 0;
        for (boolean day : enabledDays) {
            if (day) {
                count++;
            }
        }
        return count;
    }

    /**
     * Single-line dump for logs; the weekdays appear as seven 0 or 1 digits, Sunday first.
     */
    public String describe() {
        String text = "";
        for (int i = 0; i <= 6; i++) {
            text = text + (enabledDays[i] ? "1" : "0") + " ";
        }
        return uniqueId + " - " +
                hours + ":" +
                minutes + " (" +
                pauseMinutes + " pause minutes) - " +
                (enabled ? "enabled" : "disabled") + " - " +
                AppStartupHelper.formatTimestamp(timeInMilis) + " - " + text;
    }

    public boolean hasEnabledDays() {
        return countEnabledDays() > 0;
    }

    /**
     * Past triggers also count as soon, since the minute count is then zero or negative; 5 minutes
     * 59 seconds gives 5 and true, 6 minutes gives false.
     */
    public boolean isSoon() {
        long millisUntilAlarm = timeInMilis - Calendar.getInstance().getTimeInMillis();
        return ((int) (millisUntilAlarm / 1000 / 60)) < 6;
    }

    public String getDayLabel(Context context) {
        Calendar alarmCalendar = Calendar.getInstance();
        alarmCalendar.setTimeInMillis(timeInMilis);
        if (isToday()) {
            return context.getString(R.string.today);
        } else {
            return AppStartupHelper.getDayName(context, alarmCalendar.get(Calendar.DAY_OF_WEEK));
        }
    }

    /**
     * Negative when the trigger has already passed.
     */
    public long getSecondsUntil() {
        return (timeInMilis - Calendar.getInstance().getTimeInMillis()) / 1000;
    }

    public boolean isPaused() {
        return pauseMinutes > 0;
    }

    public boolean isNightTime() {
        return (hours < 6 || hours >= 18);
    }

    /**
     * Either direction clears the pause and recomputes the trigger.
     */
    public void toggleEnabled() {
        enabled = !enabled;
        resetPause();
    }

    /**
     * Repeating alarms stay enabled; any pause is cleared in both cases.
     */
    public void deactivateIfNoDays() {
        if (!hasEnabledDays()) {
            enabled = false;
        }
        resetPause();
    }
}
