/*
 * Fetches the list of other apps for the other-apps screen. A copy kept in shared preferences is
 * reused when it is under a minute old; otherwise the list is downloaded. The text is stored on
 * the screen, then isLoading is set and an empty message is posted so the handler calls loadApps
 * on the UI thread.
 */
package ar.com.daldatix.simplealarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

final class LoadOtherAppsThread extends Thread {

    final OtherApps otherApps;

    LoadOtherAppsThread(OtherApps otherApps) {
        this.otherApps = otherApps;
    }

    public final void run() {

        SharedPreferences prefs = otherApps.getSharedPreferences("ar.com.daldatix.simplealarm", Context.MODE_PRIVATE);
        otherApps.lastLoad = prefs.getLong("otherAppsUpdateTime", 0);
        otherApps.appList = prefs.getString("otherApps", "null");
        // The string "null" marks that nothing was saved. A copy saved 45 s ago is reused, while
        // one saved 61 s ago (61000 > 60000) is fetched again.
        if (otherApps.appList.equals("null") || System.currentTimeMillis() - otherApps.lastLoad > 60000) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL("http://www.developer.example/apps_api/apps.txt")
                        .openConnection();
                String str = "";
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // The lines are read as ISO-8859-1 and rejoined with "\n", the separator the
                    // handler later splits on.
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "ISO-8859-1"));
                    String output;
                    while ((output = br.readLine()) != null) {
                        str += output + "\n";
                    }
                    br.close();
                    SimpleAlarm.logDebug(str);
                    otherApps.appList = str;
                    // Cached for the 60 s that the check above trusts it.
                    prefs.edit().putString("otherApps", str).putLong("otherAppsUpdateTime", System.currentTimeMillis()).apply();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                if (conn != null) conn.disconnect();
            }
        }
        // This runs whether or not the download worked, so on failure the screen still loads with
        // the older list or with "null".
        otherApps.isLoading = true;
        otherApps.handler.sendMessage(new Message());
    }
}
