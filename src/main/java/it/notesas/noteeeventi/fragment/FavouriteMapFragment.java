/*
 * Shows a map with markers for one category of points, which it gets from the host HomeActivity.
 * onCreateView sets up the MapView and centres the camera on the Capannori constants. Each time
 * the map loads in onResume, and on each action bar selection, prepareMap runs. prepareMap clears
 * the map, stores the category and starts GetNearestPointsTask. That task loads the points in the
 * background, then on the main thread draws the markers, fills the Marker-to-Geopoint map, moves
 * the camera according to the user's distance from Capannori, and wires the info windows so a
 * click opens PoiDetailsActivity. onPause clears the markers and the map, so every resume redraws
 * them from scratch.
 */
package it.notesas.noteeeventi.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import it.notesas.noteeeventi.HomeActivity;
import it.notesas.noteeeventi.PoiDetailsActivity;
import it.notesas.noteeeventi.R;
import it.notesas.noteeeventi.adapter.HomeMapInfoWindowAdapter;
import it.notesas.noteeeventi.item.Geopoint;
import it.notesas.noteeeventi.utility.CoffeeTypesProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FavouriteMapFragment extends Fragment{
	public static final int nearestPois = 0;
	public static final int nearestAccomodations = 1;
	public static final int nearestRestorations = 2;
	public static final int nearestShops = 3;
	private static final int pievi_e_chiese = 4;
	private static final int ville_storiche = 5;
	private static final int scienza_e_natura = 6;

	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";

	/**
	 * Taken from mapView in onCreateView; prepareMap, the lifecycle methods and the task all use
	 * it, so they need onCreateView to have run.
	 */
	private GoogleMap map;
	private MapView mapView;
	private String tag = "FavouriteMapFragment";
	/**
	 * The last category accepted by prepareMap, starting at action_poi; invalidateMap and the
	 * map-loaded callback redraw with it.
	 */
	private int currentMenuId = R.id.action_poi;
	/**
	 * Holds the marker-to-point pairs for the markers now drawn; each task run replaces it with a
	 * new map, and the info-window click listener reads this field when it is clicked.
	 */
	private Map<Marker, Geopoint> markers = new HashMap<Marker, Geopoint>();
	/**
	 * Written by doInBackground on the worker thread and read by onPostExecute on the main thread.
	 */
	private ArrayList<Geopoint> geopoints;
	/**
	 * Last location read in onPostExecute; null when the map had no location or getMyLocation
	 * threw.
	 */
	private Location myPosition;
	private HomeActivity context;


	/**
	 * The section number put here is read back in onAttach, so the fragment needs these arguments
	 * before it is attached.
	 */
	public static FavouriteMapFragment newInstance(int sectionNumber) {
		FavouriteMapFragment fragment = new FavouriteMapFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	private HomeMapInfoWindowAdapter infoWindowAdapter;
	
	/**
	 * Reloads and redraws the current category without changing it.
	 */
	public void invalidateMap(){
		prepareMap(currentMenuId);
	}

	public FavouriteMapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_favourite_map,
				container, false);
		// The host must be a HomeActivity, because the menu code and the task call its methods.
		context = (HomeActivity) getActivity();

		mapView = (MapView) rootView.findViewById(R.id.mappa);
		// Initialises the Maps library so that CameraUpdateFactory and BitmapDescriptorFactory can
		// be used below.
		MapsInitializer.initialize(getActivity());
		mapView.onCreate(savedInstanceState);
		// The fragment forwards its onResume, onPause and onDestroyView to the map view.
		map = mapView.getMap();
		// Initial view only; each task run moves the camera again once the points are drawn.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(
				new LatLng(CoffeeTypesProperties.CAPANNORI_LAT, CoffeeTypesProperties.CAPANNORI_LNG), CoffeeTypesProperties.DEFAULT_ZOOM_MAP));
		// Without this, onCreateOptionsMenu and onOptionsItemSelected would not be called for this
		// fragment.
		setHasOptionsMenu(true);
		return rootView;
	}


	/**
	 * Any id other than the five categories does nothing; for example, the Home/Up item changes
	 * neither the map nor currentMenuId. Each accepted call clears the map right away and starts a
	 * new task.
	 */
	public void prepareMap(int menu_id) {
		Log.i("FavouriteMap", "prepareMap");
		if (menu_id == R.id.action_accomodation || menu_id == R.id.action_restoration || menu_id == R.id.action_poi ||
				menu_id == R.id.action_service || menu_id == R.id.action_shop) {
			map.clear();
			currentMenuId = menu_id;
			GetNearestPointsTask getNearestPoint = new GetNearestPointsTask(menu_id);
			getNearestPoint.execute();
		}
	}

	public void onResume() {
		super.onResume();
		Log.i("FavouriteMap", "onResume");
		mapView.onResume();
		if (map != null) {
			// Turns on the my-location layer, which map.getMyLocation in the task reads from.
			map.setMyLocationEnabled(true);
			// onPause cleared the map, so on every resume the current category is redrawn once the
			// map has loaded.
			map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

				@Override
				public void onMapLoaded() {
					prepareMap(currentMenuId);

				}
			});
		}


	}

	@Override
	public void onPause(){
		super.onPause();
		// Drops every marker and its pairing; the next onResume redraws them.
		if (map != null) {
			map.setMyLocationEnabled(false);
			if(markers!= null){
				markers.clear();
			}

			map.clear();

		}
		mapView.onPause();
	}

	@Override
	public void onDestroyView() {
		// Forwards destruction to the MapView before the fragment's view is torn down.
		mapView.onDestroy();
		super.onDestroyView();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((HomeActivity) activity).onSectionAttached(getArguments().getInt(
				ARG_SECTION_NUMBER));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (!context.isNavigationDrawerOpened()) {
			// Only show items in the action bar relevant to this screen
			// if the drawer is not showing. Otherwise, let the drawer
			// decide what to show in the action bar.
			inflater.inflate(R.menu.map_menu, menu);
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		// Every selected item goes to prepareMap, which ignores ids outside the five categories;
		// the result of super is still returned.
		prepareMap(id);

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Built with a menu id; the constructor picks the default marker drawable for that category.
	 */
	public class GetNearestPointsTask extends AsyncTask<Void, Void, String> {
		private int icon_id;
		private LatLng position;
		private int query_id = 0;

		/**
		 * An id outside the five cases keeps marker_poi as the icon.
		 */
		public GetNearestPointsTask(int query_id) {
			this.icon_id = R.drawable.marker_poi;
			this.position = new LatLng(CoffeeTypesProperties.CAPANNORI_LAT, CoffeeTypesProperties.CAPANNORI_LNG);
			this.query_id = query_id;
			switch (query_id) {
			case R.id.action_poi:
				icon_id = R.drawable.marker_poi;
				break;
			case R.id.action_restoration:
				icon_id = R.drawable.marker_dove_mangiare;
				break;
			case R.id.action_accomodation:
				icon_id = R.drawable.marker_dove_dormire;
				break;
			case R.id.action_shop:
				icon_id = R.drawable.marker_shop;
				break;
			case R.id.action_service:
				icon_id = R.drawable.marker_servizi_turistici;
				break;
			}

		}

		@Override
		protected String doInBackground(Void... params) {
			// A null list from the activity becomes an empty one, so onPostExecute draws no
			// markers and the result is always "ok".
			geopoints = context.getMapGeoPoint(query_id);

			if(geopoints == null){
				geopoints = new ArrayList<Geopoint>();
			}
			return "ok";
		}

		protected void onPostExecute(String result) {
			markers = new HashMap<Marker, Geopoint>();
			Marker m;
			map.clear();
			Location crespina;
			Location vasto;
			Location currentPosition = null;
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (Geopoint mapGeopoint : geopoints) {
				// A point missing lat or lng is not drawn, not put in markers and not added to the
				// bounds.
				if(mapGeopoint.lat != null && mapGeopoint.lng != null){
				// A point's own positive icon wins and becomes the icon for the points after it
				// that lack one; those points get that icon written back. With task icon P and
				// points A(0), B(X), C(0), A gets P, B gets X and C gets X.
				if(mapGeopoint.marker_icon > 0){
					this.icon_id = mapGeopoint.marker_icon;
				}
				else{
					mapGeopoint.marker_icon = this.icon_id;
				}
				m = map.addMarker(new MarkerOptions()
						.position(
								new LatLng(mapGeopoint.lat, mapGeopoint.lng))
						.icon(BitmapDescriptorFactory
								.fromResource(this.icon_id)));
				markers.put(m, mapGeopoint);
				builder.include(new LatLng(mapGeopoint.lat, mapGeopoint.lng));
				}
			}
			try{
				// Any exception here is swallowed, which leaves currentPosition null.
				currentPosition = map.getMyLocation();
			}
			catch (Exception e) {
			}


			crespina = new Location("");
			crespina.setLatitude(CoffeeTypesProperties.CRESPINA_LAT);
			crespina.setLongitude(CoffeeTypesProperties.CRESPINA_LNG);

			vasto = new Location("");
			vasto.setLatitude(CoffeeTypesProperties.VASTO_LAT);
			vasto.setLongitude(CoffeeTypesProperties.VASTO_LNG);

			myPosition = currentPosition;
			LatLng centroMappa;
			double distanceCapannori = CoffeeTypesProperties.SHORT_DISTANCE;

			Location capannori = new Location("");
			capannori.setLatitude(CoffeeTypesProperties.CAPANNORI_LAT);
			capannori.setLongitude(CoffeeTypesProperties.CAPANNORI_LNG);
			LatLng pos = new LatLng(CoffeeTypesProperties.CAPANNORI_LAT, CoffeeTypesProperties.CAPANNORI_LNG);
			// The cases are checked in order, with distances in metres. Within SHORT_DISTANCE of
			// Capannori the camera centres on the user. Otherwise, within LONG_DISTANCE it fits
			// all drawn points plus the user. With no location, or farther away, it centres on
			// Capannori.
			if(myPosition != null && myPosition.distanceTo(capannori) < distanceCapannori){
				LatLng pos1 = new LatLng(myPosition.getLatitude(), myPosition.getLongitude());
				map.animateCamera(CameraUpdateFactory.newLatLngZoom(pos1, CoffeeTypesProperties.DEFAULT_ZOOM_MAP));
			}
			else if(myPosition != null && myPosition.distanceTo(capannori) < CoffeeTypesProperties.LONG_DISTANCE){
				centroMappa = new LatLng(myPosition.getLatitude(), myPosition.getLongitude());
				// Including the user's own position means the builder always has at least one
				// point, so build() does not throw even when no marker was drawn.
				builder.include(new LatLng(myPosition.getLatitude(), myPosition.getLongitude()));

				int padding = 100; // offset from edges of the map in pixels
				CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
				map.animateCamera(cu);
			}
			else{
				//se sono lontano da capannori

				map.animateCamera(CameraUpdateFactory.newLatLngZoom(pos, CoffeeTypesProperties.DEFAULT_ZOOM_MAP));

			}
			// The adapter gets this run's markers map so it can find each marker's point.
			infoWindowAdapter = new HomeMapInfoWindowAdapter(markers, context);
			map.setInfoWindowAdapter(infoWindowAdapter);
			map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

				@Override
				public void onInfoWindowClick(Marker arg0) {
					Geopoint geopoint = markers.get(arg0);
					Intent intent = new Intent(context, PoiDetailsActivity.class);
					// This putExtra overload needs Geopoint to be Serializable or Parcelable.
					intent.putExtra("geopoint", geopoint);
					startActivity(intent);

				}
			});

		}

	}

}
