package ar.com.daldatix.simplealarm.view_pager;

import android.content.Context;

import ar.com.daldatix.simplealarm.R;
import ar.com.daldatix.simplealarm.experimentation.SimpleAlarmExperiment;

import experiment.flags.remote.client.ExperimentFlags;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's tabs when tabs are on.
 */
public enum MainScreenTab {
    ALARM_LIST(R.string.myAlarms),
    QUICK_ALARMS(R.string.quickAlarms),
    NIGHT_CLOCK(R.string.nightClock);

    /**
     * The tab left for the one before it when the screen stops.
     */
    public static final MainScreenTab LEAVE_ON_STOP = NIGHT_CLOCK;

    private final int titleResource;

    MainScreenTab(int titleResource) {
        this.titleResource = titleResource;
    }

    /**
     * The list always; quick alarms and the night clock when their flags are on.
     */
    public static List<MainScreenTab> getTabs() {
        final List<MainScreenTab> tabs = new ArrayList<>();
        tabs.add(ALARM_LIST);
        if (ExperimentFlags.isEnabled(SimpleAlarmExperiment.QUICK_SCREEN)) {
            tabs.add(QUICK_ALARMS);
        }
        if (ExperimentFlags.isEnabled(SimpleAlarmExperiment.SHOW_NIGHT_CLOCK)) {
            tabs.add(NIGHT_CLOCK);
        }
        return tabs;
    }

    public String getTitle(Context context) {
        return context.getString(titleResource);
    }
}
