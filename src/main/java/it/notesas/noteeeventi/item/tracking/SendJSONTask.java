package it.notesas.noteeeventi.item.tracking;

import android.os.AsyncTask;
import android.os.Build;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Class to send a JSON string of tracking data to the server, the same statistic server and path
 * SendDataTask posts to.
 * The result is true only on HTTP 200. TrackingRoutine keeps the JSON in the sharedPreferences when
 * it is false, and clears them once a kept JSON has been sent.
 */
public class SendJSONTask extends AsyncTask<String, Void, Boolean> {

    /**
     * TrackingRoutine waits for the result with get() on the UI thread, so the wait is kept short.
     */
    private static final int TIMEOUT = 5000;

    @Override
    protected Boolean doInBackground(String... params) {
        final String TEMP_SERVER_URL = "http://192.168.3.37:3000/";
        final String PARAM = "send_statistic";

        try {
            URL url = new URL(TEMP_SERVER_URL + PARAM);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("User-Agent", "Android " + Build.VERSION.RELEASE);
            conn.setRequestProperty("Content-type", "application/json");

            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(params[0].getBytes("UTF-8"));
            out.flush();
            out.close();

            return conn.getResponseCode() == 200;

        } catch (IOException e) {
            // No connection or no answer: not sent
            e.printStackTrace();
            return false;
        }
    }
}
