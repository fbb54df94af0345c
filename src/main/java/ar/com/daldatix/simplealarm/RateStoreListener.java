package ar.com.daldatix.simplealarm;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class RateStoreListener implements View.OnClickListener
{
    final RateApp app;

    RateStoreListener(final RateApp rateApp)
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
        // The market: scheme opens this package's page in the store app.
        String uri = "market://details?id=" + app.getPackageName();
        Intent goToMarket = new Intent(Intent.ACTION_VIEW);
        goToMarket.setData(Uri.parse(uri));
        app.startActivity(goToMarket);
    }
}
