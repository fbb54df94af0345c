package ar.com.daldatix.simplealarm;

import android.content.ActivityNotFoundException;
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
        // getPackageName supplies the installed application id, so the link needs no hard-coded
        // name.
        String uri = "market://details?id=" + app.getPackageName();
        Intent goToMarket = new Intent(Intent.ACTION_VIEW);
        goToMarket.setData(Uri.parse(uri));
        try
        {
            // ActivityNotFoundException is the only failure caught; it is raised when nothing
            // handles the market link.
            app.startActivity(goToMarket);
        }
        catch (ActivityNotFoundException e)
        {
            // No store app: the same page on the web, as the other apps screen opens it.
            app.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=" + app.getPackageName())));
        }
    }
}
