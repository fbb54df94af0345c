/*
 * Collects an alarm time on an on-screen keypad, plus weekday toggles and a message, and returns
 * them to the caller through setResult. onCreate first restores input from a saved Bundle. If
 * there is none, it reads the launching intent's extras and turns 24-hour hours into digits plus
 * AM/PM when timeFormat is 0. It then builds the keypad and day buttons and starts a BlinkThread
 * that posts to a BlinkHandler. Digit presses reach addNumber, which fills the four-slot numbers
 * array and advances currentNumber. saveAlarm rebuilds 24-hour hours from those digits and returns
 * a result only once all four are set.
 */
package ar.com.daldatix.simplealarm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * This Activity is used for creating and editing alarms.
 */
public class NewAlarmActivity extends Activity {

	// booleans
	private boolean restored = false; // Was the state (user inputs) recovered

	// Integers
	public float density; // Device pixel density
	/**
	 * Digits of HH:MM in order: index 0 is tens of hours, 1 units of hours, 2 tens of minutes, 3
	 * units of minutes; only indexes below currentNumber hold entered values.
	 */
	public int[] numbers = new int[4]; // Array to hold keypad user inputs
	/**
	 * Ranges 0 to 4; 4 means the time is complete, which is what saveAlarm requires, and the next
	 * digit typed restarts entry from position 0.
	 */
	public int currentNumber = 0; // Current position in the numbers array
	/**
	 * Start at 1 and are overwritten in onCreate with the real screen size before buildKeypad uses
	 * them to size buttons.
	 */
	public int displayWidth = 1, displayHeight = 1; // device screen dimensions
	private long editId = -1; // if editing an alarm, the alarm id
	/**
	 * Read from the "timeFormat" preference in onCreate, defaulting to 0; it changes digit
	 * validation, AM/PM handling and the AM/PM button.
	 */
	int timeFormat; // 0 for 12 hour, 1 for 24 hour time format

	// Others
	Button amPmButton;
	TextView displayView;
	RelativeLayout buttonsContainer;
	BlinkHandler blinkHandler;
	BlinkThread blinkThread;
	Typeface typeface, labelTypeface;
	Vibrator vibrator;
	String placeholder = "_"; // place-holder character
	String currentAmPm = "AM"; // AM or PM
	/**
	 * One flag per day, index 0 Sunday through 6 Saturday, matching the column - 1 tags given to
	 * the day buttons.
	 */
	boolean[] enabledDays = { false, false, false, false, false, false, false };
	private Tracker tracker;
	private FirebaseAnalytics firebaseAnalytics;

