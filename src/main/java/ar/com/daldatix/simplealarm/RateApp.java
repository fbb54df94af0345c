/*
 * Builds a rating screen in code on top of R.layout.rate_app. A bordered panel added to the view
 * with id front holds contentLayout with a yes/no button row, a divider and a back button. Clicks
 * go to separate listener classes that receive this activity and use its package-private fields.
 * showRatePrompt and showFeedbackForm each empty contentLayout and refill it. The feedback form
 * creates opinionInput, emailInput and statusText, which FeedbackSubmitListener reads, so that
 * form must be shown before its send button works. All sizes come from the screen pixels and
 * density read in onCreate.
 */
package ar.com.daldatix.simplealarm;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

public class RateApp extends Activity
{
    /**
     * Click sound used by the listeners; each checks it for null and soundEnabled before starting
     * it and ignores any exception.
     */
    MediaPlayer player;
    /**
     * Screen size in raw pixels, read in onCreate; the layout code there and in showRatePrompt and
     * showFeedbackForm scales widths from it.
     */
    public double screenWidth;
    public double screenHeight;
    public boolean soundEnabled = true;
    /**
     * NoThanksListener sets this just before finishing; onResume clears it each time the screen
     * returns.
     */
    public boolean rateDismissed = false;
    /**
     * Top margin of the bordered panel, applied as raw pixels without density scaling.
     */
    private float topMargin = 20;
    /**
     * True only between onResume and onPause.
     */
    public boolean isResumed = false;
    /**
     * Display density factor: dp values are multiplied by it, and pixel text sizes from resources
     * are divided by it.
     */
    public float density;

    ViewGroup container;
    ViewGroup frontContainer;
    /**
     * Swappable content area: onCreate fills it with the yes/no row, and showRatePrompt and
     * showFeedbackForm empty and refill it.
     */
    LinearLayout contentLayout;
    /**
     * These three stay null until showFeedbackForm creates them; FeedbackSubmitListener reads
     * them.
     */
    EditText opinionInput;
    EditText emailInput;
    TextView statusText;
    private Tracker tracker;
    private FirebaseAnalytics analytics;

