package ar.com.daldatix.simplealarm.alarm_patterns;

import android.content.Context;

import ar.com.daldatix.simplealarm.tracking.Logger;

/**
 * Alarm patterns are not read anywhere in the app yet, so loading only marks the step.
 */
public class AlarmPatternLoader {

    public static void load(Context context) {
        Logger.instance.log("alarm patterns: none to load");
    }
}
