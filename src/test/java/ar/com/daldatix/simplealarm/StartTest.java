/*
 * Launches the main activity under Robolectric and checks its view description: "My alarms" first,
 * the Settings and New alarm entries, the empty-list hint, and a hidden quick button.
 */
package ar.com.daldatix.simplealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensMainScreenWithItsBarAndAnEmptyList() {
        final SimpleAlarm activity = Screens.launch().get();
        final List<String> screen = Screens.describe(activity.getWindow().getDecorView());
        assertEquals("My alarms", screen.get(0));
        // The list itself is the failure message, so a miss prints every entry found.
        assertTrue(screen.toString(), screen.contains("(Settings)"));
        assertTrue(screen.contains("(New alarm)"));
        assertTrue(screen.contains("No alarms yet. Tap New to add one."));
        assertEquals(View.GONE, activity.findViewById(R.id.quickButton).getVisibility());
    }
}
