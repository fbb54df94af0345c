/*
 * This is the main alarm-list screen, plus static helpers that keep the saved alarms, the next
 * system alarm and a debug report in step. onCreate fills missing settings, reads experiment flags
 * and sets up ads. It then builds either a tabbed ViewPager2 or a single AlarmListFragment, and
 * onResume rebinds the title-bar buttons on every return. Notification and widget intents reach
 * handleIntent, which forwards edits and deletes to the presenter given by setPresenter or to the
 * alarm editor. Alarms live as serialized objects in the private "alarms" file: loadAlarms reads
 * them into 100 slots, and storeAlarms sorts, rewrites and schedules them and refreshes the
 * notification.
 */
package ar.com.daldatix.simplealarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.widget.ViewPager2;

import ar.com.daldatix.simplealarm.ads.AdsManager;
import ar.com.daldatix.simplealarm.ads.ConsentDialog;
import ar.com.daldatix.simplealarm.alarm_list.AlarmListPresenter;
import ar.com.daldatix.simplealarm.alarm_list.AlarmListView;
import ar.com.daldatix.simplealarm.alarm_patterns.AlarmPatternLoader;
import ar.com.daldatix.simplealarm.experimentation.SimpleAlarmExperiment;
import ar.com.daldatix.simplealarm.kill_rescue.KillRescueService;
import ar.com.daldatix.simplealarm.night_clock.NightClockActivity;
import ar.com.daldatix.simplealarm.onboarding.OnboardingActivity;
import ar.com.daldatix.simplealarm.pro.ProVersionManager;
import ar.com.daldatix.simplealarm.quick_alarms.QuickAlarmsActivity;
import ar.com.daldatix.simplealarm.scheduling.TestAlarmScheduler;
import ar.com.daldatix.simplealarm.shared_preferences.SharedPreferencesUtil;
import ar.com.daldatix.simplealarm.tracking.Analytics;
import ar.com.daldatix.simplealarm.tracking.Logger;
import ar.com.daldatix.simplealarm.utils.AppStartupHelper;
import ar.com.daldatix.simplealarm.view_pager.AlarmListFragment;
import ar.com.daldatix.simplealarm.view_pager.MainScreenPagerAdapter;
import ar.com.daldatix.simplealarm.view_pager.MainScreenTab;
import ar.com.daldatix.simplealarm.views.animated.AnimatedImageView;
import ar.com.daldatix.simplealarm.iab.IabHelper;
import ar.com.daldatix.simplealarm.iab.SetupFinishedListener;

import com.google.android.gms.analytics.Tracker;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import experiment.flags.remote.client.ExperimentFlags;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Implements AlarmListView so the presenter can switch the title bar between normal and
 * bulk-selection modes and update the selected count.
 */
public class SimpleAlarm extends BaseActivity implements AlarmListView {

	private ConstraintLayout actionBar;
	/**
	 * Both are read from experiment flags in onCreate. In list mode they decide whether onResume
	 * shows the quick and night-clock buttons, and whether setOptionalButtonsVisibility touches
	 * them.
	 */
	private boolean quickScreenEnabled, nightClockEnabled;
	/**
	 * Set once per onCreate from the USE_TABS flag. viewPager and tabs are only assigned when it
	 * is true, so every use of them checks this flag first.
	 */
	private boolean useTabs;
    List<MainScreenTab> tabs;
	private TabLayout tabLayout;
	private TextView titleView;
	private AnimatedImageView settingsButton;
    private AnimatedImageView newAlarmButton;
    private AnimatedImageView quickButton;
    private AnimatedImageView nightClockButton;
    private AnimatedImageView deleteManyButton;
    private AnimatedImageView mainBackButton;
    private ViewPager2 viewPager;
    /**
     * Counts taps on the title toward 25 in titleOnClick, then starts again from 0.
     */
    private int titleClickCount = 0;

    public enum LogLevel {
		VERBOSE,
		DEBUG,
		INFO,
		WARN,
		ERROR
	}

	/**
	 * We consider selection mode as bulk deletes
	 */
	public enum SelectionMode{
		NORMAL,
		BULK
	}

	/**
	 * Can be null. onActivityResult checks it before offering it a result, and it is passed as-is
	 * to the consent dialog and to purchases.
	 */
	IabHelper billingHelper;

	public IabHelper getIabHelper(){
		return billingHelper;
	}

	/**
	 * Builds the billing setup listener bound to this screen.
	 */
	SetupFinishedListener createIabListener(final Activity activity){
		return new IabSetupListener(this);
	}

