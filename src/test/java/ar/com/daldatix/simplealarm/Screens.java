package ar.com.daldatix.simplealarm;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;



import ar.com.daldatix.simplealarm.shared_preferences.FreshPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: start the app as its launcher does, let its background start-up finish, and read
 * what a screen shows.
 */
public final class Screens {

    /**
     * Resolves the manifest's launcher intent and drives that activity to resumed.
     */
    public static ActivityController<SimpleAlarm> launch() {
        final Context context = RuntimeEnvironment.getApplication();
        final Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        final ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        try {
            @SuppressWarnings("unchecked")
            final Class<SimpleAlarm> launcher = (Class<SimpleAlarm>) Class.forName(info.activityInfo.name);
            return start(launcher, intent.setClassName(context, info.activityInfo.name));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static ActivityController<SimpleAlarm> start(Class<SimpleAlarm> screen, Intent intent) {
        FreshPreferences.forget();
        final ActivityController<SimpleAlarm> controller = Robolectric.buildActivity(screen, intent).setup();
        final SimpleAlarm activity = controller.get();
        // BackgroundInitTask ends by setting up billing on the UI thread.
        waitFor(() -> activity.getIabHelper() != null || activity.isFinishing());
        idle();
        return controller;
    }

    /**
     * Robolectric plays no sound: this lets every sound source play, as a device with the codec
     * would.
     */
    public static void playableMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The visible texts of a view tree, one per line: labels, buttons and image buttons (by their
     * description), with a check box's state.
     */
    public static List<String> describe(View view) {
        final List<String> lines = new ArrayList<>();
        describe(view, lines);
        return lines;
    }

    private static void describe(View view, List<String> lines) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof CompoundButton) {
            lines.add("[" + (((CompoundButton) view).isChecked() ? "x" : " ") + "] " + ((TextView) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            lines.add(((TextView) view).getText().toString());
        } else if (view.getContentDescription() != null && view.isClickable()) {
            lines.add("(" + view.getContentDescription() + ")");
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), lines);
            }
        }
    }
}
