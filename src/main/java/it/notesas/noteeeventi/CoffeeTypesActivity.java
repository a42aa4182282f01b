package it.notesas.noteeeventi;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import it.notesas.noteeeventi.utility.CoffeeTypesLocationManagement;

/**
 * Base activity that keeps the user's position. location is the last known fix, read in onCreate
 * before the subclass goes on and again in every onResume; it stays null while no fix is known.
 * While the activity is in front, the shared listener of CoffeeTypesLocationManagement receives the
 * updates and keeps geoLat/geoLng.
 */
public class CoffeeTypesActivity extends Activity {

	// Minimum time (ms) and distance (m) between two updates
	private static final long MIN_TIME_UPDATES = 60000;
	private static final float MIN_DISTANCE_UPDATES = 100;

	protected Location location = null;

	private LocationManager locationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The first call also creates the shared listener
		locationManager = CoffeeTypesLocationManagement.getLocationManager(this);
		readLastKnownLocation();
	}

	@Override
	protected void onResume() {
		super.onResume();

		readLastKnownLocation();
		for (String provider : locationManager.getProviders(true)) {
			locationManager.requestLocationUpdates(provider, MIN_TIME_UPDATES,
					MIN_DISTANCE_UPDATES, CoffeeTypesLocationManagement.getLocationListener());
		}
	}

	@Override
	protected void onPause() {
		locationManager.removeUpdates(CoffeeTypesLocationManagement.getLocationListener());
		super.onPause();
	}

	/**
	 * The GPS fix is preferred; the network one is used when GPS has none. A fix found is also
	 * handed to the shared listener, so geoLat/geoLng follow it.
	 */
	private void readLastKnownLocation() {
		Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (last == null)
			last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (last != null) {
			location = last;
			CoffeeTypesLocationManagement.getLocationListener().onLocationChanged(last);
		}
	}

	/**
	 * True when GPS or the network location is switched on.
	 */
	protected boolean isLocazationEnabled() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * Only asks the ConnectivityManager for an active, connected network: no request is made, so
	 * it can also be called on the UI thread.
	 */
	public boolean hasActiveInternetConnection() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnected();
	}
}
