/*
 * Text options for times and days; each TimeStringSetting wraps a SimpleDateFormat pattern.
 */
package ar.com.daldatix.simplealarm.utils;

/**
 * How times and day names are written.
 */
public class TimeToText {

    public enum DayTextLength {
        FIRST_CHARACTER, THREE_CHARACTERS
    }

    public enum TimeStringSetting {
        HOURS_24("HH:mm"),
        HOURS_12("h:mm"),
        /**
         * "h" counts 1 to 12 and "a" adds the AM/PM marker; "HH" counts 0 to 23.
         */
        HOURS_12_AM_PM("h:mm a");

        private final String pattern;

        TimeStringSetting(String pattern) {
            this.pattern = pattern;
        }

        public String getPattern() {
            return pattern;
        }
    }
}
