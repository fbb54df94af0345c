/*
 * On click, plays the screen's sound if a player exists and sound is on, then shows the rate
 * prompt. A failure to play is ignored, so the prompt still appears.
 */
package ar.com.daldatix.simplealarm;

import android.view.View;

final class RateAppClickListener implements View.OnClickListener {

    final RateApp rateApp;

    RateAppClickListener(RateApp rateApp) {
        this.rateApp = rateApp;
    }

    public final void onClick(View view) {
        try {
            if (rateApp.player != null) {
                if (rateApp.soundEnabled) {
                    rateApp.player.start();
                }
            }
        } catch (Exception ex) {}
        rateApp.showRatePrompt();
    }
}
