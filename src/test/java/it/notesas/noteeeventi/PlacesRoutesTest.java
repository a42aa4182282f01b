/*
 * Exercises the places, services and routes screens under Robolectric, from the home tiles to
 * group lists, point details, maps and route tracks. Tile 10 leads through placesGroup to a
 * PoiGroupDetailsActivity of three points, tile 12 to the list of transport groups and tile 9 to
 * the route list and RouteActivity. Under Robolectric started activities are only recorded, so the
 * helper open reads the next started intent, checks its target class and builds that activity; map
 * and googleMap go on from a group to its MapActivity and the map object behind it. Some tests
 * start BackendServer themselves and call ServerConnections or KmlParser directly to get data
 * without the UI. Failures are simulated by pointing http.proxyPort at port 1 and restoring it in
 * finally, since that property is global to the JVM.
 */
package it.notesas.noteeeventi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

import it.notesas.noteeeventi.db.CoffeeTypesDatabaseHelperSingleton;
import it.notesas.noteeeventi.db.Favorites;
import it.notesas.noteeeventi.item.Geopoint;
import it.notesas.noteeeventi.item.GeopointGroup;
import it.notesas.noteeeventi.item.KmlRoute;
import it.notesas.noteeeventi.utility.KmlParser;
import it.notesas.noteeeventi.utility.ServerConnections;

/** Places, services and routes, from the carousel tiles to the details, maps and track. */
@RunWith(RobolectricTestRunner.class)
public class PlacesRoutesTest {

	@Test
	public void placesTileListsGroupEightSearchesAndMapsIt() {
		PoiGroupDetailsActivity group = placesGroup();
		assertEquals("Punti consigliati", text(group, R.id.activityPoiGroupName));
		assertEquals(List.of("Antico acquedotto", "Pieve romanica", "Villa storica"), names(group)); // no fix: by name
		// The search view is the action view of the group screen's options menu item; setQuery
		// with false changes the text without submitting it.
		SearchView search = (SearchView) shadowOf(group).getOptionsMenu().findItem(R.id.action_search).getActionView();
		search.setQuery("villa", false);
		Steps.waitFor(() -> names(group).equals(List.of("Villa storica")));
		search.setQuery("", false);
		Steps.waitFor(() -> names(group).size() == 3);
		// After the filter is cleared, the map opened from the group shows one marker for each of
		// the three points.
		assertEquals(3, googleMap(map(group)).getMarkers().size());
	}

	@Test
	public void aPointShowsItsDetailsAndActions() {
		PoiGroupDetailsActivity group = placesGroup();
		// names() skips position 0, so position 1 is the first place listed, here Antico
		// acquedotto.
		shadowOf((ListView) group.findViewById(R.id.poiListView)).performItemClick(1);
		PoiDetailsActivity poi = open(group, PoiDetailsActivity.class);
		assertEquals("Antico acquedotto", text(poi, R.id.activityPoiDetailTitle));
		assertEquals("Via dell'Acquedotto - Capannori", text(poi, R.id.activityPoiDetailAddress));
		// The picture spinner is awaited first so the clicks run on a settled screen.
		Steps.waitFor(() -> poi.findViewById(R.id.imageLoader).getVisibility() == View.GONE);
		assertEquals("tel:0583 450403", clickStarts(poi, R.id.callLayout).getData().toString());
		assertEquals("mailto:info403@luoghi.example", clickStarts(poi, R.id.activityPoiDetailMailLL).getData().toString());
		assertEquals(Intent.ACTION_CHOOSER, clickStarts(poi, R.id.activityPoiDetailLinkWebSiteLL).getAction());
		// The address row starts the map with the point's latitude as an extra; 0 is returned only
		// if the extra is missing.
		assertEquals(43.833, clickStarts(poi, R.id.activityPoiDetailAddressLL).getDoubleExtra("latitude", 0), 1e-9);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
		assertEquals("com.facebook.FacebookActivity", clickStarts(poi, R.id.shareLayout).getComponent().getClassName());

		// Removing favourite 403 first makes the first click add it, whatever an earlier test left
		// in the static Favorites store.
		Favorites.removeGeopoint(403);
		poi.findViewById(R.id.favouriteClick).performClick();
		// Both the Favorites check and a row in geopoints must hold after adding.
		assertTrue(Favorites.isFavoriteGeopoint(403) && saved(403) > 0);
		assertEquals(poi.getString(R.string.remove_from_favourite), text(poi, R.id.activityDetailPoiAddPreferiti));
		poi.findViewById(R.id.favouriteClick).performClick();
		assertFalse(Favorites.isFavoriteGeopoint(403) || saved(403) > 0);
	}

