/*
 * Supplies a custom info window for map markers. getInfoWindow looks up the marker's Geopoint in
 * the caller's map and inflates home_map_info_window with its name and address. Because that view
 * is returned, the map uses it as the whole window, and getInfoContents returns null.
 */
package it.notesas.noteeeventi.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import it.notesas.noteeeventi.R;
import it.notesas.noteeeventi.item.Geopoint;

import java.util.Map;

public class HomeMapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter{

	private Activity context;
	private Geopoint geopoint;	
	private String tag  = "HomeMapInfoWindowAdapter";
	/**
	 * Shared with the caller, so markers added to this map later are found too.
	 */
	private Map<Marker, Geopoint> geopointsByMarker;

	
	
	public HomeMapInfoWindowAdapter(Map<Marker, Geopoint> geopointsByMarker, Activity context) {
			this.context = context;
			this.geopointsByMarker = geopointsByMarker;
	}
	
	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
	 
		this.geopoint = geopointsByMarker.get(marker);
		// Inflated without a parent, so the layout root's own layout parameters are not applied.
		View v = context.getLayoutInflater().inflate(R.layout.home_map_info_window, null);

		TextView title = (TextView) v.findViewById(R.id.title);
		title.setText(geopoint.name);

		TextView address = (TextView) v.findViewById(R.id.address);
		address.setText(geopoint.address);
		return v;
	}

	

}
