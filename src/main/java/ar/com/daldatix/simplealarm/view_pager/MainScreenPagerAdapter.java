/*
 * Maps each pager position to a new fragment for the tab at that position in the list it was
 * given, and reports that list's size as the page count.
 */
package ar.com.daldatix.simplealarm.view_pager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import ar.com.daldatix.simplealarm.night_clock.NightClockFragment;
import ar.com.daldatix.simplealarm.quick_alarms.QuickAlarmsFragment;

import java.util.List;

/**
 * A page per tab; the quick-alarms and night-clock pages are those screens' own content.
 */
public class MainScreenPagerAdapter extends FragmentStateAdapter {

    private final List<MainScreenTab> tabs;

    public MainScreenPagerAdapter(FragmentActivity activity, List<MainScreenTab> tabs) {
        super(activity);
        this.tabs = tabs;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Positions follow the list's order, so the same list must drive the tab titles and the
        // page events.
        switch (tabs.get(position)) {
            case QUICK_ALARMS:
                return new QuickAlarmsFragment();
            case NIGHT_CLOCK:
                return new NightClockFragment();
            // ALARM_LIST and any tab not listed above both get the alarm list.
            default:
                return new AlarmListFragment();
        }
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }
}
