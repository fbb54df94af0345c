/*
 * Shows and edits the alarm preferences stored in a private SharedPreferences file named after the
 * package. onCreate reads each value and turns pause minutes and volume percentages into spinner
 * positions. It sets the checkboxes before attaching their listeners, then fills the four
 * spinners. Song choice goes through pickSong, which may first ask for storage permission and be
 * called again from onRequestPermissionsResult. Picker results with request code 1 or 2 come back
 * to onActivityResult, which saves the URI under sound_uri and refreshes the label through
 * updateSoundLabel. Every activity result is then offered to billingHelper when it exists.
 */
package ar.com.daldatix.simplealarm;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import ar.com.daldatix.simplealarm.iab.IabHelper;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

public class SimpleAlarmSettings extends Activity
{
    /**
     * Billing helper created in onCreate; it stays null if creation throws, which onActivityResult
     * checks before using it.
     */
    IabHelper billingHelper;
    private Tracker tracker;
    private FirebaseAnalytics analytics;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        try
        {
            tracker = AnalyticsHolder.getTracker(this);
        }
        catch (Exception e)
        {

        }

        try
        {
            analytics = FirebaseAnalytics.getInstance(this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Each button gets a listener object created in a field initializer, so those fields are
        // already set when onCreate runs.
        Button pickSoundButton = findViewById(R.id.pickSoundButton);
        Button pickSongButton = findViewById(R.id.pickSongButton);
        Button useDefaultButton = findViewById(R.id.useDefaultButton);

        pickSoundButton.setOnClickListener(pickSoundListener);
        pickSongButton.setOnClickListener(pickSongListener);
        useDefaultButton.setOnClickListener(useDefaultListener);

        // The same private preferences file that onActivityResult and updateSoundLabel use; every
        // key read below comes from it.
        SharedPreferences sharedPreferences =
                getSharedPreferences("ar.com.daldatix.simplealarm", Context.MODE_PRIVATE);

        // Allowed pause lengths in minutes; the switch maps each one to its position in the pause
        // spinner.
        final int duration1 = 1;
        final int duration3 = 3;
        final int duration5 = 5;
        final int duration10 = 10;
        final int duration15 = 15;
        final int duration30 = 30;
        final int duration60 = 60;

        updateSoundLabel();

        final int defaultPauseTime = 5;
        int pauseTime = sharedPreferences.getInt("pauseMinutes", defaultPauseTime);
        int selectedPauseIndex = 0;
        // Maps minutes to spinner position: 1 to 0, 3 to 1 and so on up to 60 to 6. The default of
        // 5 gives 2, and any unlisted value falls back to 0.
        switch (pauseTime)
        {
            case duration1:
                selectedPauseIndex = 0;
                break;
            case duration3:
                selectedPauseIndex = 1;
                break;
            case duration5:
                selectedPauseIndex = 2;
                break;
            case duration10:
                selectedPauseIndex = 3;
                break;
            case duration15:
                selectedPauseIndex = 4;
                break;
            case duration30:
                selectedPauseIndex = 5;
                break;
            case duration60:
                selectedPauseIndex = 6;
                break;
            default:
                break;
        }

        // Allowed volume percentages; 100 is both the default and the last entry.
        final int defaultVolume = 100;
        final int volume20 = 20;
        final int volume40 = 40;
        final int volume60 = 60;
        final int volume80 = 80;
        final int volume100 = 100;

        int volume = sharedPreferences.getInt("volume", defaultVolume);
        int selectedVolumeIndex = 0;
        // 20 maps to 0 and so on up to 100 to 4, so an unset volume selects position 4 and any
        // other stored value selects 0.
        switch (volume)
        {
            case volume20:
                selectedVolumeIndex = 0;
                break;
            case volume40:
                selectedVolumeIndex = 1;
                break;
            case volume60:
                selectedVolumeIndex = 2;
                break;
            case volume80:
                selectedVolumeIndex = 3;
                break;
            case volume100:
                selectedVolumeIndex = 4;
                break;
            default:
                break;
        }

        // Alarm type and time format are stored as spinner positions and used directly, defaulting
        // to the first entry.
        int alarmType = sharedPreferences.getInt("alarmType", 0);
        int timeFormat = sharedPreferences.getInt("timeFormat", 0);
        // All six switches default to on when no value has been stored.
        boolean fadeIn = sharedPreferences.getBoolean("fadeIn", true);
        boolean overridePhoneVolume =
                sharedPreferences.getBoolean("overridePhoneVolume", true);
        boolean showNotifications =
                sharedPreferences.getBoolean("showNotifications", true);
        boolean keyVibrate = sharedPreferences.getBoolean("keyVibrate", true);

        boolean threeSteps = sharedPreferences.getBoolean("threeSteps", true);
        boolean showPauseButton = sharedPreferences.getBoolean("showPauseButton", true);

        CheckBox fadeInCheckBox = findViewById(R.id.fadeInCheckBox);
        CheckBox overridePhoneVolumeCheckBox =
                findViewById(R.id.overridePhoneVolumeCheckBox);
        CheckBox showNotificationsCheckBox = findViewById(R.id.showNotificationsCheckBox);
        CheckBox keyVibrateCheckBox = findViewById(R.id.keyVibrateCheckBox);
        CheckBox threeStepsCheckBox = findViewById(R.id.threeStepsCheckBox);
        CheckBox showPauseButtonCheckBox = findViewById(R.id.showPauseButtonCheckbox);

        Spinner spinner;
        ArrayAdapter<CharSequence> adapter;

        // Checkboxes get their stored state before the listeners are attached, so these initial
        // calls notify no listener.
        fadeInCheckBox.setChecked(fadeIn);
        overridePhoneVolumeCheckBox.setChecked(overridePhoneVolume);
        showNotificationsCheckBox.setChecked(showNotifications);
        keyVibrateCheckBox.setChecked(keyVibrate);
        threeStepsCheckBox.setChecked(threeSteps);
        showPauseButtonCheckBox.setChecked(showPauseButton);

        fadeInCheckBox.setOnCheckedChangeListener(fadeInListener);
        overridePhoneVolumeCheckBox.setOnCheckedChangeListener(overrideVolumeListener);
        showNotificationsCheckBox.setOnCheckedChangeListener(notificationsListener);
        keyVibrateCheckBox.setOnCheckedChangeListener(vibrateListener);
        threeStepsCheckBox.setOnCheckedChangeListener(threeStepsListener);
        showPauseButtonCheckBox.setOnCheckedChangeListener(pauseButtonListener);

        // One spinner variable and one adapter variable are reused for all four selectors. Each
        // selector gets its entries from a string array, plus its prompt, listener and stored
        // position.
        spinner = findViewById(R.id.pauseSelector);
        adapter = ArrayAdapter.createFromResource(this, R.array.pauses, R.layout.spinner_text);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setPrompt(getString(R.string.pauseDuration));
        spinner.setOnItemSelectedListener(pauseSelectedListener);
        spinner.setAdapter(adapter);
        spinner.setSelection(selectedPauseIndex);

        spinner = findViewById(R.id.volumeSelector);
        adapter = ArrayAdapter.createFromResource(this, R.array.volumes, R.layout.spinner_text);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setPrompt(getString(R.string.volume));
        spinner.setOnItemSelectedListener(volumeSelectedListener);
        spinner.setAdapter(adapter);

        spinner.setSelection(selectedVolumeIndex);

        spinner = findViewById(R.id.alarmTypeSelector);
        adapter = ArrayAdapter.createFromResource(this, R.array.alarmTypes, R.layout.spinner_text);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setPrompt(getString(R.string.alarmType));
        spinner.setOnItemSelectedListener(alarmTypeSelectedListener);
        spinner.setAdapter(adapter);

        spinner.setSelection(alarmType);

        spinner = findViewById(R.id.timeFormatSelector);
        adapter = ArrayAdapter.createFromResource(this, R.array.timeFormats, R.layout.spinner_text);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setPrompt(getString(R.string.timeFormat));
        spinner.setOnItemSelectedListener(timeFormatSelectedListener);
        spinner.setAdapter(adapter);
        spinner.setSelection(timeFormat);

        Button returnButton = findViewById(R.id.backButton);
        returnButton.setOnClickListener(backListener);

        try
        {
            billingHelper = PurchaseManager.createHelper(this, null);
        }
        catch (Exception ex)
        {

        }

        // Ads are sized only when the app is not the pro version.
        if (!SimpleAlarm.isProVersion)
        {
            SimpleAlarm.attachAdSizer(this);
        }
    }

    /**
     * Shows the title of the stored sound. With no sound_uri, read as "none", the label shows the
     * default text. Otherwise the URI is queried for its media title; a failed query, a null
     * cursor or an empty result also falls back to the default text.
     */
    public final void updateSoundLabel()
    {
        SharedPreferences sharedPreferences =
                getSharedPreferences("ar.com.daldatix.simplealarm", Context.MODE_PRIVATE);
        String soundUriStr =
                sharedPreferences.getString("sound_uri", "none");
        Uri soundUri = Uri.parse(soundUriStr);

        TextView currentSoundText = findViewById(R.id.currentSoundValue);

        String text;

        SimpleAlarm.logDebug(soundUri.toString());

        if (!soundUri.toString().equals("none"))
        {
            ContentResolver contentResolver = getContentResolver();
            String[] projection = {MediaStore.Audio.Media.TITLE};
            String title;
            Cursor cursor = null;
            try
            {
                // A query exception is printed and leaves cursor null, which is treated as no
                // result below.
                cursor = contentResolver.query(soundUri, projection, null, null, null);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            if (cursor != null && cursor.moveToFirst())
            {
                title = cursor.getString(0);
            }
            else
            {
                title = getString(R.string.defaultText);
            }
            // The cursor is closed whether or not a row was found.
            if (cursor != null) cursor.close();

            text = title;
        }
        else
        {
            text = getString(R.string.defaultText);
        }

        currentSoundText.setText(text);

    }

    public View.OnClickListener pickSoundListener = new PickSoundListener(this);

    /**
     * Handles the reply to the storage request that pickSong makes with code 60. If the first
     * permission was granted, it calls pickSong again, which now opens the picker. A denial, or an
     * empty result when the request is interrupted, shows a long toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults)
    {
        switch (requestCode)
        {
            case 60:
            {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    pickSong();
                }
                else
                {
                    Toast.makeText(this,
                            getString(R.string.weNeedPermissionToAccessYourSongs),
                            Toast.LENGTH_LONG).show();
                }
            }

        }
    }

    /**
     * Opens the system picker for audio on external storage with request code 2, after checking
     * read access to external storage. Without that permission, it requests it with code 60 on
     * Jelly Bean and later and returns without opening the picker. onRequestPermissionsResult
     * retries once permission is granted.
     */
    public final void pickSong()
    {
        boolean hasPermission = true;
        int hasReadExternalStoragePermission =
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (hasReadExternalStoragePermission != PackageManager.PERMISSION_GRANTED)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                ActivityCompat.requestPermissions(this,
                        new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                        60);
            }
            hasPermission = false;
        }

        if (hasPermission)
        {
            try
            {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 2);
            }
            catch (Exception ex)
            {
                // Reached when no app can handle the pick request, among other failures; a short
                // toast is shown.
                Toast.makeText(this.getApplicationContext(),
                        R.string.cantSelectSound,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The remaining listeners are separate classes holding this activity; these fields are
     * initialized during construction, before onCreate attaches them.
     */
    public View.OnClickListener pickSongListener = new SoundPickClickListener(this);

    public View.OnClickListener useDefaultListener = new SoundNoneClickListener(this);

    public CompoundButton.OnCheckedChangeListener fadeInListener = new FadeInCheckedListener(this);

    public CompoundButton.OnCheckedChangeListener overrideVolumeListener =
            new OverrideVolumeCheckedListener(this);

    public CompoundButton.OnCheckedChangeListener pauseButtonListener =
            new ShowPauseCheckedListener(this);

    public CompoundButton.OnCheckedChangeListener notificationsListener =
            new ShowNotificationsCheckedListener(this);

    public CompoundButton.OnCheckedChangeListener vibrateListener =
            new KeyVibrateCheckedListener(this);

    public CompoundButton.OnCheckedChangeListener threeStepsListener =
            new ThreeStepsCheckedListener(this);

    public AdapterView.OnItemSelectedListener pauseSelectedListener =
            new PauseMinutesSelectedListener(this);

    public AdapterView.OnItemSelectedListener volumeSelectedListener =
            new VolumeSelectedListener(this);

    public AdapterView.OnItemSelectedListener alarmTypeSelectedListener =
            new AlarmTypeSelectedListener(this);

    public AdapterView.OnItemSelectedListener timeFormatSelectedListener =
            new TimeFormatSelectedListener(this);

    public View.OnClickListener backListener = new SettingsCloseClickListener(this);

    /**
     * Public with a View parameter so a layout can name it as a click handler. It starts the
     * purchase of the pro SKU through billingHelper and prints any exception.
     */
    public void buyPro(View view)
    {
        SimpleAlarm.logDebug("EN buyPro()");
        try
        {
            PurchaseManager.launchPurchase(billingHelper, this, PurchaseManager.proVersionSku);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Opens the RateApp screen; like otherApps, it takes a View so it can serve as a layout click
     * handler.
     */
    public void rateApp(View view)
    {
        Intent rateAppDialog = new Intent(getApplicationContext(), RateApp.class);
        startActivity(rateAppDialog);
    }

    public void otherApps(View view)
    {
        Intent otherApps = new Intent(getApplicationContext(), OtherApps.class);
        startActivity(otherApps);
    }

    /**
     * Saves the sound picked in either picker, then passes every result, whatever its code, to the
     * billing helper.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data)
    {
        // 1: ringtone picker, 2: song picker
        if (requestCode == 1
                || requestCode == 2)
        {
            if (resultCode == RESULT_OK)
            {
                Uri mediaUri;

                if (requestCode == 1)
                {
                    // The ringtone picker returns its choice in an intent extra rather than as
                    // data.
                    Bundle extras = data.getExtras();
                    mediaUri = (Uri) extras.get(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                }
                else
                {
                    // The song picker returns the chosen item as the intent's data URI.
                    mediaUri = data.getData();
                }

                SimpleAlarm.logDebug("selected uri is null: " + (mediaUri == null));

                // A null URI leaves the stored sound and the label unchanged.
                if (mediaUri != null)
                {
                    SimpleAlarm.logDebug("selected uri: " + mediaUri);
                    SharedPreferences settings = getSharedPreferences(
                            "ar.com.daldatix.simplealarm", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("sound_uri", mediaUri.toString());
                    // apply writes to disk in the background but updates the in-memory preferences
                    // at once, so updateSoundLabel already reads the new URI.
                    editor.apply();

                    updateSoundLabel();
                }
            }
        }
        try
        {
            // Results of any request code, picker ones included, go to the billing helper first.
            // super runs only when there is no helper or the helper does not claim the result.
            if (billingHelper == null || !billingHelper.handleActivityResult(requestCode, resultCode, data))
            {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    @Override
    public void onResume()
    {
        // Sends one screen-view hit per resume when the tracker was obtained in onCreate.
        super.onResume();
        if (tracker != null)
        {
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }
}
