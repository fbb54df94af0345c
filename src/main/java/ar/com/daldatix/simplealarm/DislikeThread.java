/*
 * Sends the user's negative feedback to a remote form handler off the UI thread. Debug info is
 * appended to the message, which is then URL-encoded as UTF-8 form fields together with the email
 * and the app name and posted through HttpPoster. Any exception is printed and dropped, so the
 * caller gets no result back.
 */
package ar.com.daldatix.simplealarm;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

final class DislikeThread extends Thread {

    final RateApp rateApp;
    final String message;
    final String email;

    DislikeThread(RateApp rateApp, String message, String email) {
        this.rateApp = rateApp;
        this.message = message;
        this.email = email;
    }

    public final void run() {
        try {
            String urlSendEmail = "http://www.developer.example/apps_api/dislike_email.php";
            String messageEmail = message + SimpleAlarm.buildDebugInfo();
            HttpURLConnection conn = HttpPoster.postMessage(urlSendEmail, "email=" + URLEncoder.encode(email, "UTF-8") +
                "&game=" + URLEncoder.encode(rateApp.getString(R.string.app_name), "UTF-8") +
                "&message=" + URLEncoder.encode(messageEmail, "UTF-8"));
            String str = "";
            // Only an HTTP 200 reply is read, and its body is just logged. Other codes skip the
            // read but still reach disconnect.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));
                String output;
                while ((output = br.readLine()) != null) {
                    str += output + "\n";
                }
                SimpleAlarm.logDebug(str);
            }

            conn.disconnect();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
