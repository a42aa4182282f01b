/*
 * Android service that, on creation, publishes itself through the static sInstance field and takes
 * a timer from SendTimerSingleton; it does not support binding.
 */
package it.notesas.noteeeventi.services;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

import it.notesas.noteeeventi.item.tracking.SendTimerSingleton;

public class SendTrackDataService extends Service {

    private CountDownTimer timer;
    public static SendTrackDataService sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        timer = SendTimerSingleton.getSendTimer();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind, so the service can only be started.
        return null;
    }

}
