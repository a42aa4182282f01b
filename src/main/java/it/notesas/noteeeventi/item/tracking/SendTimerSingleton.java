/*
 * Lazily builds one shared five-second CountDownTimer that, when it finishes, marks the local
 * events as seen and uploads tracking data on behalf of SendTrackDataService. When it ends it sets
 * seen on each event in EventListSingleton's local list, stores "evtID_<id>" = true in the
 * user-progress preferences, runs TrackingRoutine.sendData and then stops the service. It relies
 * on SendTrackDataService.sInstance being set before the timer finishes.
 */
package it.notesas.noteeeventi.item.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.util.Log;

import it.notesas.noteeeventi.R;
import it.notesas.noteeeventi.item.Event;
import it.notesas.noteeeventi.item.EventListSingleton;
import it.notesas.noteeeventi.services.SendTrackDataService;

import java.util.ArrayList;

public class SendTimerSingleton {

    private static CountDownTimer sendJSONTimer = null;

    /**
     *
     * @return The Timer Object used for this session. It is created on the first call.
     */
    public static CountDownTimer getSendTimer() {

        if (sendJSONTimer == null) {
            // 5000 ms in total with a tick every 1000 ms; getSendTimer only creates the timer, so
            // starting it is left to the caller.
            sendJSONTimer = new CountDownTimer(5000, 1000) {
                public void onTick(long millisUntilFinished) {
                    Log.d("TIMER", millisUntilFinished / 1000 + "Sec");
                }

                public void onFinish() {
                    //Controllo la sharedPreferences
                    SharedPreferences sharedPreferences = SendTrackDataService.sInstance.getSharedPreferences(
                            SendTrackDataService.sInstance.getString(R.string.sharedPref_user_progress), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    ArrayList<Event> evtList = EventListSingleton.getLocalInstance();
                    if (evtList != null){
                        for(Event e : evtList)
                        {
                            e.seen = true;
                            editor.putBoolean("evtID_" + e.id, true);
                        }
                    }
                    editor.apply();
                    // sendData sends the JSON kept from a failed send, if any, else the cached events.
                    TrackingRoutine tr = new TrackingRoutine(SendTrackDataService.sInstance);
                    tr.sendData();
                    // sendData waits on its upload task through get(), so the send has returned
                    // before the service is stopped.
                    SendTrackDataService.sInstance.stopSelf();
                }
            };
        }

        return sendJSONTimer;
    }
}
