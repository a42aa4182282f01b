package it.notesas.noteeeventi.item.tracking;

import android.app.Activity;
import android.app.Fragment;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import it.notesas.noteeeventi.utility.CoffeeTypesProperties;

import java.util.concurrent.ExecutionException;

/**
 *
 * Class to create the tracking routine in a Task automatically
 */
public class TrackingRoutine {

    private Boolean result;
    private SharedPreferences sharedPreferences;
    private String dataToSend;

    public TrackingRoutine(Service service) {
        sharedPreferences = service.getSharedPreferences(CoffeeTypesProperties.SHARED_PREFERENCES_EVENT_DATA_TRACK, Context.MODE_PRIVATE);
        dataToSend = sharedPreferences.getString(CoffeeTypesProperties.DATA_TO_SEND, null);
    }

    public TrackingRoutine(Activity act) {
        act.getApplicationContext();
        sharedPreferences = act.getSharedPreferences(CoffeeTypesProperties.SHARED_PREFERENCES_EVENT_DATA_TRACK, Context.MODE_PRIVATE);
        result = false;
        // Loads any JSON left over from an earlier failed send. If present, sendData sends it
        // instead of the cache.
        dataToSend = sharedPreferences.getString(CoffeeTypesProperties.DATA_TO_SEND, null);
    }

    public TrackingRoutine(Fragment frag) {
        frag.getActivity().getApplicationContext();
        sharedPreferences = frag.getActivity().getSharedPreferences(CoffeeTypesProperties.SHARED_PREFERENCES_EVENT_DATA_TRACK, Context.MODE_PRIVATE);
        result = false;
        dataToSend = sharedPreferences.getString(CoffeeTypesProperties.DATA_TO_SEND, null);
    }

    /**
     *
     * @return a boolean if there are any data to send to the server
     */
    public boolean dataToSend() {
        return !(dataToSend == null);
    }


    /**
     * Sends the data stored in the sharedPreferences to the server or, if there are none, the cached event data.
     * @return true if the data have been sent, false if something is gone wrong.
     */
    public Boolean sendData() {
        if (dataToSend != null) {
            try {
                // get() blocks the calling thread until the task finishes.
                result = new SendJSONTask().execute(dataToSend).get();
            } catch (InterruptedException e) {
                result = false;
                e.printStackTrace();
            } catch (ExecutionException e) {
                result = false;
                e.printStackTrace();
            }
            if (result) {
                //se sono stati salvati sul server eliminali dalla memoria locale
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Clears every key in this preferences file, not only DATA_TO_SEND.
                editor.clear();
                editor.commit();
                dataToSend = null;
            }
        } else {
            DataTracking dataTracking = new DataTracking();
            // The cache is added only once per process. Later calls find dataTracking empty and
            // return true without sending.
            if (!CacheEvent.isDataAdded())
                dataTracking.addData(CacheEvent.surrogateDataList());
            //TODO check unicita' se viene interrotto l'invio dei dati(internet assente) ma viene chiuso prima dell'arrivi del nuovo segnale(bisogna creare una nuova task) l'altro rimane?

            if (dataTracking.isEmpty())
                return true;

            Gson gson = new Gson();
            String json = gson.toJson(dataTracking);

            try {
                result = new SendJSONTask().execute(json).get();
            } catch (InterruptedException e) {
                result = false;
                // Overwrites any earlier pending JSON, so only the latest failed batch is kept for
                // a later send.
                writeSharedPreferences(json);
                e.printStackTrace();
            } catch (ExecutionException e) {
                result = false;
                writeSharedPreferences(json);
                e.printStackTrace();
            }
            if (!result) {
                //se non sono riuscito ad inviare i dati li mette in memoria locale da inviare in seguito
                writeSharedPreferences(json);
            }
        }
        return result;
    }

    public void writeSharedPreferences(String json) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(CoffeeTypesProperties.DATA_TO_SEND, json);
        editor.commit();
    }
}
