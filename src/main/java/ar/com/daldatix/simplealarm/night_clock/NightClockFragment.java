/*
 * Shows the current time and schedules the next redraw, on the clock view itself, for the start of
 * the following minute. onPause removes that pending redraw; onResume draws at once and starts the
 * cycle again.
 */
package ar.com.daldatix.simplealarm.night_clock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import ar.com.daldatix.simplealarm.R;
import ar.com.daldatix.simplealarm.utils.AppStartupHelper;

import java.util.Calendar;

/**
 * The current time, large, in the user's time format, redrawn at each new minute.
 */
public class NightClockFragment extends Fragment {

    private TextView clock;

    private final Runnable tick = new Runnable() {
        public void run() {
            showTime();
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.night_clock, container, false);
        clock = view.findViewById(R.id.nightClockTime);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        showTime();
    }

    @Override
    public void onPause() {
        // No redraws run while the screen is paused.
        clock.removeCallbacks(tick);
        super.onPause();
    }

    private void showTime() {
        final Calendar now = Calendar.getInstance();
        clock.setText(AppStartupHelper.getTimeText(requireContext(), now, AppStartupHelper.getTimeFormat(requireContext())));
        // Removing first keeps at most one tick pending.
        clock.removeCallbacks(tick);
        // Waits for the next full minute: at 10:15:42.300 the delay is 60000 - 42000 - 300 = 17700
        // ms, so the tick lands on 10:16:00.
        clock.postDelayed(tick, 60000L - now.get(Calendar.SECOND) * 1000L - now.get(Calendar.MILLISECOND));
    }
}
