package ar.com.daldatix.simplealarm.model;

/**
 * An alarm's stored fields, as Alarm(AlarmData) reads them.
 */
public class AlarmData {
    public long uniqueId;
    public int hours;
    public int minutes;
    public String message;
    public boolean sunday, monday, tuesday, wednesday, thursday, friday, saturday;
    public boolean enabled;
    public String ringtoneUri;
    public long timeInMillis;
    public int pauseMinutes;
}
