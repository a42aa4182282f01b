/*
 * Holds the latest device coordinates in static fields, and lazily creates one shared
 * LocationManager together with a listener that updates them. getLocationManager must run first:
 * until then getLocationListener returns null and the coordinates stay 0.0. The listener is handed
 * out but not registered here, so callers must request updates with it.
 */
package it.notesas.noteeeventi.utility;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

public class CoffeeTypesLocationManagement {
	
	/**
	 * These stay 0.0 until a first fix arrives; GetGeopointListTask treats non-positive values as
	 * having no position.
	 */
	public static double geoLat = 0.0;
	public static double geoLng = 0.0;
	
	private static LocationManager locationManager = null;
	private static LocationListener locationListener;
	public static LocationManager getLocationManager(Context c){
		// Only the Context from the first call is used; later calls return the cached manager and
		// keep the same listener.
		if(locationManager == null) {
			locationManager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
			//Creating locationListener, which stores the latest coordinates
            locationListener = new LocationListener() {
				public void onLocationChanged(Location location) {
			        if(location != null) {
			        	geoLat = location.getLatitude();
			        	geoLng = location.getLongitude();
			        	Log.i("HOME","Coordinate:"+geoLat+"; "+geoLng);
			        }
				}
				public void onStatusChanged(String provider, int status, Bundle extras) {}
				public void onProviderEnabled(String provider) {}
				public void onProviderDisabled(String provider) {}
			};
		}
        return locationManager;
    }
	
	public static LocationListener getLocationListener(){
		return locationListener;
	}

}
