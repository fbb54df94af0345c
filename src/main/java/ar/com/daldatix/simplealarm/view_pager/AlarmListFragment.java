/*
 * Shows the alarm list tab of SimpleAlarm, which it requires as host. It creates an
 * AlarmListPresenter with the activity as its view, registers that presenter with the activity,
 * and rebuilds every row from scratch whenever the presenter redraws. Row buttons carry their
 * alarm id as a tag and use the activity's shared listeners, while long presses and taps drive
 * bulk selection in the presenter. Each resume reloads the saved alarms, which redraws the list.
 */
package ar.com.daldatix.simplealarm.view_pager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import ar.com.daldatix.simplealarm.Alarm;
import ar.com.daldatix.simplealarm.R;
import ar.com.daldatix.simplealarm.SimpleAlarm;
import ar.com.daldatix.simplealarm.alarm_list.AlarmListPresenter;
import ar.com.daldatix.simplealarm.utils.AppStartupHelper;
import ar.com.daldatix.simplealarm.utils.TimeToText;
import ar.com.daldatix.simplealarm.views.AlarmRowSlidingArea;

/**
 * The alarm list: a row per saved alarm, in trigger order.
 */
public class AlarmListFragment extends Fragment {

    private SimpleAlarm activity;
    private AlarmListPresenter presenter;
    private LinearLayout rows;
    private View emptyText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast fails in any other host activity, so this fragment belongs only to the
        // SimpleAlarm screen.
        activity = (SimpleAlarm) requireActivity();
        // The activity serves both as the context and as the AlarmListView that switches bars for
        // selection.
        presenter = new AlarmListPresenter(activity, activity);
        presenter.setRedraw(new Runnable() {
            public void run() {
                render();
            }
        });
        activity.setPresenter(presenter);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.alarm_list, container, false);
        rows = view.findViewById(R.id.alarmRows);
        emptyText = view.findViewById(R.id.emptyText);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered again on each resume so the activity acts on this fragment's presenter.
        activity.setPresenter(presenter);
        // Another screen (ringing, quick alarms, boot) may have changed the saved alarms.
        presenter.load();
    }

    private void render() {
        // Skips redraws that arrive before onCreateView has set up the rows container.
        if (rows == null) {
            return;
        }
        // removeAllViews also detaches the empty-state text, so it is added back first and stays
        // above the rows.
        rows.removeAllViews();
        rows.addView(emptyText);
        emptyText.setVisibility(presenter.getAlarms().isEmpty() ? View.VISIBLE : View.GONE);
        final TimeToText.TimeStringSetting timeFormat = AppStartupHelper.getTimeFormat(activity);
        for (Alarm alarm : presenter.getAlarms()) {
            rows.addView(buildRow(alarm, timeFormat));
        }
    }

    private View buildRow(Alarm alarm, TimeToText.TimeStringSetting timeFormat) {
        final View row = getLayoutInflater().inflate(R.layout.alarm_row, rows, false);
        // Boxed once and shared by every tag and listener of this row.
        final Long alarmId = alarm.uniqueId;
        ((ImageView) row.findViewById(R.id.alarmIcon)).setImageDrawable(
                alarm.getIcon(activity, alarm.enabled ? Alarm.AlarmIconType.COLOR : Alarm.AlarmIconType.WHITE));
        ((TextView) row.findViewById(R.id.alarmTime)).setText(alarm.getTimeText(activity, timeFormat));
        ((TextView) row.findViewById(R.id.alarmDays)).setText(
                alarm.hasEnabledDays() ? alarm.getDaysDescription(activity) : alarm.getDayLabel(activity));
        ((TextView) row.findViewById(R.id.alarmMessage)).setText(alarm.message);

        final CheckBox enabled = row.findViewById(R.id.alarmEnabled);
        enabled.setChecked(alarm.enabled);
        enabled.setTag(alarmId);
        // The tag set here carries the alarm id to the activity's shared listener, which receives
        // only the clicked view.
        enabled.setOnClickListener(activity.alarmToggleListener);

        row.findViewById(R.id.editButton).setTag(alarmId);
        row.findViewById(R.id.editButton).setOnClickListener(activity.alarmEditListener);
        row.findViewById(R.id.deleteButton).setTag(alarmId);
        row.findViewById(R.id.deleteButton).setOnClickListener(activity.alarmDeleteListener);
        row.findViewById(R.id.slidingArrow).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AlarmRowSlidingArea.setSlidingState(row, AlarmRowSlidingArea.Status.OPEN);
            }
        });

        row.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                presenter.toggleSelection(alarmId);
                // Returning true consumes the long press, so the row's click listener does not
                // also fire.
                return true;
            }
        });
        // While rows are being selected, a tap adds or removes the row too.
        row.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Outside selection mode a plain tap does nothing.
                if (presenter.isSelecting()) {
                    presenter.toggleSelection(alarmId);
                }
            }
        });
        // Only selected rows get a colour; rows are rebuilt on each render, so a row that is no
        // longer selected loses it.
        if (presenter.isSelected(alarmId)) {
            row.setBackgroundColor(ContextCompat.getColor(activity, R.color.selectedRow));
        }
        return row;
    }
}
