// Stand-in for the app's ad layer: no ad service is reachable here, so it only records that the
// screen asked for ads and shows none.
package ar.com.daldatix.simplealarm.ads;

import android.app.Activity;
import android.util.Log;

public class AdsManager {

    public static void initialize(Activity activity) {
        Log.d("AdsManager", "ads initialized for " + activity.getLocalClassName());
    }

    public static void attachAdSizer(Activity activity) {
        Log.d("AdsManager", "ad space requested by " + activity.getLocalClassName());
    }
}