	private AlarmListPresenter presenter;

	/**
	 * Set when the instance is built, so main_activity_created measures from construction. onPause
	 * clears it and onResume restarts it.
	 */
	private long startTime = System.currentTimeMillis();

	/**
	 * Each recognised action is handled by its own case-insensitive check, and a null action does
	 * nothing. Any exception is logged rather than thrown, so a malformed intent cannot close the
	 * screen.
	 */
	private synchronized void handleIntent(final Intent intent){
		try {
			LogLevel logLevel = LogLevel.INFO;

			String action = intent.getAction();
			if (action != null){
				// Only records the click; bringing this screen forward is the whole effect.
				if(action.equalsIgnoreCase("alarmList")){
					Analytics.logEventWithLabel("Notification click Alarm list", "Desde notificacion");
				}

				if(action.equalsIgnoreCase("delete")){
					// A missing editId extra gives 0. Without a presenter set through setPresenter
					// the delete is dropped.
					final long alarmaId = intent.getLongExtra("editId", 0);
					if(presenter != null)
						presenter.deleteAlarm(alarmaId);
				}

				// The next-alarm notification's actions.
				if(action.equalsIgnoreCase("edit")){
					// A missing alarm_id gives 0. handleAlarmAction opens the editor only if an
					// alarm with that id is found in the saved file.
					handleAlarmAction(intent.getLongExtra("alarm_id", 0));
				}

				if(action.equalsIgnoreCase("new")){
					// Opens the new-alarm editor with no alarm to edit.
					createAlarm();
				}
			}
		} catch (Exception e) {
			ErrorLogger.logException(e, true);
		}
	}
	
	private void setOptionalButtonsVisibility(final int visibilityValue){
		// In tab mode these buttons are kept GONE by onResume, so they are never shown here. In
		// list mode only buttons whose feature flag is on are changed, so disabled features stay
		// hidden.
		if(useTabs)
			return;

		if(quickScreenEnabled) {
			quickButton.setVisibility(visibilityValue);
		}
		if(nightClockEnabled) {
			nightClockButton.setVisibility(visibilityValue);
		}
	}

    /**
	 * Make the necessary settings that must exists for the application run properly
	 */
	private void initialSettingsSetup(){

		// Runs on every create and resume. Each default is written only when its key is absent, so
		// repeating it never overwrites a value the user chose.
		Trace simpleAlarmInitialUiSettingsTrace = FirebasePerformance.startTrace("SimpleAlarm.initialSettingsSetup");
		
		try{
			// New installs default to overriding the phone volume; any stored value, true or
			// false, is kept.
			final boolean overridePhoneVolume = SharedPreferencesUtil.contains(this, "overridePhoneVolume");
			
			if(!overridePhoneVolume){
				SharedPreferencesUtil.putBoolean(this, "overridePhoneVolume", true);
			}

			// The screens read timeFormat as an int from the named file, where settings stores it:
			// until the user picks one there it follows the device clock, 1 for 24-hour.
			final SharedPreferences screenSettings = getSharedPreferences("ar.com.daldatix.simplealarm", MODE_PRIVATE);
			if(!screenSettings.contains("timeFormat"))
				screenSettings.edit().putInt("timeFormat", DateFormat.is24HourFormat(this) ? 1 : 0).commit();

			// When SharedPreferencesUtil reports no timeFormat key, the same device-based default
			// is also written through it, as the string "1" or "0".
			final boolean hasTimeFormatConfigured = SharedPreferencesUtil.contains(this, "timeFormat");
			if(!hasTimeFormatConfigured){
				final boolean is24HourFormat = DateFormat.is24HourFormat(SimpleAlarm.this);
				if(is24HourFormat)
					SharedPreferencesUtil.putString(this, "timeFormat", "1");
				else
					SharedPreferencesUtil.putString(this, "timeFormat", "0");
			}
		}catch (Throwable e) {
			ErrorLogger.logException(e, true);
		}

		// The pro status is always reset from the stored isProVersion flag, which counts as FREE
		// when absent.
		ProVersionManager.setStatus(this, SharedPreferencesUtil.getBoolean(this, "isProVersion", false) ? ProVersionManager.FreemiumStatus.PRO : ProVersionManager.FreemiumStatus.FREE);

		simpleAlarmInitialUiSettingsTrace.stop();
    }

	@Override
	protected void onPause() {
		// Cleared so the next main_activity_resumed event is timed from the start of that resume
		// rather than from the launch.
		startTime = 0L;
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// In tab mode, back steps one tab left, and only the first tab leaves the screen: from tab
		// 2 it goes to 1, then to 0, then exits.
		if(useTabs && viewPager.getCurrentItem() > 0){
			viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
		} else {
			super.onBackPressed();
		}
	}

