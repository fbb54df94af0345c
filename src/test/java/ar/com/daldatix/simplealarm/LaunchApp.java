package ar.com.daldatix.simplealarm;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its launcher does and prints what the main screen shows. Surefire does not
 * run it by default: see the README for its command.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void start() {
        final Activity activity = Screens.launch().get();
        System.out.println("=== " + activity.getClass().getSimpleName());
        for (String line : Screens.describe(activity.getWindow().getDecorView())) {
            System.out.println(line);
        }
    }
}
