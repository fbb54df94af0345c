/*
 * Shows a list of other apps. Each app gets a table row with an icon, a localized name, a price or
 * "free" label, and an install button. onCreate builds an empty TableLayout and a loading message,
 * creates an OtherAppsHandler and starts LoadOtherAppsThread. loadApps later parses appList, a
 * newline-separated list of pipe-delimited entries, into rows. It then removes the loading
 * message, sets loaded and starts a DelayedRefreshThread. Rows and install buttons share
 * rowClickListener, and each carries its market details URL as its tag.
 */
package ar.com.daldatix.simplealarm;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Hashtable;
import java.util.Locale;

public class OtherApps extends Activity {

	ViewGroup homeView;
	TableLayout appTable;
	public double screenWidth, screenHeight;
	public float density;
	String appList;
	Handler handler;
	Hashtable<Integer, Bitmap> cache = new Hashtable<>();
	public long lastLoad = 0L;
	boolean isLoading = false, loaded = false;
	TextView loadingView;
	private Tracker tracker;
	private View.OnClickListener rowClickListener = new AppClickListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_apps);
		try {
			tracker = AnalyticsHolder.getTracker(this);
		} catch (Exception e) {
		}

		Display d = this.getWindowManager().getDefaultDisplay();
		screenWidth = d.getWidth();
		screenHeight = d.getHeight();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;

		homeView = findViewById(R.id.homeview);

		// Add app table
		int width = (int) screenWidth;

		appTable = new TableLayout(this.getApplicationContext());
		LinearLayout.LayoutParams tableLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Column 0 holds the fixed-size icon, column 1 the name and price text, which may stretch
		// or shrink, and column 2 the install button, which may stretch.
		appTable.setColumnStretchable(1, true);
		appTable.setColumnShrinkable(1, true);
		appTable.setColumnStretchable(2, true);

		homeView.addView(appTable, tableLayoutParams);
		loadingView = new TextView(this.getApplicationContext());
		loadingView.setText(this.getResources().getString(R.string.loadingApps));
		loadingView.setTextSize(17f);
		loadingView.setTextColor(Color.WHITE);
		loadingView.setIncludeFontPadding(false);
		loadingView.setGravity(Gravity.CENTER_HORIZONTAL);
		loadingView.setTextAppearance(getApplicationContext(), R.style.boldText);
		homeView.addView(loadingView);

		// The loading text is 200 dp wide; the margin below centers it horizontally and drops it
		// 20 dp.
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams((int) (200 * density), LinearLayout.LayoutParams.WRAP_CONTENT);
		// center the 200dp wide loading text
		llp.setMargins((int) ((width / 2) - (200 * density) / 2), (int) (20 * density), 0, 0);
		loadingView.setLayoutParams(llp);

		LinearLayout nativeAdHolder = new LinearLayout(this);
		// The ad container gets a fixed id so it can be found by id after being added to the view
		// tree.
		nativeAdHolder.setId(R.id.nativeAdHolder);
		homeView.addView(nativeAdHolder);

		homeView.setPadding(0, (int) (5 * density), 0, (int) (5 * density));
		handler = new OtherAppsHandler(this);
		LoadOtherAppsThread t = new LoadOtherAppsThread(this);
		t.start();
		if (!SimpleAlarm.isProVersion) {
			SimpleAlarm.attachAdSizer(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (tracker != null) {
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}

	}

	public void backListener(View view) {
		finish();
	}

	public final void loadApps() {
		// appList must be set before this runs. The literal text "null" means nothing to show, so
		// no rows are added, the loading message stays and loaded remains false.
		if (!appList.equals("null")) {
			String[] allApps = appList.split("\n");
			for (int i = 0; i < allApps.length; i++) {
				// each entry contains the package name at 1, English name at 2, Spanish name at 3 and an optional price at 4
				String[] appLine = allApps[i].split("\\|");
				// Lines with fewer than three fields are skipped, as is the entry whose package
				// matches this app's own.
				if (appLine.length > 2) {
					if (!appLine[1].equals(getPackageName())) {
						TableRow row = new TableRow(this.getApplicationContext());

						int padding = (int) getResources().getDimension(R.dimen.textSizeSmall);
						row.setPadding(padding, padding, 0, padding);
						// The row and the install button get the same URL tag, so tapping either
						// goes through the same listener.
						row.setTag("http://market.android.com/details?id=" + appLine[1]);
						row.setGravity(Gravity.CENTER_VERTICAL);
						row.setOnClickListener(rowClickListener);

						TextView label = new TextView(this.getApplicationContext());
						label.setPadding(padding, (int) (0 * density), padding, (int) (0 * density));
						label.setTextColor(Color.WHITE);
						label.setTextSize(getResources().getDimension(R.dimen.textSizeMedium) / density);
						label.setTextAppearance(getApplicationContext(), R.style.boldText);
						SimpleAlarm.logDebug(Locale.getDefault().getLanguage());
						// Spanish locales show the fourth field where the entry has one; otherwise
						// the third.
						if (Locale.getDefault().getLanguage().equals("es") && appLine.length > 3) {
							label.setText(appLine[3]);
						} else {
							label.setText(appLine[2]);
						}
						LinearLayout ll = new LinearLayout(this.getApplicationContext());
						ll.setOrientation(LinearLayout.VERTICAL);
						TextView explanation = new TextView(this.getApplicationContext());
						explanation.setPadding(padding, (int) (0 * density), padding, 0);
						explanation.setTextColor(0xFFAAAAAA);
						explanation.setTextSize(getResources().getDimension(R.dimen.textSizeSmall) / density);
						explanation.setTextAppearance(getApplicationContext(), R.style.boldText);

						SimpleAlarm.logDebug(Locale.getDefault().getLanguage());
						// A missing fifth field or the value "0" shows the free label; any other
						// value is shown as a price, e.g. "1.99" becomes "$ 1.99".
						if (appLine.length < 5 || appLine[4].equals("0")) {
							explanation.setText(R.string.free);
						} else {
							explanation.setText("$ " + appLine[4]);
						}
						// Add icon
						ImageView icon = new ImageView(this.getApplicationContext());
						// The id comes from the line index, so skipped lines leave gaps in the
						// sequence.
						icon.setId(1234000 + i);
						// The icon is a square three times the medium text size.
						int y = (int) (3 * getResources().getDimension(R.dimen.textSizeMedium));
						row.addView(icon, new TableRow.LayoutParams(y, y));
						// anadir en tableview
						ll.addView(label);
						ll.addView(explanation);
						row.addView(ll);

						// Add button
						Button buttonInstall = new Button(this);
						buttonInstall.setText(R.string.install);
						buttonInstall.setBackgroundResource(R.drawable.rounded_button);
						buttonInstall.setTextColor(Color.WHITE);
						buttonInstall.setGravity(Gravity.CENTER);
						buttonInstall.setPadding(0, 0, 0, 0);
						buttonInstall.setTextSize(getResources().getDimension(R.dimen.textSizeSmall) / density);
						buttonInstall.setTag("http://market.android.com/details?id=" + appLine[1]);
						buttonInstall.setOnClickListener(rowClickListener);
						// The install button is 75 dp wide and 2.5 times the small text size tall,
						// with a right margin of 1.3 times that size.
						TableRow.LayoutParams tableRowParams = new TableRow.LayoutParams((int) (75 * density), (int) (2.5f * getResources()
								.getDimension(R.dimen.textSizeSmall)));
						tableRowParams.setMargins(0, 0, (int) (1.3 * getResources().getDimension(R.dimen.textSizeSmall)), 0);
						row.addView(buttonInstall, tableRowParams);
						appTable.addView(row);

						// Add separator
						View separator = new View(this.getApplicationContext());
						// A 1 dp, mostly transparent white line follows each row.
						TableLayout.LayoutParams np = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, (int) (1 * density));
						separator.setBackgroundColor(0x11FFFFFF);
						appTable.addView(separator, np);
					}
				}
			}
			// The loading message is removed only after every line has been processed.
			homeView.removeView(loadingView);
			loaded = true;

			DelayedRefreshThread dt = new DelayedRefreshThread(this);
			dt.start();
		}
	}
}
