/*
 * Logs an analytics event labelled as coming from the pro banner, then opens the pro purchase flow
 * through buyPro.
 */
package ar.com.daldatix.simplealarm;

import android.view.View;

import ar.com.daldatix.simplealarm.tracking.Analytics;

//OnClickListener simple para el banner superior.
final class ProBannerClickListener implements View.OnClickListener {
	final SimpleAlarm activity;

	ProBannerClickListener(SimpleAlarm activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Analytics.logEventWithLabel("PRO Dialog", "Desde PRO banner");
		activity.buyPro();
	}
}
