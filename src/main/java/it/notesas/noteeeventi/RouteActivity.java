/*
 * Shows one route from an intent or saved state: its description in text views, and on a map its
 * start and end markers plus the route's KML tracks as coloured lines. The map view gets this
 * activity's lifecycle calls, and drawing starts only when onMapLoaded fires, which adds the
 * markers and then runs ParsingTask. ParsingTask parses the tracks off the UI thread, then on the
 * UI thread draws one polyline per track and fits the camera around every drawn point. Tapping a
 * marker's info window hands its coordinates to a navigation intent.
 */
package it.notesas.noteeeventi;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import it.notesas.noteeeventi.item.KmlRoute;
import it.notesas.noteeeventi.item.Route;
import it.notesas.noteeeventi.utility.KmlParser;
import it.notesas.noteeeventi.utility.ServerConnections;

import java.util.ArrayList;

public class RouteActivity extends TrackingActivity {

	private MapView mapView;
	private GoogleMap map;
	private LatLng myPosition;
	private HomeActivity context;
	private Typeface myTypeface;
	private Typeface myTypefaceTitle;
	private Typeface myTypefaceSubTitle;
	/**
	 * Taken first from the saved bundle and otherwise from the intent extra, and put back into the
	 * bundle in onSaveInstanceState so it survives recreation.
	 */
	private Route route;
	private KmlRoute kmlRoute;
	private ServerConnections sc;
	private TextView titleTextView;
	/**
	 * Null until the map first loads, then an empty list while parsing and finally the parser's
	 * result; a non-null value stops onResume from registering the load callback again.
	 */
	private ArrayList<KmlRoute> kmlRoutes;
	private String tag = "RoutesFragment";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_datails);
		myTypeface = Typeface.createFromAsset(getAssets(), "Got720Bt.ttf");
		myTypefaceTitle = Typeface.createFromAsset(getAssets(), "Goth725k.ttf");
		myTypefaceSubTitle = Typeface.createFromAsset(getAssets(), "Got725Bd.ttf");

		if (savedInstanceState != null) {
			/* recupero il saveInstance */
			route = (Route) savedInstanceState.getSerializable("route");
		}
		// One of the two sources must supply a route, because the description check below
		// dereferences it.
		if (route == null) {
			route = (Route) getIntent().getSerializableExtra("route");
		}

		mapView = (MapView) findViewById(R.id.mappa);

		MapsInitializer.initialize(this);
		mapView.onCreate(savedInstanceState);
		// The MapView gets this activity's saved bundle; the activity forwards its onResume,
		// onPause and onDestroy to it.

		map = mapView.getMap();

		TextView title = (TextView) findViewById(R.id.titleDescrizione);
		title.setTypeface(myTypefaceTitle);

		TextView description = (TextView) findViewById(R.id.textDescrizione);
		// Null, empty, a single space or "n.d." all count as no description and show the
		// missing-description string; anything else is rendered as HTML.
		if (route.description == null || route.description.equals("") || route.description.equals("n.d.") || route.description.equals(" ")) {
			description.setText(getResources().getString(R.string.descrizione_mancante));
		} else {
			description.setText(Html.fromHtml(route.description));
		}
		description.setTypeface(myTypeface);

		getActionBar().setDisplayHomeAsUpEnabled(true);

	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		// When getMap returned null, no listeners, markers or tracks are set up.
		if (map != null) {
			map.setMyLocationEnabled(true);

			// Markers and KML parsing wait for the map to load, because newLatLngBounds with
			// padding needs a laid-out map. They are added once: a later resume finds them there.
			if (kmlRoutes == null)
			map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

				@Override
				public void onMapLoaded() {

					Log.i(tag, "start lat:" + route.startLat + "start lng:" + route.startLng);
					Log.i(tag, "end lat:" + route.endLat + "end lng:" + route.endLng);

					// Each marker needs both of its coordinates; a route with only one end known
					// gets one marker.
					if (route.startLat != null && route.startLng != null) {
						map.addMarker(new MarkerOptions().position(new LatLng(route.startLat, route.startLng)).title(getString(R.string.label_dataInizio)));
					}
					if (route.endLat != null && route.endLng != null) {
						map.addMarker(new MarkerOptions().position(new LatLng(route.endLat, route.endLng)).title(getString(R.string.label_dataFine)));
					}

					kmlRoutes = new ArrayList<KmlRoute>(); // loading: no second load on resume
					prepareMap();
				}
			});

			map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

				@Override
				public void onInfoWindowClick(Marker marker) {
					// A marker at 45.1, 9.2 gives the URI "google.navigation:q=45.1,9.2".
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + marker.getPosition().latitude + "," + marker.getPosition().longitude));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			});
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		if (map != null) {
			// Paired with setMyLocationEnabled(true) in onResume, so the location layer runs only
			// while the activity is in the foreground.
			map.setMyLocationEnabled(false);
		}
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();
	}

	/**
	 * Called from onMapLoaded after the markers, so tracks are drawn onto a loaded map.
	 */
	public void prepareMap() {
		ParsingTask pt = new ParsingTask();
		pt.execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (route != null) {
			outState.putSerializable("route", route);
		}
	}

	/**
	 * The String parameters are not read; the task reads route and writes kmlRoutes, the fields it
	 * shares with the activity.
	 */
	private class ParsingTask extends AsyncTask<String, String, Void> {

		public ParsingTask() {

		}

		@Override
		protected Void doInBackground(String... params) {
			// Runs on a background thread; the parsed list replaces the empty placeholder before
			// onPostExecute reads it on the UI thread.
			KmlParser kml = new KmlParser(route.id);
			kmlRoutes = kml.getData();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			LatLng start = null;
			int i = 0;
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			// Each track becomes its own polyline, so tracks with different colours stay separate
			// lines.
			for (KmlRoute r : kmlRoutes) {
				i++;
				PolylineOptions rectOptions = new PolylineOptions();
				if (r.points.isEmpty())
					continue; // a stretch without points draws nothing
				// Holds the last point of the first non-empty track, and is only checked later to
				// confirm the bounds builder has a point.
				if (start == null) {
					start = r.points.get(r.points.size() - 1);
				}
				for (LatLng g : r.points) {
					String color = "ff0000";
					// The colour is used as hex after a '#', so it must be six or eight hex digits
					// for Color.parseColor, which throws IllegalArgumentException otherwise; with
					// no colour, "ff0000" gives "#ff0000", red.
					if (r.color != null) {
						color = r.color;
					}
					rectOptions.add(new LatLng(g.latitude, g.longitude)).color(Color.parseColor("#" + color));
					builder.include(new LatLng(g.latitude, g.longitude));
				}
				LatLng lng = r.points.get(0);

				map.addPolyline(rectOptions);
			}

			// Needs at least one included point to build: with none (no track, or no points in
			// it) the camera stays where it is.
			if (start == null)
				return;
			LatLngBounds bounds = builder.build();
			// The 100 pixels of padding keep the outermost points off the map's edges.
			CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 100);
			map.animateCamera(cu);
		}
	}

}
