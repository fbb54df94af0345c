/*
 * Holds the saved alarms as an array whose null entries are free slots, along with the ids picked
 * for bulk selection. Each change to the array goes through store, which saves the array and then
 * runs the redraw callback. Selection changes only redraw and switch the view's mode. The callback
 * is set after construction, so the load the constructor runs draws nothing.
 */
package ar.com.daldatix.simplealarm.alarm_list;

import android.content.Context;

import ar.com.daldatix.simplealarm.Alarm;
import ar.com.daldatix.simplealarm.SimpleAlarm;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved alarms behind the list: every change is stored, scheduled and shown in the
 * notification, and the list is redrawn.
 */
public class AlarmListPresenter {

    /**
     * Enabled alarms whose time is older than this are moved to their next time when loaded.
     */
    private static final int STALE_MINUTES = 60;

    private final Context context;
    private final AlarmListView view;
    /**
     * Selected alarm ids. Boxing the long ids makes remove and contains compare by value rather
     * than treat the ids as list indexes.
     */
    private final List<Long> checks = new ArrayList<>();
    private Alarm[] alarms;
    private Runnable redraw;

    public AlarmListPresenter(Context context, AlarmListView view) {
        this.context = context;
        this.view = view;
        load();
    }

    public void setRedraw(Runnable redraw) {
        this.redraw = redraw;
    }

    public void load() {
        alarms = SimpleAlarm.loadAlarms(context);
        boolean changed = false;
        for (Alarm alarm : alarms) {
            if (alarm != null && alarm.rescheduleIfStale(STALE_MINUTES)) {
                changed = true;
            }
        }
        // The array is written back only when an alarm was moved; otherwise it is just sorted and
        // redrawn.
        if (changed) {
            store();
        } else {
            SimpleAlarm.sortAlarms(alarms);
            redraw();
        }
    }

    public List<Alarm> getAlarms() {
        final List<Alarm> list = new ArrayList<>();
        for (Alarm alarm : alarms) {
            if (alarm != null) {
                list.add(alarm);
            }
        }
        return list;
    }

    public Alarm findAlarm(long alarmId) {
        return SimpleAlarm.findAlarmById(alarms, alarmId);
    }

    /**
     * Stores the keypad's result: the alarm with editId is updated, otherwise a new one is added.
     */
    public void saveAlarm(int hours, int minutes, boolean[] enabledDays, String message, long editId) {
        // An editId that matches no stored alarm adds a new alarm with no ringtone in a free slot;
        // a matching alarm is edited in place and keeps its ringtone.
        final Alarm alarm = findAlarm(editId);
        if (alarm != null) {
            alarm.update(hours, minutes, message, enabledDays, alarm.ringtoneUri);
        } else {
            SimpleAlarm.addToFreeSlot(alarms, new Alarm(hours, minutes, message, enabledDays, null));
        }
        store();
    }

    public void toggleAlarm(long alarmId) {
        final Alarm alarm = findAlarm(alarmId);
        if (alarm != null) {
            alarm.toggleEnabled();
            store();
        }
    }

    /**
     * Stores and redraws even when no alarm has this id.
     */
    public void deleteAlarm(long alarmId) {
        remove(alarmId);
        store();
    }

    private void remove(long alarmId) {
        // Clears every slot that holds this id rather than stopping at the first, which frees
        // those slots for addToFreeSlot.
        for (int i = 0; i < alarms.length; i++) {
            if (alarms[i] != null && alarms[i].uniqueId == alarmId) {
                alarms[i] = null;
            }
        }
    }

    public boolean isSelected(long alarmId) {
        return checks.contains(alarmId);
    }

    public boolean isSelecting() {
        return !checks.isEmpty();
    }

    /**
     * Long-pressing rows builds the bulk selection; the last row taken out of it ends it.
     */
    public void toggleSelection(long alarmId) {
        // remove returns false when the id was not selected, and then the id is added.
        // Long-pressing alarm 5 twice first selects it, then empties the selection and goes back
        // to NORMAL.
        if (!checks.remove(alarmId)) {
            checks.add(alarmId);
        }
        if (checks.isEmpty()) {
            view.setSelectionMode(SimpleAlarm.SelectionMode.NORMAL);
        } else {
            view.setSelectionMode(SimpleAlarm.SelectionMode.BULK);
            view.onSelectionChanged(checks);
        }
        redraw();
    }

    public void deleteSelected() {
        // All selected slots are cleared first, so the alarms are stored only once.
        for (long alarmId : checks) {
            remove(alarmId);
        }
        checks.clear();
        view.setSelectionMode(SimpleAlarm.SelectionMode.NORMAL);
        store();
    }

    public void cancelSelection() {
        checks.clear();
        view.setSelectionMode(SimpleAlarm.SelectionMode.NORMAL);
        redraw();
    }

    private void store() {
        SimpleAlarm.storeAlarms(context, alarms);
        redraw();
    }

    /**
     * Does nothing until setRedraw has been called.
     */
    private void redraw() {
        if (redraw != null) {
            redraw.run();
        }
    }
}