	@Test
	public void servicesTileListsTheTransportGroupsAndOpensOne() {
		HomeActivity home = Steps.startApp();
		Steps.tapTile(home, 12);
		ListView groups = shown(home, R.id.categoryListView);
		// The group count is polled because the groups arrive from the back end after the tile is
		// tapped.
		Steps.waitFor(() -> groups.getAdapter().getCount() == 4);
		shadowOf(groups).performItemClick(0);
		PoiGroupDetailsActivity group = open(home, PoiGroupDetailsActivity.class);
		// The first of the four groups lists these two places.
		Steps.waitFor(() -> names(group).equals(List.of("Autonoleggio Centro", "Autonoleggio Stazione"))); // group 9
	}

	@Test
	public void aGroupRowReusedWhileItsPictureLoadsKeepsTheNextGroupsPlaceholder() {
		HomeActivity home = Steps.startApp();
		Steps.tapTile(home, 12);
		ListView groups = shown(home, R.id.categoryListView);
		// Waits until all four rows are laid out and the first row's picture is shown, so the
		// adapter's pictures have loaded once.
		Steps.waitFor(() -> groups.getChildCount() == 4                    // the pictures shown are in
				&& ((ImageView) groups.getChildAt(0).findViewById(R.id.itemPoiGroupImage)).getDrawable() != null);
		// Dropping group 0's picture from Picasso's cache makes the next request for it load again
		// instead of returning at once from memory.
		Picasso.with(home).invalidate("http://images.example/" + ((GeopointGroup) groups.getItemAtPosition(0)).pictureUrl);
		((GeopointGroup) groups.getItemAtPosition(1)).pictureUrl = "";   // a group with no picture
		View row = groups.getAdapter().getView(0, null, groups);          // its picture starts loading
		// The row built for group 0 is rebound to group 1 while group 0's picture is still
		// loading.
		groups.getAdapter().getView(1, row, groups);
		long loaded = System.currentTimeMillis() + 2000;                  // the picture is in by then
		Steps.waitFor(() -> System.currentTimeMillis() > loaded);
		// A fresh row for group 1 gives the placeholder to compare against.
		ImageView placeholder = groups.getAdapter().getView(1, null, groups).findViewById(R.id.itemPoiGroupImage);
		// Equal intrinsic widths show the late picture for group 0 did not overwrite the reused
		// row's placeholder.
		assertEquals(placeholder.getDrawable().getIntrinsicWidth(), ((ImageView) row.findViewById(R.id.itemPoiGroupImage)).getDrawable().getIntrinsicWidth());
	}

	@Test
	public void routesTileOpensARouteWithItsMarkersAndTrack() {
		HomeActivity home = Steps.startApp();
		Steps.tapTile(home, 9);
		ListView routes = shown(home, R.id.routeListView);
		Steps.waitFor(() -> routes.getAdapter().getCount() == 2);
		// The action bar title switches to the route list's title.
		assertEquals(home.getString(R.string.title_trecking), home.getActionBar().getTitle());
		shadowOf(routes).performItemClick(0);
		// The controller is kept so the screen can be paused and resumed later in the test.
		ActivityController<RouteActivity> screen = Robolectric.buildActivity(RouteActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		RouteActivity route = screen.get();
		assertTrue(text(route, R.id.textDescrizione).contains("6 km"));
		GoogleMap map = ((MapView) route.findViewById(R.id.mappa)).getMap();
		// One polyline is drawn for each stretch of the KML track, which for route 1 has two.
		Steps.waitFor(() -> map.getPolylines().size() == 2);
		assertEquals(43.8424, map.getMarkers().get(0).getPosition().latitude, 1e-9); // start
		assertEquals(43.8795, map.getMarkers().get(1).getPosition().latitude, 1e-9); // end
		// The colour is the KML stretch colour "1565c0" made fully opaque with an ff alpha byte.
		assertEquals(0xff1565c0, map.getPolylines().get(0).getColor());
		// The camera centres halfway between start and end, (43.8424 + 43.8795) / 2 = 43.86095.
		assertEquals((43.8424 + 43.8795) / 2, map.getCameraPosition().target.latitude, 1e-9);
		// a titled marker has an info window, whose tap starts the navigation there
		assertEquals("Fine", map.getMarkers().get(1).getTitle());
		map.clickInfoWindow(map.getMarkers().get(1));
		assertEquals("google.navigation:q=43.8795,10.5411", shadowOf(route).getNextStartedActivity().getDataString());
		// Pausing and resuming must not draw the markers a second time.
		screen.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, map.getMarkers().size()); // nothing added twice
	}