	@Override
    public void onCreate(final Bundle savedInstanceState) {
		// Order matters: device facts and the pro handler come first, then onboarding, settings,
		// flags and ads, and only then the layout, whose shape depends on USE_TABS.
		Trace simpleAlarmOnCreateTrace = FirebasePerformance.startTrace("SimpleAlarm.onCreate");
		super.onCreate(savedInstanceState);

		Logger.instance.log(toString() + " : onCreate()");

		// The feedback post and debug report read these facts.
		captureDeviceInfo(this);

		analyticsTracker = AnalyticsHolder.getTracker(this);
		// The handler is static and replaced on each create, so notifyProStatus posts to the most
		// recently created screen.
		proHandler = new WeakAlarmHandler(this);
		// Prepared once here; it asks to confirm a delete and hands a yes to ConfirmListener.
		dialogBuilder = new AlertDialog.Builder(this).setMessage(R.string.confirmDelete)
				.setPositiveButton(R.string.yes, new ConfirmListener(this)).setNegativeButton(R.string.no, null);

		try{
			// Any exception from starting the service is ignored so the screen still opens.
			startService(new Intent(this, KillRescueService.class));
		} catch (Exception e){}

		final int initialHoursToEraseOldUsers = 12;
		// Counts whole hours since install using integer division. For example, 11 h 59 min gives
		// 11, which is under 12 and counts as new; 12 h 0 min gives 12, which does not.
		boolean isNewInstall = (System.currentTimeMillis() - InstallHelper.getInstallTime(this)) / DateUtils.HOUR_IN_MILLIS < initialHoursToEraseOldUsers;
		final boolean isFirstTimeLaunchingApp = !SharedPreferencesUtil.getBoolean(this, "already_open_app_key", false);

		// finish() does not return from onCreate, so the rest of setup still runs on this instance
		// before it closes.
		if(isNewInstall && isFirstTimeLaunchingApp) {
			Analytics.logEvent("exposure_should_show_onboarding");
			if(ExperimentFlags.isEnabled(SimpleAlarmExperiment.SHOW_ONBOARDING_INTRODUCTION)){
				final Intent firstInstallIntent = new Intent(this, OnboardingActivity.class);
				startActivity(firstInstallIntent);
				finish();
			}
		}

		initialSettingsSetup();

		// Read once per create; onResume and setOptionalButtonsVisibility rely on these copies.
		quickScreenEnabled = ExperimentFlags.isEnabled(SimpleAlarmExperiment.QUICK_SCREEN);
		nightClockEnabled = ExperimentFlags.isEnabled(SimpleAlarmExperiment.SHOW_NIGHT_CLOCK);

		Trace simpleAlarmAdsInitializationTrace = FirebasePerformance.startTrace("SimpleAlarm.adsInitialization");

		final long adsInitializationStartTime = System.currentTimeMillis();
		AdsManager.initialize(this);
		Analytics.logEventWithTime("ads_initialization", adsInitializationStartTime);

		simpleAlarmAdsInitializationTrace.stop();

		Trace maybeLogNewUserEventTrace = FirebasePerformance.startTrace("SimpleAlarm.maybeReportNewUserEvent");
		final boolean firstInstalledRecently = InstallHelper.isFirstInstalledRecently(this);
		if(firstInstalledRecently){
			Analytics.logEvent("exposure_first_installed_recently");
		}

		maybeLogNewUserEventTrace.stop();

		Trace simpleAlarmSuperOnCreateTrace = FirebasePerformance.startTrace("SimpleAlarm.super.onCreate");
		simpleAlarmSuperOnCreateTrace.stop();

		Trace simpleAlarmSetContentViewTrace = FirebasePerformance.startTrace("SimpleAlarm.setContentView");
		// The main layout contains both the pager and the fragment container; the flag decides
		// which one is shown.
		useTabs = ExperimentFlags.isEnabled(SimpleAlarmExperiment.USE_TABS);
		setContentView(R.layout.main);

		if(useTabs) {
			viewPager = findViewById(R.id.viewPagerMain);
			viewPager.setVisibility(View.VISIBLE);

			findViewById(R.id.fragment_container_view).setVisibility(View.GONE);

			tabs = MainScreenTab.getTabs();
			MainScreenPagerAdapter pagerAdapter = new MainScreenPagerAdapter(this, tabs);
			viewPager.setAdapter(pagerAdapter);
			viewPager.registerOnPageChangeCallback(new PageChangeListener(this));

			tabLayout = findViewById(R.id.tabLayout);
			tabLayout.setVisibility(View.VISIBLE);
			// attach() builds the tabs from the adapter. The titles are set after it, because
			// getTabAt has no tabs to return before then.
			final TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, viewPager,  new TabConfigurator(this));
			mediator.attach();

			for(int index = 0; index < tabs.size(); index++){
				tabLayout.getTabAt(index).setText(tabs.get(index).getTitle(this));
			}
		} else {
			final FragmentManager fragmentManager = getSupportFragmentManager();
			// After recreation the FragmentManager restores the existing fragment itself, so
			// adding it again would leave two list fragments.
			if(savedInstanceState == null) {
				final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.setReorderingAllowed(true);
				fragmentTransaction.add(R.id.fragment_container_view, AlarmListFragment.class, /* args= */ null, "AlarmListFragment");
				fragmentTransaction.commit();
			}

			// Runs the pending add now, so the fragment is attached before the rest of setup and
			// the first resume.
			fragmentManager.executePendingTransactions();
		}

