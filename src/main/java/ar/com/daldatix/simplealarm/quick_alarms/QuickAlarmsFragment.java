/*
 * Builds its buttons at view creation from two resource arrays paired by index, labels and
 * minutes. A tap adds a one-shot alarm through SimpleAlarm.addAlarm, with the button's label as
 * its message. What happens next depends on the host: the main screen's list is refreshed, and any
 * other activity is finished.
 */
package ar.com.daldatix.simplealarm.quick_alarms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ar.com.daldatix.simplealarm.Alarm;
import ar.com.daldatix.simplealarm.R;
import ar.com.daldatix.simplealarm.SimpleAlarm;

/**
 * A button per pause duration: a tap adds a one-shot alarm that many minutes from now.
 */
public class QuickAlarmsFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.quick_alarms, container, false);
        final LinearLayout list = view.findViewById(R.id.quickAlarmsList);
        final String[] labels = getResources().getStringArray(R.array.pauses);
        // Read by the same index as labels, so this array needs at least as many entries as
        // labels.
        final int[] minutes = getResources().getIntArray(R.array.pauseMinutesValues);
        for (int i = 0; i < labels.length; i++) {
            final Button button = new Button(requireContext());
            button.setText(labels[i]);
            // Copied on each pass so each listener keeps its own duration.
            final int duration = minutes[i];
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View clicked) {
                    addQuickAlarm(duration, ((Button) clicked).getText().toString());
                }
            });
            list.addView(button);
        }
        return view;
    }

    private void addQuickAlarm(int minutes, String message) {
        final FragmentActivity activity = requireActivity();
        // Minutes times 60000L is computed in long: 15 minutes gives now + 900000 ms.
        SimpleAlarm.addAlarm(activity, new Alarm(System.currentTimeMillis() + minutes * 60000L, message));
        // As a tab of the main screen the list is refreshed; as its own screen it closes.
        if (activity instanceof SimpleAlarm) {
            ((SimpleAlarm) activity).refreshAlarmViews();
        } else {
            activity.finish();
        }
    }
}