    /**
     * The listeners are created during construction, before onCreate attaches them. Each keeps
     * this activity to reach its fields and methods.
     */
    private View.OnClickListener yesListener = new RateAppClickListener(this);
    private View.OnClickListener noListener = new RateAppDismissListener(this);
    private View.OnClickListener sendListener = new FeedbackSubmitListener(this);
    private View.OnClickListener rateListener = new RateStoreListener(this);
    private View.OnClickListener backListener = new NoThanksListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rate_app);
        try
        {
            // A failure here is ignored and leaves tracker null, so onResume skips the screen-view
            // hit.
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

        try
        {
            // Show over the lock screen and keep the screen on
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        catch (Exception e)
        {

        }

        // Raw pixel dimensions of the default display, used for all proportional sizes below.
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        density = displayMetrics.density;

        container = findViewById(R.id.container);
        frontContainer = findViewById(R.id.front);

        // The panel takes 95% of the width and is shifted by 2.5%, leaving equal gaps. At 1080
        // pixels wide it is 1026 wide with 27 pixels on each side.
        int width = (int) (screenWidth * 0.95);
        int leftMargin = (int) (screenWidth * 0.025);
        int topMarginInt = (int) topMargin;

        LinearLayout.LayoutParams linearLayoutParams;

        LinearLayout borderLayout = new LinearLayout(getApplicationContext());
        // This padding is 5 raw pixels, not scaled by density.
        borderLayout.setPadding(5, 5, 5, 5);
        borderLayout.setOrientation(LinearLayout.VERTICAL);
        frontContainer.addView(borderLayout);
        RelativeLayout.LayoutParams borderLayoutParams;
        borderLayoutParams = new RelativeLayout.LayoutParams
                (width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        borderLayoutParams.setMargins(leftMargin, topMarginInt, 0, 0);
        borderLayout.setLayoutParams(borderLayoutParams);

        contentLayout = new LinearLayout(getApplicationContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER);
        // Vertical padding in dp, 7 above and 9 below, converted to pixels by multiplying by
        // density and truncating.
        int padding = (int) (density * 7);
        int paddingBig = (int) (density * 9);
        contentLayout.setPadding(0, padding, 0, paddingBig);
        borderLayout.addView(contentLayout);
        contentLayout.removeAllViews();

        LinearLayout contentTable;

        contentTable = new LinearLayout(getApplicationContext());
        contentTable.setOrientation(LinearLayout.HORIZONTAL);
        contentTable.setGravity(Gravity.CENTER);
        int tablePadding = (int) (density * 12);
        contentTable.setPadding(0, tablePadding, 0, tablePadding);
        // The row wraps its content, so contentLayout's centered gravity can center it.
        setViewWidth(contentTable, RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.addView(contentTable);

        Button yesButton = new Button(getApplicationContext());
        yesButton.setText(getResources().getString(R.string.yes));
        // getDimension returns pixels while setTextSize takes scaled pixels, so dividing by
        // density converts back. A 48-pixel dimension at density 3 becomes 16.
        yesButton.setTextSize(getResources().getDimension(R.dimen.textSizeBig) / density);
        yesButton.setOnClickListener(yesListener);
        yesButton.setTextColor(Color.BLACK);
        yesButton.setIncludeFontPadding(false);
        yesButton.setTextAppearance(getApplicationContext(), R.style.boldText);
        yesButton.setBackgroundResource(android.R.drawable.btn_default);
        // Each answer button is a quarter of the shorter screen side, so rotation does not change
        // it: 1080 by 1920 gives 270 pixels.
        setViewWidth(yesButton, (int) (Math.min(screenWidth / 4, screenHeight / 4)));
        contentTable.addView(yesButton);

        // An empty TextView that only adds 12 dp of horizontal padding, spacing the two buttons
        // apart.
        TextView separator = new TextView(getApplicationContext());
        int paddingH = (int) (density * 12);
        separator.setPadding(paddingH, 0, paddingH, 0);

        contentTable.addView(separator);

        Button noButton = new Button(getApplicationContext());
        noButton.setText(getResources().getString(R.string.no));
        noButton.setTextSize(getResources().getDimension(R.dimen.textSizeBig) / density);
        noButton.setOnClickListener(noListener);
        noButton.setTextColor(Color.BLACK);
        noButton.setIncludeFontPadding(false);
        noButton.setTextAppearance(getApplicationContext(), R.style.boldText);
        noButton.setBackgroundResource(android.R.drawable.btn_default);
        setViewWidth(noButton, (int) (Math.min(screenWidth / 4, screenHeight / 4)));
        contentTable.addView(noButton);

        // A 1-pixel line across the panel in white at 0x99 alpha. TableLayout.LayoutParams extends
        // LinearLayout.LayoutParams, so borderLayout accepts it.
        View dividerLine = new View(getApplicationContext());
        dividerLine.setLayoutParams(new TableLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT, 1));
        dividerLine.setBackgroundColor(0x99FFFFFF);
        borderLayout.addView(dividerLine);

        Button backButton = new Button(getApplicationContext());
        backButton.setText(getResources().getString(R.string.backText));
        backButton.setOnClickListener(backListener);
        backButton.setTextColor(Color.BLACK);
        backButton.setIncludeFontPadding(false);
        backButton.setTextAppearance(getApplicationContext(), R.style.boldText);
        backButton.setBackgroundResource(android.R.drawable.btn_default);
        borderLayout.addView(backButton);
        // The back button is 150 dp wide, capped at 30% of the screen. The start margin is half
        // the panel minus half the button, which centers it. At density 3 and 1080 pixels, the
        // width is min(450, 324) = 324 and the margin is 513 - 162 = 351.
        linearLayoutParams = new LinearLayout.LayoutParams( (int) Math.min(150 * density,
                screenWidth * 0.30f),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        int x =  width/2 - (int) Math.min(75 * density, screenWidth * 0.15f);
        int y = (int) (20 * density);
        // In right-to-left layouts the same offset goes to the right margin, so the button stays
        // centered from that side.
        if (SimpleAlarm.isRtlLayout())
        {
            linearLayoutParams.setMargins(0, y, x, padding);
        }
        else
        {
            linearLayoutParams.setMargins(x,y, 0, padding);
        }

        backButton.setLayoutParams(linearLayoutParams);

        float buttonTextSize =
                (getResources().getDimension(R.dimen.textSizeMedium));
        buttonTextSize /= density;

        backButton.setTextSize(buttonTextSize);

        // Adds 65 dp of bottom padding to the front container.
        frontContainer.setPadding(0, 0, 0, (int) (65 * density));
    }

    @Override
    public void onPause()
    {
        // The flag is cleared before the framework's pause handling runs.
        isResumed = false;
        super.onPause();
    }

    @Override
    public void onResume()
    {
        isResumed = true;
        // Each resume resets the dismissal flag and, when analytics was set up, reports one screen
        // view.
        rateDismissed = false;
        super.onResume();

        if (tracker != null)
        {
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Replaces the content area with an invitation and a rate button wired to RateStoreListener.
     * The button is 40% of the shorter screen side, for example 432 pixels on a 1080 by 1920
     * screen.
     */
    public final void showRatePrompt()
    {
        contentLayout.removeAllViews();

        TextView introText = new TextView(getApplicationContext());
        introText.setText(R.string.greatPleaseRate);
        introText.setTextSize(getResources().getDimension(R.dimen.textSizeBig) / density);
        introText.setGravity(Gravity.CENTER);
        introText.setTextColor(0xFFFFFFDD);
        introText.setTextAppearance(getApplicationContext(), R.style.boldText);
        introText.setPadding(0, 0, 0, (int) (density * 15));
        contentLayout.addView(introText);

        Button rateButton = new Button(getApplicationContext());
        rateButton.setText(getResources().getString(R.string.rateIt));
        rateButton.setTextSize(getResources().getDimension(R.dimen.textSizeBig) / density);
        rateButton.setOnClickListener(rateListener);
        rateButton.setTextColor(Color.BLACK);
        rateButton.setIncludeFontPadding(false);
        rateButton.setTextAppearance(getApplicationContext(), R.style.boldText);
        rateButton.setBackgroundResource(android.R.drawable.btn_default);
        setViewWidth(rateButton, (int) (Math.min(screenWidth / 2.5, screenHeight / 2.5)));
        contentLayout.addView(rateButton);
    }
    /**
     * Replaces the content area with the feedback form and recreates opinionInput, emailInput and
     * statusText, so text typed into an earlier form is discarded each time this runs. All text
     * uses the small size converted from pixels by density.
     */
    public final void showFeedbackForm()
    {
        contentLayout.removeAllViews();
        float textSize = (getResources().getDimension(R.dimen.textSizeSmall));
        textSize /= density;

        TextView tellUsWhyText = new TextView(getApplicationContext());
        tellUsWhyText.setText(R.string.tellUsWhy);
        tellUsWhyText.setTextSize(textSize);
        tellUsWhyText.setGravity(Gravity.CENTER);

        int padding1 = (int) (density * 5);
        tellUsWhyText.setPadding(0, padding1, 0, padding1);
        tellUsWhyText.setTextColor(Color.WHITE);
        tellUsWhyText.setTextAppearance(getApplicationContext(), R.style.boldText);
        contentLayout.addView(tellUsWhyText);

        opinionInput = new EditText(getApplicationContext());
        opinionInput.setGravity(Gravity.TOP);
        opinionInput.setTextSize(textSize);
        opinionInput.setTextColor(Color.WHITE);
        // Opinion box two lines high, with text starting at the top.
        opinionInput.setLines(2);
        contentLayout.addView(opinionInput);

        TextView emailText = new TextView(getApplicationContext());
        emailText.setText(R.string.yourEmailOptional);
        emailText.setTextSize(textSize);
        emailText.setGravity(Gravity.CENTER);
        emailText.setTextColor(Color.WHITE);
        emailText.setTextAppearance(getApplicationContext(), R.style.boldText);
        int padding = (int) (density * 10);
        int smallPadding = (int) (density * 5);
        emailText.setPadding(0, padding, 0, smallPadding);
        contentLayout.addView(emailText);

        emailInput = new EditText(getApplicationContext());
        emailInput.setTextSize(textSize);
        emailInput.setTextColor(Color.WHITE);
        contentLayout.addView(emailInput);

        // An empty spacer view that adds 1 dp above the send button.
        TextView sendText = new TextView(getApplicationContext());
        int tinyPadding = (int) (density * 1);
        sendText.setPadding(0, tinyPadding, 0, 0);
        contentLayout.addView(sendText);

        Button sendButton = new Button(getApplicationContext());
        sendButton.setText(getResources().getString(R.string.send));
        sendButton.setTextSize(textSize);
        sendButton.setOnClickListener(sendListener);
        sendButton.setTextColor(Color.BLACK);
        sendButton.setIncludeFontPadding(false);
        sendButton.setTextAppearance(getApplicationContext(), R.style.boldText);
        sendButton.setBackgroundResource(android.R.drawable.btn_default);
        setViewWidth(sendButton, (int) (Math.min(screenWidth / 2.5, screenHeight / 2.5)));
        contentLayout.addView(sendButton);

        // Starts empty; FeedbackSubmitListener fills it when no opinion was typed.
        statusText = new TextView(getApplicationContext());

        statusText.setTextSize(textSize);
        statusText.setGravity(Gravity.CENTER);
        int smallPadding2 = (int) (density * 5);
        statusText.setPadding(0, smallPadding2, 0, 0);
        statusText.setTextColor(Color.WHITE);
        contentLayout.addView(statusText);
    }
    /**
     * Replaces the view's layout params with a fixed width and wrap-content height; the width
     * comes from the callers' pixel calculations.
     */
    private static void setViewWidth(final View view, int toWidth)
    {
        RelativeLayout.LayoutParams layoutParams;
        layoutParams =
                new RelativeLayout.LayoutParams(toWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
    }
}
