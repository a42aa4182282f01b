package it.notesas.noteeeventi.item.tracking;

import android.os.AsyncTask;
import android.os.Build;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;

/**
 * Class to send the statistic data to the server.
 */
public class SendDataTask extends AsyncTask<Void, Void, Void> {

    //Array of visited Categories
    private SparseArray<TrackCategory> data;
    /**
     * For each category id, whether it is already known. It is inverted into "new_events" in
     * generateJSON.
     */
    private SparseBooleanArray categoryStatus;

    public SendDataTask(    SparseBooleanArray catStatus)
    {
        categoryStatus = catStatus;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Under the lock addData takes, the task takes the tracked categories over (a copy of the
        // array holding the same objects) and empties the live structure, so visits recorded while
        // the send is in flight go into fresh entries and are neither sent nor cleared here.
        synchronized (TrackStructureSingleton.class) {
            data = TrackStructureSingleton.getData();
            if (data != null) {
                data = data.clone();
                TrackStructureSingleton.getData().clear();
            }
        }
        if (data != null) {
            final String TEMP_SERVER_URL = "http://192.168.3.37:3000/";
            final String PARAM = "send_statistic";

            try {
                URL url = new URL(TEMP_SERVER_URL + PARAM);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("User-Agent", "Android " + Build.VERSION.RELEASE);
                conn.setRequestProperty("Content-type", "application/json");

                conn.setDoOutput(true);
                DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                out.writeBytes(generateJSON(data, categoryStatus).toString());
                out.flush();
                out.close();

                // Counts are dropped only on HTTP 200. On any other status or an exception they
                // are put back below, and sent again on the next run.
                if(conn.getResponseCode() == 200)
                    data.clear();
                //TODO gestire response

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The unsent counts are added back to those recorded meanwhile; after a 200 data is
            // empty and nothing is added.
            synchronized (TrackStructureSingleton.class) {
                SparseArray<TrackCategory> live = TrackStructureSingleton.getData();
                for (int i = 0; i < data.size(); i++) {
                    TrackCategory unsent = data.valueAt(i), now = live.get(data.keyAt(i));
                    if (now == null)
                        live.put(data.keyAt(i), unsent);
                    else {
                        now.seen += unsent.seen;
                        now.belongs += unsent.belongs;
                        for (int k = 0; k < unsent.events.size(); k++) {
                            TrackEvent evt = unsent.events.valueAt(k), nowEvt = now.events.get(unsent.events.keyAt(k));
                            if (nowEvt == null)
                                now.events.put(unsent.events.keyAt(k), evt);
                            else {
                                nowEvt.seen += evt.seen;
                                nowEvt.shared += evt.shared;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds {user, access_time, details:{categories:[{id, new_events, seen, belongs, events:[{id,
     * seen, shared}]}]}}. There is one category entry per tracked category, in key order.
     */
    private static JSONObject generateJSON(SparseArray<TrackCategory> trackData, SparseBooleanArray catStatus) throws JSONException {
        JSONObject container = new JSONObject();
        JSONObject details = new JSONObject();
        JSONArray categoryArray = new JSONArray();

        //Inserimento header
        container.put("user", 3);
        container.put("access_time", getDateTime());
        container.put("details", details);

        //******** Fare un "for" sulle categorie ********

        for (int i = 0; i < trackData.size(); i++) {
            JSONObject category = new JSONObject();
            JSONArray eventArray = new JSONArray();
            int catKey = trackData.keyAt(i);
            SparseArray<TrackEvent> eventData = trackData.get(catKey).events;

            //Inserimento eventi categoria corrente
            for (int k = 0; k < eventData.size(); k++) {
                JSONObject event = new JSONObject();
                int evtKey = eventData.keyAt(k);

                event.put("id", evtKey);
                event.put("seen", eventData.get(evtKey).seen);
                event.put("shared", eventData.get(evtKey).shared);

                eventArray.put(event);
            }

            //Inserimento categoria corrente
            category.put("id", catKey);
            // SparseBooleanArray.get returns false for a missing key, so a category absent from
            // catStatus is reported with new_events true.
            category.put("new_events", !catStatus.get(catKey)); //Campo utilizzato per vedere se puo' essere una categoria nuova
            category.put("seen", trackData.get(catKey).seen);
            category.put("belongs", trackData.get(catKey).belongs);
            category.put("events", eventArray);

            categoryArray.put(category);
        }
        details.put("categories", categoryArray);

        return container;
    }

    private static String getDateTime(){
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so 1 is added; nothing is zero-padded. For example, 5 March
        // at 09:07 gives "5-3-<year>_9:7".
        return calendar.get(Calendar.DAY_OF_MONTH) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.YEAR)
                + "_" + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE);
    }
}
