/*
 * Logs an analytics event each time the pager selects a page, named from the tab at that position,
 * so NIGHT_CLOCK gives "tab_shown_night_clock".
 */
package ar.com.daldatix.simplealarm;

import androidx.viewpager2.widget.ViewPager2;

import ar.com.daldatix.simplealarm.tracking.Analytics;

// Registra la pestaña que se muestra.
final class PageChangeListener extends ViewPager2.OnPageChangeCallback {

    final SimpleAlarm activity;

    PageChangeListener(SimpleAlarm activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        Analytics.logEvent("tab_shown_" + activity.tabs.get(position).name().toLowerCase());
    }
}