		final LinearLayout superContainer = findViewById(R.id.superContainer);
		actionBar = findViewById(R.id.actionBar);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	titleView = findViewById(R.id.mainTitle);

    	if(useTabs){
			titleView.setText(R.string.app_name);
		}

		titleView.setLayoutParams(params);
		
		superContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.windowBackgroundNewLayout));
		actionBar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryNew));

		// The theme's actionBarSize is read in pixels, or 0 if the attribute is missing, and
		// truncated to an int as the bar's minimum height.
		int[] attrs = new int[] { android.R.attr.actionBarSize };
		TypedArray ta = getTheme().obtainStyledAttributes(attrs);

		int actionBarHeight = (int) ta.getDimension(0, 0);
		ta.recycle();
		actionBar = findViewById(R.id.actionBar);
		actionBar.setMinHeight(actionBarHeight);

		simpleAlarmSetContentViewTrace.stop();

	   	// The activity is passed in both of its roles, as context and as the list view.
	   	final BackgroundInitTask backgroundInitTask = new BackgroundInitTask(this, this);
	   	backgroundInitTask.start();

	   	AppStartupHelper.setup(this);
		AlarmPatternLoader.load(this);

		// Measured from startTime, which on a fresh launch is the moment this instance was built.
		Analytics.logEventWithTime("main_activity_created", startTime);

		// Touch exploration being on is logged as TalkBack use.
		final AccessibilityManager accessibilityService = (AccessibilityManager)this.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if(accessibilityService.isTouchExplorationEnabled())
        	Analytics.logEvent("talk_back_active");

        // The widget marks its launch intent with this extra so the open can be counted.
        if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("from_widget_icon")){
			Analytics.logEvent("Widget click Open app");
		}

        simpleAlarmOnCreateTrace.stop();
	}

	@Override
	public void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		// Only intents delivered to an instance that already exists come through here; onCreate
		// does not pass getIntent() to handleIntent.
		handleIntent(intent);
	}

	@Override
	protected void onStop() {
		// Leave this tab when the screen is no longer visible
		if(useTabs && tabs.get(viewPager.getCurrentItem()) == MainScreenTab.LEAVE_ON_STOP){
			viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
		}

		Logger.instance.log(toString() + " : onStop()");
		super.onStop();
	}

	@Override
	public void onResume(){
		Trace simpleAlarmOnResumeTrace = FirebasePerformance.startTrace("SimpleAlarm.onResume");
		// Zero means onPause ran, so this resume is timed from now. The first resume after create
		// keeps the construction time.
		if (startTime == 0L) startTime = System.currentTimeMillis();
		super.onResume();
    	
		Logger.instance.log(toString() + " : onResume()");
		
		AppStartupHelper.setup(this);
		// Repeated on every resume: setup is redone, missing settings are filled in, and the pro
		// status is refreshed from storage.
		initialSettingsSetup();

    	// Views are looked up again and listeners reattached on every resume, so these fields
    	// always point at the current layout.
    	settingsButton = findViewById(R.id.settingsButton);
		settingsButton.applyHighlightTint(this, R.color.white_button_highlight_tint);

		newAlarmButton = findViewById(R.id.newAlarmButton);
		quickButton = findViewById(R.id.quickButton);
		nightClockButton = findViewById(R.id.nightClockButton);
		deleteManyButton = findViewById(R.id.deleteManyAlarmButton);
		mainBackButton = findViewById(R.id.mainBack);
		titleView = findViewById(R.id.mainTitle);

		settingsButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(final View view){
				Analytics.logEventWithLabel("Titlebar Click Settings", "Settings button");
				final Intent intent = new Intent(SimpleAlarm.this, SimpleAlarmSettings.class);
				// CLEAR_TOP with SINGLE_TOP brings back a settings screen already in the task
				// instead of stacking a second one.
				intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});

		// Shown only with the feature flag on and outside tab mode; in every other case it is
		// GONE.
		if(quickScreenEnabled && !useTabs) {
			quickButton.setVisibility(View.VISIBLE);
			quickButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View view) {
					Analytics.logEventWithLabel("Titlebar Click Quick", "Quick button");
					startActivity(new Intent(SimpleAlarm.this, QuickAlarmsActivity.class));
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			});
		}   else {
			quickButton.setVisibility(View.GONE);
		}

		if(nightClockEnabled && !useTabs){
			nightClockButton.setVisibility(View.VISIBLE);
			nightClockButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View view) {
					Analytics.logEventWithLabel("Titlebar Click Night Clock", "Night Clock button");
					startActivity(new Intent(SimpleAlarm.this, NightClockActivity.class));
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			});
		}  else {
			nightClockButton.setVisibility(View.GONE);
		}

		newAlarmButton.applyHighlightTint(this, R.color.white_button_highlight_tint);
		newAlarmButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(final View view){
				Analytics.logEventWithLabel("Titlebar Click New alarm", "New alarm button");
				InstallHelper.openNewAlarm(SimpleAlarm.this, null);
			}
		});

		// Resuming ends a pending selection (below): its buttons hide, the title and buttons return.
		deleteManyButton.setVisibility(View.GONE);
		deleteManyButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(final View view){
				if(presenter != null)
					presenter.deleteSelected();
			}
		});

		mainBackButton.setVisibility(View.GONE);
		mainBackButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(final View view){
				if(presenter != null)
					presenter.cancelSelection();
			}
		});
		// A selection left open while the screen was away is dropped, and the presenter returns
		// the bar to normal.
		if(presenter != null && presenter.isSelecting())
			presenter.cancelSelection();

		// The app-start trace is stopped on resume. Its duration from the time_start attribute is
		// logged in coarse buckets with inclusive upper bounds: 500 ms gives "0ms_500ms", 1200 ms
		// gives "1000ms_1500ms", and 2500 ms gives "more_than_2000ms", each appended to the trace
		// name.
		final Trace startupTrace = SimpleAlarmApplication.getStartupTrace();
		if(startupTrace != null){
			startupTrace.stop();

			final String traceStartTime = startupTrace.getAttribute("time_start");
			final String traceName = startupTrace.getAttribute("name");

			if(!TextUtils.isEmpty(traceStartTime) && !TextUtils.isEmpty(traceName)) {
				final long startTimestampMillis = Long.valueOf(traceStartTime);
				final long currentTimeMillis = System.currentTimeMillis();
				final long traceDuration = currentTimeMillis - startTimestampMillis;

				String coarseMillisecondsTimeBucket = traceDuration <= 500L ?
						"0ms_500ms"
						:(traceDuration <= 1000 ? "500ms_1000ms"
						:(traceDuration <= 1500 ? "1000ms_1500ms"
						: (traceDuration <= 2000 ? "1500ms_2000ms" : "more_than_2000ms")));

				Analytics.logEvent(traceName + "_" + coarseMillisecondsTimeBucket);
			}
		}

		// Measured from launch on the first resume, or from the start of this resume after a
		// pause.
		Analytics.logEventWithTime("main_activity_resumed", startTime);
		simpleAlarmOnResumeTrace.stop();
	}

	public static void noOp(){
	}

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Item ids 1 and 2 are the ones onOptionsItemSelected switches on.
        menu.add(0, 1, 0, R.string.menuSettings);
        menu.add(0, 2, 0, R.string.menuExit);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case 2:
                // Exit only finishes this activity.
                finish();
                return true;
            case 1:
                final Intent intent = new Intent(this, SimpleAlarmSettings.class);
                intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                return true;
        }

        // Any other item is left to the default handling.
        return false;
    }

	@Override
	public void onIntentReceived(Intent intent) {
		handleIntent(intent);
	}

	@Override
	public void setSelectionMode(SelectionMode selectionMode) {
		// NORMAL restores the title and buttons. BULK shows only the delete and back buttons, and
		// its title comes from onSelectionChanged.
		if(selectionMode == SelectionMode.NORMAL){
			settingsButton.setVisibility(View.VISIBLE);
			newAlarmButton.setVisibility(View.VISIBLE);
			titleView.setText(getString(R.string.myAlarms));
			deleteManyButton.setVisibility(View.GONE);
			mainBackButton.setVisibility(View.GONE);
			setOptionalButtonsVisibility(View.VISIBLE);
		} else {
			deleteManyButton.setVisibility(View.VISIBLE);
			mainBackButton.setVisibility(View.VISIBLE);
			settingsButton.setVisibility(View.GONE);
			newAlarmButton.setVisibility(View.GONE);
			setOptionalButtonsVisibility(View.GONE);
		}
	}
	
	public void setPresenter(final AlarmListPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void onSelectionChanged(List<Long> checks) {
		// The plural form and the number both come from the list size. For example, three selected
		// ids pick the plural form formatted with 3, and an empty list gives 0.
		final String numberOfAlarmsToDelete = getResources().getQuantityString(R.plurals.numberOfAlarmsToDelete, checks.size(), checks.size());

		titleView.setText(numberOfAlarmsToDelete);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// The keypad's result: a new alarm, or the changes to the one with editId.
		if (requestCode == InstallHelper.NEW_ALARM_REQUEST && resultCode == RESULT_OK && data != null && presenter != null) {
			presenter.saveAlarm(data.getIntExtra("newHours", 0), data.getIntExtra("newMinutes", 0),
					data.getBooleanArrayExtra("enabledDays"), data.getStringExtra("message"), data.getLongExtra("editId", -1));
		}
		try {
			// Every result is then offered to billing; results it does not consume, including the
			// keypad's, reach the default handling.
			if (billingHelper == null || !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			}
		} catch (Exception e) {
			ErrorLogger.logException(e, true);
		}
	}

    @Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The consent dialog is shown on each attach to a window while the flag is on.
		if(ExperimentFlags.isEnabled(SimpleAlarmExperiment.GDPR_CONSENT_REQUEST)) {
			final ConsentDialog consentDialog = new ConsentDialog(false);
			consentDialog.show(this, this.billingHelper);
		}
	}

	// Tapping the title 25 times triggers a test alarm
	public void titleOnClick(final View view) {
		titleClickCount++;
		if(titleClickCount == 25){
			final Alarm testAlarm = new Alarm(System.currentTimeMillis() + 5000, "test");
			// The alarm is built for five seconds ahead, then its timeInMilis is set ten seconds
			// in the past before the callback is scheduled.
			testAlarm.timeInMilis = System.currentTimeMillis() - 10000;
			final TestAlarmCallback callback = new TestAlarmCallback(this, testAlarm);
			TestAlarmScheduler.schedule(this, callback);
			titleClickCount = 0;
		}
	}

	/**
	 * Static, so every instance and the static helpers share these values. The labels and digits
	 * keep these defaults unless set elsewhere.
	 */
	public static boolean isProVersion = false;
	public static String amLabel = "AM";
	public static String pmLabel = "PM";
	public static String[] digitLabels = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
	/**
	 * Stays 1 until captureDeviceInfo reads the display metrics.
	 */
	public static float density = 1f;
	public static int screenShortEdge, screenLongEdge;
	/**
	 * Sent as arg1 in each message posted by notifyProStatus.
	 */
	static final int defaultMessageCode = 1;
	private static String appVersion = "";
	/**
	 * Both stay empty until captureDeviceInfo fills them, and buildDebugInfo prints them as they
	 * are.
	 */
	private static String volumeInfo = "";
	private static WeakAlarmHandler proHandler;
	/**
	 * Set by notifyProStatus before it posts, and read by onProUnlocked to pick the purchase time.
	 */
	private static boolean proJustBought = false;

	long lastEventTime;
	AlertDialog.Builder dialogBuilder;
	Tracker analyticsTracker;
	/**
	 * Each instance builds its own listeners, each holding this screen.
	 */
	public final View.OnClickListener alarmToggleListener = new AlarmTagClickListener(this);
	public final View.OnClickListener alarmEditListener = new AlarmTagActionClickListener(this);
	public final View.OnClickListener alarmDeleteListener = new AlarmSelectClickListener(this);

	public static void logDebug(final String message) {
		Log.d("SimpleAlarm", message);
	}

	public static void attachAdSizer(final Activity activity) {
		AdsManager.attachAdSizer(activity);
	}

	public static boolean isRtlLayout() {
		return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
	}

	/**
	 * A linear scan that skips empty slots and returns the first alarm with the id, or null when
	 * none matches.
	 */
	public static Alarm findAlarmById(final Alarm[] alarms, final long alarmId) {
		for (Alarm alarm : alarms) {
			if (alarm != null && alarm.uniqueId == alarmId) {
				return alarm;
			}
		}
		return null;
	}

	/**
	 * Earlier trigger times first, empty slots last.
	 */
	public static void sortAlarms(final Alarm[] alarms) {
		Arrays.sort(alarms, new AlarmTimeComparator());
	}

	/**
	 * The saved alarms in 100 slots, empty slots after the last one read.
	 */
	public static Alarm[] loadAlarms(final Context context) {
		// Always 100 slots. A missing file leaves them all null. Reading stops at the first
		// exception, whether end of file or a bad object, and the alarms read so far are kept.
		// Objects past the hundredth are not read.
		final Alarm[] alarms = new Alarm[100];
		try (ObjectInputStream ois = new ObjectInputStream(context.openFileInput("alarms"))) {
			for (int i = 0; i < alarms.length; i++) {
				alarms[i] = (Alarm) ois.readObject();
			}
		} catch (Exception e) {
			// The end of the file ends the list.
		}
		return alarms;
	}

	/**
	 * Puts the alarm in the first empty slot; with all 100 taken it is not kept.
	 */
	public static void addToFreeSlot(final Alarm[] alarms, final Alarm alarm) {
		for (int i = 0; i < alarms.length; i++) {
			if (alarms[i] == null) {
				alarms[i] = alarm;
				return;
			}
		}
	}

	/**
	 * Adds the alarm to the saved ones, then stores and schedules them.
	 */
	public static void addAlarm(final Context context, final Alarm alarm) {
		// With every slot taken the alarm is dropped, but the existing alarms are still stored and
		// rescheduled.
		final Alarm[] alarms = loadAlarms(context);
		addToFreeSlot(alarms, alarm);
		storeAlarms(context, alarms);
	}

	/**
	 * Writes the alarms to the "alarms" file and schedules the next enabled one.
	 */
	public static void saveAlarms(final Context context, final Alarm[] alarms) {
		// The file is rewritten whole. Empty slots are skipped, so the file holds only alarms, in
		// array order. A write failure is logged and scheduling still runs.
		try (ObjectOutputStream oos = new ObjectOutputStream(context.openFileOutput("alarms", Context.MODE_PRIVATE))) {
			for (Alarm alarm : alarms) {
				if (alarm != null) {
					oos.writeObject(alarm);
				}
			}
		} catch (Exception e) {
			ErrorLogger.logException(e, true);
		}
		scheduleNextAlarm(context, alarms);
	}

	/**
	 * Sorts, saves and schedules the alarms, and names the next one in the notification.
	 */
	public static void storeAlarms(final Context context, final Alarm[] alarms) {
		// Sorting first makes the file hold the earliest alarms first.
		sortAlarms(alarms);
		saveAlarms(context, alarms);
		final Alarm nextAlarm = nextEnabledAlarm(alarms);
		if (nextAlarm != null) {
			AlarmNotifier.showNotification(context, nextAlarm);
		} else {
			AlarmNotifier.cancelNotification(context);
		}
	}

	static Alarm nextEnabledAlarm(final Alarm[] alarms) {
		// Picks the enabled alarm with the smallest timeInMilis, keeping the earlier slot on a
		// tie, or null if none is enabled. Times already past still count: enabled alarms at 900
		// and 500 with a disabled one at 100 give the one at 500.
		Alarm nextAlarm = null;
		for (Alarm alarm : alarms) {
			if (alarm != null && alarm.enabled && (nextAlarm == null || alarm.timeInMilis < nextAlarm.timeInMilis)) {
				nextAlarm = alarm;
			}
		}
		return nextAlarm;
	}

	/**
	 * One AlarmManager alarm opens AlarmRingingActivity for the next enabled alarm; with none
	 * enabled it is cancelled.
	 */
	public static void scheduleNextAlarm(final Context context, final Alarm[] alarms) {
		final Alarm nextAlarm = nextEnabledAlarm(alarms);
		// Every call builds the same intent with request code 0 and FLAG_UPDATE_CURRENT. Extras
		// are not part of PendingIntent matching, so each call replaces the single pending alarm,
		// and the cancel matches it even without "number".
		final Intent intent = new Intent(context, AlarmRingingActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (nextAlarm != null) {
			intent.putExtra("number", nextAlarm.uniqueId);
		}
		final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (nextAlarm != null) {
			// RTC_WAKEUP uses wall-clock time and wakes the device when the alarm goes off.
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextAlarm.timeInMilis, pendingIntent);
		} else {
			alarmManager.cancel(pendingIntent);
		}
	}

	public static void sendDebugReport(final String message) {
		// Sending runs on its own thread, so callers do not wait for it.
		new DebugEmailThread(message).start();
	}

	/**
	 * Screen, app version and volume facts for buildDebugInfo; the main and ringing screens take
	 * them when they open.
	 */
	public static void captureDeviceInfo(final Activity activity) {
		final DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Using the short and long edges makes the values the same in either orientation: a
		// 1080x2340 or a 2340x1080 reading both give 1080 and 2340.
		screenShortEdge = Math.min(metrics.widthPixels, metrics.heightPixels);
		screenLongEdge = Math.max(metrics.widthPixels, metrics.heightPixels);
		density = metrics.density;
		loadPackageInfo(activity);
		captureVolumeInfo(activity);
	}

	public static void loadPackageInfo(final Context context) {
		try {
			final android.content.pm.PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// Stored as the version name followed by the version code in parentheses.
			appVersion = info.versionName + " (" + info.versionCode + ")";
		} catch (Exception e) {
			ErrorLogger.logException(e, true);
		}
	}

	public static void captureVolumeInfo(final Context context) {
		try {
			final AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// Built as current/max for each stream plus the ringer mode number, such as "music
			// 5/15, alarm 7/7, ringer mode 2".
			volumeInfo = "music " + am.getStreamVolume(AudioManager.STREAM_MUSIC) + "/" + am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
					+ ", alarm " + am.getStreamVolume(AudioManager.STREAM_ALARM) + "/" + am.getStreamMaxVolume(AudioManager.STREAM_ALARM)
					+ ", ringer mode " + am.getRingerMode();
		} catch (Exception e) {
			ErrorLogger.logException(e, true);
		}
	}

	/**
	 * Device, app version, screen and volume facts appended to debug reports and feedback.
	 */
	public static String buildDebugInfo() {
		// Starts with two blank lines so it can be appended directly to a message body.
		return "\n\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL + " (Android " + Build.VERSION.RELEASE + ", SDK " + Build.VERSION.SDK_INT + ")"
				+ "\nApp version: " + appVersion
				+ "\nScreen: " + screenShortEdge + "x" + screenLongEdge + " px, density " + density
				+ "\nVolume: " + volumeInfo;
	}

	/**
	 * Reaches the main screen through WeakAlarmHandler, which calls onProUnlocked.
	 */
	static void notifyProStatus(final boolean justBought) {
		// If no screen has been created yet, no message is sent, but the flag stays set for the
		// next onProUnlocked.
		proJustBought = justBought;
		if (proHandler != null) {
			final Message message = proHandler.obtainMessage();
			message.arg1 = defaultMessageCode;
			proHandler.sendMessage(message);
		}
	}

	void onProUnlocked() {
		// Sets the shared static flag as well as the stored status, marked just bought or bought
		// before from proJustBought.
		isProVersion = true;
		ProVersionManager.setStatus(this, ProVersionManager.FreemiumStatus.PRO,
				proJustBought ? ProVersionManager.PurchaseTime.JUST_BOUGHT : ProVersionManager.PurchaseTime.PREVIOUS_PURCHASE);
	}

	void deleteAlarm(final long alarmId) {
		// Without a presenter the delete is dropped.
		if (presenter != null)
			presenter.deleteAlarm(alarmId);
	}

	void handleAlarmAction(final long alarmId) {
		// Looks the alarm up in the saved file, not in the presenter's list, and does nothing when
		// the id is absent.
		final Alarm alarm = findAlarmById(loadAlarms(this), alarmId);
		if (alarm != null)
			InstallHelper.openNewAlarm(this, alarm);
	}

	void toggleAlarm(final long alarmId) {
		// Without a presenter the toggle is dropped.
		if (presenter != null)
			presenter.toggleAlarm(alarmId);
	}

	public void refreshAlarmViews() {
		// Reloads the list through the presenter, if one has been set.
		if (presenter != null)
			presenter.load();
	}

	void createAlarm() {
		// Opens the keypad with no alarm, the same as the new-alarm button.
		InstallHelper.openNewAlarm(this, null);
	}

	void buyPro() {
		// Starts the pro purchase flow through billingHelper for the pro SKU.
		PurchaseManager.launchPurchase(billingHelper, this, PurchaseManager.proVersionSku);
	}

}
