/*
 * Back button of RateApp: plays the click sound when present and enabled, marks the prompt as
 * dismissed through rateDismissed, then finishes the activity.
 */
package ar.com.daldatix.simplealarm;

import android.view.View;

final class NoThanksListener implements View.OnClickListener
{
    final RateApp app;

    NoThanksListener(final RateApp rateApp)
    {
        app = rateApp;
    }

    @Override
    public final void onClick(View view)
    {
        try
        {
            if (app.player != null && app.soundEnabled)
            {
                app.player.start();
            }
        }
        catch (Exception e)
        {

        }
        app.rateDismissed = true;
        app.finish();
    }
}
