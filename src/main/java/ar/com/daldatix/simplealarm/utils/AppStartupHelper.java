/*
 * Static helpers for labels and time text. setup copies the locale's AM/PM markers, the ten digit
 * strings and the stored PRO flag into SimpleAlarm's static fields; those fields hold these values
 * only after it has run. The other methods turn day numbers and times into text using the locale,
 * the resources and the stored time format.
 */
package ar.com.daldatix.simplealarm.utils;

import android.app.Activity;
import android.content.Context;

import ar.com.daldatix.simplealarm.R;
import ar.com.daldatix.simplealarm.SimpleAlarm;
import ar.com.daldatix.simplealarm.shared_preferences.SharedPreferencesUtil;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AppStartupHelper {

    private static final int[] DIGITS = {R.string.number0, R.string.number1, R.string.number2, R.string.number3,
            R.string.number4, R.string.number5, R.string.number6, R.string.number7, R.string.number8, R.string.number9};

    private static final int[] SHORT_DAYS = {R.string.sundayShort, R.string.mondayShort, R.string.tuesdayShort,
            R.string.wednesdayShort, R.string.thursdayShort, R.string.fridayShort, R.string.saturdayShort};

    /**
     * Fills the labels the keypad and the other screens share from the locale and the resources,
     * and mirrors the stored PRO status.
     */
    public static void setup(Activity activity) {
        final String[] amPm = DateFormatSymbols.getInstance(Locale.getDefault()).getAmPmStrings();
        // DateFormatSymbols gives the AM marker at index 0 and PM at index 1.
        SimpleAlarm.amLabel = amPm[0];
        SimpleAlarm.pmLabel = amPm[1];
        for (int i = 0; i < DIGITS.length; i++) {
            // digitLabels needs at least ten slots, one per DIGITS entry.
            SimpleAlarm.digitLabels[i] = activity.getString(DIGITS[i]);
        }
        SimpleAlarm.isProVersion = SharedPreferencesUtil.getBoolean(activity, "isProVersion", false);
    }

    /**
     * calendarDay is Calendar.SUNDAY (1) .. Calendar.SATURDAY (7).
     */
    public static String getShortDayName(Context context, int calendarDay) {
        // Shifts the 1-based Calendar day to a 0-based index: Calendar.MONDAY (2) reads
        // SHORT_DAYS[1].
        return context.getString(SHORT_DAYS[calendarDay - 1]);
    }

    public static String getDayName(Context context, int calendarDay) {
        // getWeekdays is indexed by the Calendar constants themselves, so no shift is needed here.
        return DateFormatSymbols.getInstance(Locale.getDefault()).getWeekdays()[calendarDay];
    }

    /**
     * The time format the settings screen stores as an int in the named file: 0 is 12-hour.
     */
    public static TimeToText.TimeStringSetting getTimeFormat(Context context) {
        // A missing key reads as 0 and gives the 12-hour format; any non-zero value gives 24-hour.
        final boolean is12Hour = context.getSharedPreferences("ar.com.daldatix.simplealarm", Context.MODE_PRIVATE)
                .getInt("timeFormat", 0) == 0;
        return is12Hour ? TimeToText.TimeStringSetting.HOURS_12_AM_PM : TimeToText.TimeStringSetting.HOURS_24;
    }

    public static String getTimeText(Context context, Calendar calendar, TimeToText.TimeStringSetting setting) {
        // Built on each call from the setting's pattern: 14:05 with HOURS_12_AM_PM gives "2:05 PM"
        // in an English locale.
        return new SimpleDateFormat(setting.getPattern(), Locale.getDefault()).format(calendar.getTime());
    }

    public static String formatTimestamp(long timestamp) {
        // Locale.US keeps the digits and separators fixed whatever the device language.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(timestamp);
    }
}
