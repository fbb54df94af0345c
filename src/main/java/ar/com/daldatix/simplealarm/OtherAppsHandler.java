/*
 * Runs on the UI thread for the other-apps screen and tells messages apart by obj. An Integer is a
 * row index whose cached icon is set on its view. An empty message starts one icon download per
 * list line when loaded is set, and calls loadApps when isLoading is set; each flag is cleared
 * first so it acts once.
 */
package ar.com.daldatix.simplealarm;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

final class OtherAppsHandler extends Handler {

    final OtherApps otherApps;

    OtherAppsHandler(OtherApps otherApps) {
        this.otherApps = otherApps;
    }

    public final void handleMessage(Message m) {
        if (m.obj != null) {
            int index = (Integer)m.obj;
            ImageView icon = null;
            // Icon views are found by id 1234000 plus the row index, e.g. row 3 uses 1234003.
            int iconId = 1234000 + index;
            try {
                icon = otherApps.findViewById(iconId);
                icon.setImageBitmap(otherApps.cache.get(index));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return;
        }
        if (otherApps.loaded) {
            otherApps.loaded = false;
            if (!otherApps.appList.equals("null")) {
                String lines[] = otherApps.appList.split("\n");
                for (int i=0; i<lines.length; i++) {
                    // The backslashes are needed because split takes a regex, where a bare | means
                    // alternation.
                    final String appInfo[] = lines[i].split("\\|");
                    new AppIconThread(otherApps, appInfo, i).start();
                }
            }
        }
        if (otherApps.isLoading) {
            otherApps.isLoading = false;
            otherApps.loadApps();
        }
    }
}
