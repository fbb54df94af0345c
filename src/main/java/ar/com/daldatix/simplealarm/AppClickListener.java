package ar.com.daldatix.simplealarm;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

// OnClickListener que abre en la tienda la URL guardada en el tag de la vista.
final class AppClickListener implements View.OnClickListener {

    final OtherApps otherApps;

    AppClickListener(OtherApps otherApps) {
        this.otherApps = otherApps;
    }

    public final void onClick(View view) {
        otherApps.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) view.getTag())));
    }
}
