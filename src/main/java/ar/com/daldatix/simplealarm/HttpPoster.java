/*
 * Sends a string as the UTF-8 body of an HTTP request and returns the open connection so the
 * caller can read the response. On any failure it prints the exception, disconnects and returns
 * null.
 */
package ar.com.daldatix.simplealarm;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpPoster
{
    public static HttpURLConnection postMessage(String httpUrl, String message)
    {
        HttpURLConnection result = null;
        try
        {
            SimpleAlarm.logDebug("ADENTRO DE SENDMESSAGE");
            URL url = new URL(httpUrl);
            result = (HttpURLConnection) url.openConnection();
            // Enabling output makes HttpURLConnection use POST unless another method is set.
            result.setDoOutput(true);
            result.setDoInput(true);
            OutputStream outputStream = result.getOutputStream();

            BufferedWriter writer =
                    new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            writer.write(message);

            writer.flush();

            writer.close();

            outputStream.close();
            SimpleAlarm.logDebug("FIN DE SEND MESSAGE");

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            if (result != null) result.disconnect();
            result = null;
        }
        // Reading the response and disconnecting are left to the caller.
        return result;
    }
}