	// Listeners
	private View.OnKeyListener keyListener = new EnterKeyListener(this);
	private TextWatcher textWatcher = new EnterNewlineWatcher(this);
	private View.OnClickListener digitClickListener = new DigitClickListener(this), dayClickListener = new ToggleColorListener(this), decrementClickListener = new DecrementClickListener(
			this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("ON CREATE. Alarm data loaded: " + restored);
		// Vibrator for click feedback
		vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
		// The layout must be set before any findViewById call below, or those lookups return no
		// views.
		setContentView(R.layout.newalarm);
		// Analytics setup failures are ignored so the screen still opens; tracker then stays null,
		// which onResume checks.
		try {
			tracker = AnalyticsHolder.getTracker(this);
		} catch (Exception e) {
		}
		try {
			firebaseAnalytics = FirebaseAnalytics.getInstance(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		displayView = findViewById(R.id.displayAlarm);
		Button saveAlarmButton = findViewById(R.id.saveAlarmButton);
		Button cancelAlarmButton = findViewById(R.id.cancelAlarmButton);
		amPmButton = findViewById(R.id.amPmButton);
		saveAlarmButton.setTypeface(typeface);
		cancelAlarmButton.setTypeface(typeface);

		// density converts dp sizes to pixels in the keypad and day button layout math.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		Display d = getWindowManager().getDefaultDisplay();
		displayWidth = d.getWidth();
		displayHeight = d.getHeight();
		SharedPreferences prefs = getSharedPreferences("ar.com.daldatix.simplealarm", Context.MODE_PRIVATE);
		timeFormat = prefs.getInt("timeFormat", 0);
		EditText alarmMessage = findViewById(R.id.editTextField);
		alarmMessage.setOnKeyListener(keyListener);
		alarmMessage.addTextChangedListener(textWatcher);
		// Saved state takes priority: setting restored makes the extras block below skip, so edits
		// in progress survive recreation instead of being reset to the alarm passed in.
		if (savedInstanceState != null) {
			System.out.println("LOADING FROM SAVED INSTANCE STATE");
			enabledDays = savedInstanceState.getBooleanArray("enabledDays");
			numbers = savedInstanceState.getIntArray("numbers");
			currentNumber = savedInstanceState.getInt("currentNumber");
			currentAmPm = savedInstanceState.getString("currentAmPm");
			editId = savedInstanceState.getLong("editId");
			alarmMessage.setText(savedInstanceState.getString("alarmMessage"));
			restored = true;
		}
		Bundle extras = getIntent().getExtras();
		if (extras != null && !restored) {
			alarmMessage = findViewById(R.id.editTextField);
			alarmMessage.setText(extras.getString("message"));
			enabledDays = extras.getBooleanArray("enabledDays");
			// A caller that sends no day array gets all seven days off instead of a null array
			// that addDayButton would index.
			if (enabledDays == null) {
				enabledDays = new boolean[] { false, false, false, false, false, false, false };
			}
			int hours = extras.getInt("hours");
			int minutes = extras.getInt("minutes");
			// 12-hour conversion examples: hours 0 becomes 12 AM, 15 becomes 3 PM, 12 stays 12 but
			// becomes PM, and 1 to 11 stay AM; in 24-hour format hours pass through unchanged.
			if (timeFormat == 0) {
				if (hours == 0) {
					hours = 12;
				} else if (hours > 12) {
					currentAmPm = "PM";
					hours -= 12;
				} else if (hours == 12) {
					currentAmPm = "PM";
				}
			}
			editId = extras.getLong("editId");
			// Splits into digits, e.g. 9:05 gives {0, 9, 0, 5}; currentNumber 4 marks the loaded
			// time as complete so it can be saved without retyping.
			numbers[0] = hours / 10;
			numbers[1] = hours - (numbers[0] * 10);
			numbers[2] = minutes / 10;
			numbers[3] = minutes - (numbers[2] * 10);
			currentNumber = 4;
			restored = true;
		}
		updateDisplay();
		// editId stays -1 for a new alarm; a non-negative id comes from the caller when editing
		// and switches the title.
		if (editId >= 0) {
			TextView title = findViewById(R.id.newAlarmTitle);
			title.setText(R.string.editAlarm);
		}
		buildKeypad();
		// In 24-hour mode the AM/PM button is shrunk to zero size, stripped of padding and
		// emptied, so it takes no space in the layout.
		if (timeFormat == 1) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(0, 0);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				lp.addRule(RelativeLayout.ALIGN_PARENT_END);
			}
			lp.setMargins(0, 0, 0, 0);
			amPmButton.setPadding(0, 0, 0, 0);
			amPmButton.setText("");
			amPmButton.setLayoutParams(lp);
		} else {
			amPmButton.setText(currentAmPm.equals("AM") ? SimpleAlarm.amLabel : SimpleAlarm.pmLabel);
		}
		// The thread is interrupted in onDestroy to stop the blink when the screen goes away.
		blinkHandler = new BlinkHandler(this);
		// Create the timer thread.
		blinkThread = new BlinkThread(blinkHandler);
		blinkThread.start();
		if (!SimpleAlarm.isProVersion) {
			SimpleAlarm.attachAdSizer(this);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The keys written here must match the ones read back in onCreate.
		savedInstanceState.putBooleanArray("enabledDays", enabledDays);
		savedInstanceState.putIntArray("numbers", numbers);
		savedInstanceState.putInt("currentNumber", currentNumber);
		savedInstanceState.putString("currentAmPm", currentAmPm);
		savedInstanceState.putLong("editId", editId);
		savedInstanceState.putString("alarmMessage", ((EditText) findViewById(R.id.editTextField)).getText().toString());
	}

	/**
	 * Moves focus to focus_view so the message field loses focus, then hides the soft keyboard
	 * using that view's window token; any failure is printed and otherwise ignored.
	 */
	public final void hideKeyboard() {
		try {
			findViewById(R.id.focus_view).requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(findViewById(R.id.focus_view).getWindowToken(), 0);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Error feedback: a short toast near the bottom plus a 50 ms vibration, used for rejected
	 * digits and incomplete times.
	 */
	private void showToast(String text) {
		Toast t = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
		t.setGravity(Gravity.BOTTOM, 0, 25);
		t.show();
		vibrate(50);
	}

	/**
	 * Updates the screen TextView with the current input numbers and place holders.
	 */
	public final void updateDisplay() {
		String display = new StringBuilder().append(digitAt(0)).append(digitAt(1)).append(":").append(digitAt(2)).append(digitAt(3)).toString();
		displayView.setText(display);
	}

	/**
	 * Returns the digit at position i or a placeholder character in the input
	 * string
	 */
	private String digitAt(int i) {
		// Entered positions show the localized label from SimpleAlarm.digitLabels indexed by the
		// digit value; positions not yet entered show a placeholder. Example: numbers starting {1,
		// 0} with currentNumber 2 displays "10:__".
		return ((currentNumber > i) ? SimpleAlarm.digitLabels[numbers[i]] : (currentNumber == i ? placeholder : "_"));
	}

	/**
	 * Adds a keypad digit to the time being entered, rejecting digits that would
	 * make an invalid time. Starts over once all four digits are set.
	 */
	void addNumber(int number) {
		vibrate(40);
		// A digit typed after a complete time starts a new entry and is applied again as the first
		// digit. Example: typing 7 over "10:30" leaves "07:__".
		if (currentNumber >= 4) {
			currentNumber = 0;
			addNumber(number);
			return;
		}
		if (currentNumber == 0) {
			// In 24-hour mode a first digit of 0 to 2 is an hours tens digit; 3 to 9 can only be a
			// single-digit hour, so a leading 0 is stored and entry jumps two positions. The
			// 12-hour branch uses 1 as the limit.
			if (timeFormat == 1) {
				if (number <= 2) {
					numbers[currentNumber] = number;
				} else {
					// a single digit hour gets a leading zero
					numbers[currentNumber] = 0;
					currentNumber++;
					numbers[currentNumber] = number;
				}
			} else if (number <= 1) {
				numbers[currentNumber] = number;
			} else {
				numbers[currentNumber] = 0;
				currentNumber++;
				numbers[currentNumber] = number;
			}
			currentNumber++;
		} else if (currentNumber == 1) {
			if (timeFormat == 1) {
				// numbers[0] can only be 0, 1 or 2 here, so this rejects 24 to 29 and allows 20 to
				// 23.
				if (number > 3 && numbers[0] >= 2) {
					showToast(getString(R.string.wrongTimeError));
				} else {
					numbers[currentNumber] = number;
					currentNumber++;
				}
			} else if ((numbers[0] == 0 && number != 0) || (numbers[0] == 1 && number <= 2)) {
				numbers[currentNumber] = number;
				currentNumber++;
			} else {
				showToast(getString(R.string.wrongTimeError));
			}
		} else if (currentNumber == 2) {
			// Minute tens digit must be 0 to 5; the last digit below accepts any value 0 to 9.
			if (number <= 5) {
				numbers[currentNumber] = number;
				currentNumber++;
			} else {
				showToast(getString(R.string.wrongTimeError));
			}
		} else {
			numbers[currentNumber] = number;
			currentNumber++;
		}
	}

	/**
	 * Returns the new alarm data to SimpleAlarm.
	 */
	public void saveAlarm(View view) {
		// Times with fewer than four digits are never returned; the user gets a toast and the
		// screen stays open.
		if (currentNumber >= 4) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			int hours = numbers[0] * 10 + numbers[1];
			// Reverses the onCreate conversion: 3 PM becomes 15, 12 PM stays 12 and 12 AM becomes
			// 0. In 24-hour mode the digits are used as entered.
			if (timeFormat == 0) {
				if (currentAmPm.equals("PM")) {
					if (hours < 12) {
						hours += 12;
					}
				} else {
					if (hours == 12) {
						hours = 0;
					}
				}
			}
			SimpleAlarm.logDebug("hours to save: " + String.valueOf(hours));
			// The result uses keys "newHours" and "newMinutes", which differ from the "hours" and
			// "minutes" keys read from the incoming extras.
			bundle.putInt("newHours", hours);
			bundle.putInt("newMinutes", numbers[2] * 10 + numbers[3]);
			bundle.putBooleanArray("enabledDays", enabledDays);
			bundle.putString("message", ((EditText) findViewById(R.id.editTextField)).getText().toString());
			// editId is still -1 when the screen was opened without one, or with no extras at all.
			bundle.putLong("editId", editId);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			showToast(getString(R.string.invalidTimeError));
		}
	}

	/**
	 * Cancels editing an alarm and goes back to the main activity.
	 */
	public void cancelAlarm(View view) {
		finish();
	}

	/**
	 * Key haptic feedback.
	 */
	public final void vibrate(int ms) {
		// The "keyVibrate" preference is read on every call and defaults to on; vibrator can be
		// null if the service lookup returned nothing.
		SharedPreferences prefs = getSharedPreferences("ar.com.daldatix.simplealarm", Context.MODE_PRIVATE);
		if (vibrator != null && prefs.getBoolean("keyVibrate", true)) {
			vibrator.vibrate(ms);
		}
	}

	/**
	 * Switches the am.pm chooser between AM and PM. Default is AM
	 */
	public void switchAmPm(View v) {
		vibrate(40);
		hideKeyboard();
		// Any value other than "AM" switches to "AM", so the toggle always alternates between the
		// two labels.
		if (currentAmPm.equals("AM")) {
			currentAmPm = "PM";
		} else {
			currentAmPm = "AM";
		}
		amPmButton.setText(currentAmPm.equals("AM") ? SimpleAlarm.amLabel : SimpleAlarm.pmLabel);
	}

	/**
	 * Creates the buttons for the keypad
	 */
	private void buildKeypad() {
		buttonsContainer = findViewById(R.id.buttonsContainer);
		// Lays out 1 to 9 as a 3x3 grid with num = i * 3 + j, e.g. i = 1, j = 2 gives 5 in row 2,
		// column 2; row 4 holds 00, 0 and backspace.
		for (int i = 0; i <= 2; i++) {
			// add 1-9
			for (int j = 1; j <= 3; j++) {
				int num = i * 3 + j;
				addKeypadButton(String.valueOf(num), i + 1, j);
			}
		}
		// add a double 0
		addKeypadButton("00", 4, 1);
		// add a 0
		addKeypadButton("0", 4, 2);
		// add a backspace
		addKeypadButton("del", 4, 3);
		TextView daysLabel = new TextView(getApplicationContext());
		daysLabel.setText(R.string.repeat);
		daysLabel.setTextColor(0xFF999999); // gray
		daysLabel.setTextSize(getResources().getDimension(R.dimen.textSizeMedium) / density);
		daysLabel.setTypeface(labelTypeface);
		daysLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(displayWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);

		int margin;
		// Puts the label under the four keypad rows, each row being 1.1 button heights apart.
		margin = (int) (getResources().getDimension(R.dimen.createAlarmButtonHeight) * 1.1) * 4;
		lp.setMargins(0, margin, 0, 0);
		buttonsContainer.addView(daysLabel, lp);
		// Create the seven day buttons, and mark as enabled
		// any days set when editing message
		addDayButton(getString(R.string.sundayShort), 1);
		addDayButton(getString(R.string.mondayShort), 2);
		addDayButton(getString(R.string.tuesdayShort), 3);
		addDayButton(getString(R.string.wednesdayShort), 4);
		addDayButton(getString(R.string.thursdayShort), 5);
		addDayButton(getString(R.string.fridayShort), 6);
		addDayButton(getString(R.string.saturdayShort), 7);
	}

	private Button addKeypadButton(String label, int row, int column) {
		int height = (int) (getResources().getDimension(R.dimen.createAlarmButtonHeight));
		// Screen width minus 14 dp is split into three columns, less a 3 dp gap. Example: 1080 px
		// at density 3 gives (1080 - 42) / 3 = 346, so buttons are 337 px wide and column 2 starts
		// at 6 + 346 = 352 px.
		int buttonWidth = (int) ((displayWidth - 7 * density * 2) / 3) - (int) (3 * density);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(buttonWidth, height);
		int margin_left = (int) (2 * density) + (column - 1) * (int) ((displayWidth - 7 * density * 2) / 3);
		int margin_top = (row - 1) * (int) (getResources().getDimension(R.dimen.createAlarmButtonHeight) * 1.1);
		// In right-to-left layouts the same offset is applied from the right edge, mirroring the
		// grid.
		if (SimpleAlarm.isRtlLayout()) {
			lp.setMargins(0, margin_top, margin_left, 0);
		} else {
			lp.setMargins(margin_left, margin_top, 0, 0);
		}
		Button b = new Button(this);
		if (label.equals("del")) {
			// Backspace icon
			Drawable del = this.getResources().getDrawable(R.drawable.backspace);
			int icsize = (int) (getResources().getDimension(R.dimen.createAlarmButtonHeight) * 0.6);
			del.setBounds(0, (int) ((height - icsize) * 0.4), icsize, (int) ((height - icsize) * 0.4) + icsize);
			b.setCompoundDrawables(null, del, null, null);
			b.setOnClickListener(decrementClickListener);
		} else {
			b.setGravity(Gravity.CENTER);
			b.setIncludeFontPadding(false);
			// Maps each label buildKeypad passes to its localized string resource; every label
			// except "del", which takes the branch above, matches one of these checks.
			int labelValue = -1;
			labelValue = (label.equals("0") ? R.string.number0 : labelValue);
			labelValue = (label.equals("00") ? R.string.number00 : labelValue);
			labelValue = (label.equals("1") ? R.string.number1 : labelValue);
			labelValue = (label.equals("2") ? R.string.number2 : labelValue);
			labelValue = (label.equals("3") ? R.string.number3 : labelValue);
			labelValue = (label.equals("4") ? R.string.number4 : labelValue);
			labelValue = (label.equals("5") ? R.string.number5 : labelValue);
			labelValue = (label.equals("6") ? R.string.number6 : labelValue);
			labelValue = (label.equals("7") ? R.string.number7 : labelValue);
			labelValue = (label.equals("8") ? R.string.number8 : labelValue);
			labelValue = (label.equals("9") ? R.string.number9 : labelValue);

			b.setText(labelValue);
			b.setTextSize(getResources().getDimension(R.dimen.createAlarmButtonTextSize) / density);
			b.setTextAppearance(getApplicationContext(), R.style.boldText);
			b.setOnClickListener(digitClickListener);
			b.setTypeface(typeface);
			b.setTextColor(Color.WHITE);
		}
		b.setBackgroundResource(R.drawable.gray_button_states);
		buttonsContainer.addView(b, lp);
		return (b);
	}

	private Button addDayButton(String label, int column) {
		// Same spacing math as the keypad but across seven columns, giving narrower buttons.
		int buttonWidth = (int) ((displayWidth - 7 * density * 2) / 7) - (int) (3 * density);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(buttonWidth, (int) (getResources().getDimension(R.dimen.createAlarmButtonHeight)));
		int margin_left = (int) (2 * density) + (column - 1) * (int) ((displayWidth - 7 * density * 2) / 7);
		// Places the day row below four keypad rows plus room for the "repeat" label, taken as 1.6
		// times the medium text size.
		int margin_top = (int) (getResources().getDimension(R.dimen.textSizeMedium) * 1.6F) + (int) (getResources().getDimension(R.dimen.createAlarmButtonHeight) * 1.1) * 4;
		if (SimpleAlarm.isRtlLayout()) {
			lp.setMargins(0, margin_top, margin_left, 0);
		} else {
			lp.setMargins(margin_left, margin_top, 0, 0);
		}
		Button b = new Button(this);
		b.setGravity(Gravity.CENTER);
		b.setIncludeFontPadding(false);
		b.setText(label);
		b.setTextSize(getResources().getDimension(R.dimen.createAlarmDaysButtonTextSize) / density);
		b.setTextAppearance(getApplicationContext(), R.style.boldText);
		b.setOnClickListener(dayClickListener);
		// set the proper color depending on if the current alarm triggers on this day or not
		if (enabledDays[column - 1]) {
			b.setTextColor(Color.YELLOW);
		} else {
			b.setTextColor(0xFFBBBBBB); // gray
		}
		b.setBackgroundResource(R.drawable.gray_button_states);
		b.setTypeface(typeface);
		b.setTag(column - 1); // day index, 0 is Sunday
		buttonsContainer.addView(b, lp);
		return (b);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (tracker != null) {
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}

	}

	@Override
	public void onDestroy() {
		// Ends the cursor blink with the screen.
		blinkThread.interrupt();
		super.onDestroy();
	}
}
