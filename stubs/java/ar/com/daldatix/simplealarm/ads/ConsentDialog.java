// Stand-in for the app's ad-consent dialog: no consent service is reachable here, so showing it
// only records the request.
package ar.com.daldatix.simplealarm.ads;

import android.app.Activity;
import android.util.Log;

import ar.com.daldatix.simplealarm.iab.IabHelper;

public class ConsentDialog {

    private final boolean forced;
    private static int shownCount = 0;

    public ConsentDialog(boolean forced) {
        this.forced = forced;
    }

    public void show(Activity activity, IabHelper billingHelper) {
        shownCount++;
        Log.d("ConsentDialog", "consent requested by " + activity.getLocalClassName() + " forced=" + forced);
    }

    public static int getShownCount() {
        return shownCount;
    }
}