	@Test
	public void aRouteWhoseTrackDoesNotArriveKeepsItsMarkers() {
		HomeActivity home = Steps.startApp();
		Steps.tapTile(home, 9);
		ListView routes = shown(home, R.id.routeListView);
		Steps.waitFor(() -> routes.getAdapter().getCount() == 2);
		shadowOf(routes).performItemClick(0);
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1"); // nothing listens there: the KML does not arrive
		try {
			RouteActivity route = open(home, RouteActivity.class);
			ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
			// The wait ends once the activity has logged under its tag and no AsyncTask is still
			// running, so the failed track load has finished before the map is read.
			Steps.waitFor(() -> !ShadowLog.getLogsForTag("AndroidTestsActivity").isEmpty() && pool.getActiveCount() == 0);
			GoogleMap map = ((MapView) route.findViewById(R.id.mappa)).getMap();
			// The start and end markers still appear even though no track polyline was drawn.
			assertEquals(2, map.getMarkers().size());
			assertEquals(0, map.getPolylines().size());
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void mapInfoWindowOpensThatPoint() {
		MapActivity mapScreen = map(placesGroup());
		GoogleMap map = googleMap(mapScreen);
		// The third marker's info window starts the details of its point, id 402.
		map.clickInfoWindow(map.getMarkers().get(2));
		PoiDetailsActivity poi = open(mapScreen, PoiDetailsActivity.class);
		assertEquals(402, ((Geopoint) poi.getIntent().getSerializableExtra("geopoint")).id);
		assertEquals("Villa storica", text(poi, R.id.activityPoiDetailTitle));
	}

	@Test
	public void aGroupWithNoPointsListsAndMapsNothing() {
		BackendServer.start();
		// The fourth transport group is the one with id 12, which has no points.
		GeopointGroup charging = ServerConnections.getJSON_AllPoiGroupsByCategoryName("mezzi_trasporto").get(3);
		assertEquals(12, charging.id);
		PoiGroupDetailsActivity group = Robolectric.buildActivity(PoiGroupDetailsActivity.class,
				new Intent().putExtra("geopointGroup", charging)).setup().get();
		// names() also returns an empty list while the adapter is null, so the wait makes the
		// empty result mean a loaded list.
		Steps.waitFor(() -> ((ListView) group.findViewById(R.id.poiListView)).getAdapter() != null);
		assertEquals(List.of(), names(group));
		assertEquals(0, googleMap(map(group)).getMarkers().size());
	}

	@Test
	public void noAnswerShowsTheConnectionError() {
		HomeActivity home = Steps.startApp();
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1"); // nothing listens there: the back end does not answer
		try {
			// With no back end, tapping the places tile still starts the group screen, whose error
			// dialog finishes it once confirmed.
			Steps.tapTile(home, 10);
			PoiGroupDetailsActivity group = open(home, PoiGroupDetailsActivity.class);
			okTheErrorDialog();
			assertTrue(group.isFinishing());
			// The routes tile shows the same dialog; after it is confirmed the home fragment's
			// loading view is hidden.
			Steps.tapTile(home, 9);
			okTheErrorDialog();
			assertEquals(View.GONE, shown(home, R.id.loading).getVisibility());
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void kmlParserReadsEachStretchWithItsColourAndPoints() {
		BackendServer.start();
		// The parser is given a route id and fetches that route's KML from the back end started
		// just above.
		ArrayList<KmlRoute> track = new KmlParser(1).getData();
		assertEquals(2, track.size());
		assertEquals("1565c0", track.get(0).color);
		assertEquals(43.8424, track.get(0).points.get(0).latitude, 1e-9); // read from "lng,lat"
		assertEquals(3, track.get(1).points.size());
		assertEquals(5, new KmlParser(2).getData().get(0).points.size()); // indented, no space after the last pair
		assertTrue(new KmlParser(99).getData().isEmpty()); // no KML for that route
	}

	@Test
	public void aPointWithNoPhoneSaysSo() {
		BackendServer.start();
		// The third point of group 8 has "n.d." as its phone number.
		Geopoint villa = ServerConnections.getJSON_AllPoiByGroupId(8, null).get(2);
		assertEquals("n.d.", villa.phoneNumber);
		PoiDetailsActivity poi = Robolectric.buildActivity(PoiDetailsActivity.class,
				new Intent().putExtra("geopoint", villa)).setup().get();
		poi.findViewById(R.id.callLayout).performClick();
		// No call is started for "n.d."; a dialog saying so is shown instead.
		assertNull(shadowOf(poi).getNextStartedActivity());
		assertEquals("No number", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aPointWithNoPictureNorStreetShowsTheGroupHeaderAndTheMapLabel() {
		BackendServer.start();
		// The first point of group 3 is fetched and then stripped of picture, street and city.
		Geopoint fountain = ServerConnections.getJSON_AllPoiByGroupId(3, null).get(0);
		fountain.pictureUrl = ""; // no picture, no street and no city
		fountain.address = "";
		fountain.city = null;
		PoiDetailsActivity poi = Robolectric.buildActivity(PoiDetailsActivity.class,
				new Intent().putExtra("geopoint", fountain)).setup().get();
		// With an empty picture URL neither the spinner nor the top picture is shown.
		assertEquals(View.GONE, poi.findViewById(R.id.imageLoader).getVisibility());
		assertEquals(View.GONE, poi.findViewById(R.id.image_top).getVisibility());
		// With no street and no city the address row shows the go-to-map label instead.
		assertEquals(poi.getString(R.string.title_go_to_map), text(poi, R.id.activityPoiDetailAddress));
		fountain.pictureUrl = "pics/removed.png"; // a picture no longer on the server: the spinner stops
		PoiDetailsActivity missing = Robolectric.buildActivity(PoiDetailsActivity.class,
				new Intent().putExtra("geopoint", fountain)).setup().get();
		assertEquals(View.VISIBLE, missing.findViewById(R.id.imageLoader).getVisibility());
		Steps.waitFor(() -> missing.findViewById(R.id.imageLoader).getVisibility() == View.GONE);
	}

	private static void okTheErrorDialog() {
		// Polls until a dialog exists and is showing, since the failed request ends
		// asynchronously.
		Steps.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs what the button click posted before the test checks its effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A view of the fragment HomeActivity shows. */
	private static <T extends View> T shown(HomeActivity home, int id) {
		// The return type is inferred by the caller, so no cast is written at each use.
		return home.getFragmentManager().findFragmentById(R.id.container).getView().findViewById(id);
	}

	private static PoiGroupDetailsActivity placesGroup() {
		HomeActivity home = Steps.startApp();
		Steps.tapTile(home, 10);
		PoiGroupDetailsActivity group = open(home, PoiGroupDetailsActivity.class);
		// The group screen is returned only once its three points are listed.
		Steps.waitFor(() -> names(group).size() == 3);
		return group;
	}

	private static List<String> names(PoiGroupDetailsActivity group) {
		ListView list = group.findViewById(R.id.poiListView);
		List<String> names = new ArrayList<String>();
		// Starts at position 1, skipping position 0, and gives an empty list while the adapter is
		// still null.
		for (int i = 1; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			names.add(((Geopoint) list.getAdapter().getItem(i)).name);
		return names;
	}

	private static MapActivity map(PoiGroupDetailsActivity group) {
		group.findViewById(R.id.activityPoiGoMapLL).performClick();
		MapActivity map = open(group, MapActivity.class);
		// The map is opened in point-group mode, marked by the "poigroup" type extra.
		assertEquals("poigroup", map.getIntent().getStringExtra("type"));
		// Idling runs work posted during the map screen's setup before callers read the map.
		shadowOf(Looper.getMainLooper()).idle();
		return map;
	}

	private static GoogleMap googleMap(MapActivity map) {
		// Reads the map fragment's private field named map by reflection.
		return ReflectionHelpers.getField(map.getFragmentManager().findFragmentById(R.id.map), "map");
	}

	private static <T extends Activity> T open(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails early if the last started activity is not of the expected class.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static Intent clickStarts(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// No looper idling here, so only activities started directly in the click handler are
		// seen.
		return shadowOf(screen).getNextStartedActivity();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static SQLiteDatabase db() {
		return CoffeeTypesDatabaseHelperSingleton.getDbHelper(null).getWritableDatabase();
	}

	private static long saved(int id) {
		// Counts rows in geopoints for the id, bound as a string parameter.
		return DatabaseUtils.longForQuery(db(), "SELECT COUNT(*) FROM geopoints WHERE geopoint_id = ?", new String[] { "" + id });
	}
}
