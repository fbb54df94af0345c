package ar.com.daldatix.simplealarm.alarm_list;

import ar.com.daldatix.simplealarm.SimpleAlarm;

import java.util.List;

/**
 * The screen that shows the alarm list: it switches its bar for bulk selection.
 */
public interface AlarmListView {

    void setSelectionMode(SimpleAlarm.SelectionMode selectionMode);

    void onSelectionChanged(List<Long> checks);
}
