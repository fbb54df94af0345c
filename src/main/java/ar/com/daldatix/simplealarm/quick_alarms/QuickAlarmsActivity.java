/*
 * Screen that hosts the quick alarms outside the main screen's tabs; the fragment closes it after
 * adding an alarm.
 */
package ar.com.daldatix.simplealarm.quick_alarms;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The quick alarms screen: its content is QuickAlarmsFragment.
 */
public class QuickAlarmsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment, so adding it again would stack
        // a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new QuickAlarmsFragment()).commit();
        }
    }
}
