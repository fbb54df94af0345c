/*
 * Shows the onboarding layout. Its start button stores "already_open_app_key" as true in the
 * preferences, opens the main screen and finishes itself.
 */
package ar.com.daldatix.simplealarm.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import ar.com.daldatix.simplealarm.R;
import ar.com.daldatix.simplealarm.SimpleAlarm;
import ar.com.daldatix.simplealarm.shared_preferences.SharedPreferencesUtil;

/**
 * The introduction shown on a first launch; its start button opens the main screen.
 */
public class OnboardingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onboarding);
        findViewById(R.id.startButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SharedPreferencesUtil.putBoolean(OnboardingActivity.this, "already_open_app_key", true);
                startActivity(new Intent(OnboardingActivity.this, SimpleAlarm.class));
                // Finishing removes this screen from the back stack, so Back from the main screen
                // does not return to the introduction.
                finish();
            }
        });
    }
}
