/*
 * Posts a debug message together with SimpleAlarm.buildDebugInfo to a web endpoint on a background
 * thread and logs the server's reply. The constructor only stores the message; run does the
 * network work, so the thread must be started rather than run called on the UI thread.
 */
package ar.com.daldatix.simplealarm;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

// Clase para enviar un email de debug en background.
final class DebugEmailThread extends Thread {
	final String message;

	DebugEmailThread(String message) {
		super();
		this.message = message;
	}

	@Override
	public final void run() {
		try {
			SimpleAlarm.logDebug("SENDING DEBUG INFO IN THREAD");
			final String email = "developer@mail.example";
			String app_title = "Simple Alarm";

			String msg = this.message + " \n\n " + SimpleAlarm.buildDebugInfo();

			// Each form field is URL-encoded as UTF-8 so spaces, newlines and ampersands in the
			// message can't break the form body.
			final HttpURLConnection urlConnection = HttpPoster.postMessage("http://apps.example/apps_api/dislike_email.php",
					"email=" + URLEncoder.encode(email, "UTF-8") + "&game=" + URLEncoder.encode(app_title, "UTF-8") + "&message=" + URLEncoder.encode(msg, "UTF-8"));
			String serverResponse = "";
			final int responseCode = urlConnection.getResponseCode();
			SimpleAlarm.logDebug("Response code: " + responseCode);
			// The body is read only on HTTP 200; any other code is just logged. A network failure
			// is printed and ends the thread.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
				String line = "";
				while ((line = reader.readLine()) != null) {
					serverResponse += line + "\n";
				}
				SimpleAlarm.logDebug("response: " + serverResponse);
			}
			urlConnection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
