/*
 * Downloads one app's icon in the background for the other-apps screen. It stores the bitmap in
 * the screen's cache under the row index, then posts that index to the screen's handler so the
 * image view is set on the UI thread.
 */
package ar.com.daldatix.simplealarm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;

import java.io.InputStream;
import java.net.URL;

final class AppIconThread extends Thread {

    final OtherApps otherApps;
    final String[] appInfo;
    final int index;

    AppIconThread(OtherApps otherApps, String[] appInfo, int index) {
        this.otherApps = otherApps;
        this.appInfo = appInfo;
        this.index = index;
    }

    public final void run() {
        // Rows with fewer than three "|" fields are skipped, and so is the row naming this app's
        // own package.
        if (appInfo.length > 2 && !appInfo[1].equals(otherApps.getPackageName())) {
            InputStream is;
            Bitmap bmImg = null;
            try {
                URL imageUrl = new URL("http://www.developer.example/apps_api/imagenes/" + appInfo[0]);
                is = imageUrl.openConnection().getInputStream();
                bmImg = BitmapFactory.decodeStream(is);
                is.close();
                // The cache is filled before the message is sent because the handler reads the
                // bitmap back from it by the index carried in m.obj.
                otherApps.cache.put(index, bmImg);
                Message m = new Message();
                m.obj = index;
                otherApps.handler.sendMessage(m);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
