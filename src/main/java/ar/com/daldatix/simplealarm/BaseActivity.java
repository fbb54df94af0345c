package ar.com.daldatix.simplealarm;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Hands the intent that started the screen to onIntentReceived once the screen is created; later
 * intents arrive through onNewIntent.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public abstract void onIntentReceived(Intent intent);

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // A recreated screen already handled its intent.
        if (savedInstanceState == null) {
            onIntentReceived(getIntent());
        }
    }
}
