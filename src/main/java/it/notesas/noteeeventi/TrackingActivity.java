/*
 * Base activity that, on every finger-up touch, makes sure SendTrackDataService is running and
 * restarts the shared countdown timer from SendTimerSingleton, then dispatches the touch as usual.
 */
package it.notesas.noteeeventi;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.MotionEvent;

import it.notesas.noteeeventi.item.tracking.SendTimerSingleton;
import it.notesas.noteeeventi.services.SendTrackDataService;

public class TrackingActivity extends Activity {

	private CountDownTimer sendData = null;

	/**
	 * Scans every running service that ActivityManager reports and returns true at the first one
	 * whose class name matches.
	 */
	private boolean isMyServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		int action = event.getAction();

		// Only ACTION_UP is handled, so a gesture triggers the check once instead of on every move
		// event.
		if (action == MotionEvent.ACTION_UP) {
			
			if (!isMyServiceRunning(SendTrackDataService.class)) {
		
				Intent callAlarmIntent = new Intent(this,
						SendTrackDataService.class);
				startService(callAlarmIntent);
			}

			sendData = SendTimerSingleton.getSendTimer();
			if (sendData != null) {
				// Cancelling and then starting restarts the countdown from its full duration.
				sendData.cancel();
				sendData.start();
			}


		}
		
		// The touch is always passed on, so views still receive it.
		return super.dispatchTouchEvent(event);
	}


}
