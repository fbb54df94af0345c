/*
 * Shows the about layout, makes links in its text tappable and closes through AboutCloseListener
 * on the back button. Ads are sized only when SimpleAlarm.isProVersion is false. A screen view is
 * sent on every resume, but only if the tracker was obtained.
 */
package ar.com.daldatix.simplealarm;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/** About screen Activity class */
public class AboutSimpleAlarm extends Activity {

	private Tracker tracker;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about);

		// A failure here leaves tracker null, and onResume checks for that before sending.
		try {
			tracker = AnalyticsHolder.getTracker(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		findViewById(R.id.backButton).setOnClickListener(backClickListener);

		((TextView)findViewById(R.id.textAbout)).setMovementMethod(LinkMovementMethod.getInstance());

		if (!SimpleAlarm.isProVersion)
			SimpleAlarm.attachAdSizer(this);
	}

	public View.OnClickListener backClickListener = new AboutCloseListener(this);

	@Override
	public void onResume() {

		super.onResume();

		try {
			if (tracker != null) tracker.send(new HitBuilders.ScreenViewBuilder().build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
