/*
 * Drives the hotel and restaurant flows of the app under Robolectric: each test starts the app
 * through Steps, taps a carousel tile and a category in the chooser, then checks the list, search,
 * details screens, map and favourites built from the back end's answers. The private helpers chain
 * together: chooser taps a tile and returns the chooser list, choose clicks the category with the
 * given label and waits until the container holds a GenericGeopointListFragment, openList also
 * waits for that fragment's loading view to be gone, and openDetails builds the details activity
 * from the intent the list started. Favorites and the database helper singleton are static state
 * shared across tests, so favourite tests first remove their id to start from a known state.
 * Lists, filters and pictures arrive asynchronously, so results are polled with Steps.waitFor
 * instead of read at once.
 */
package it.notesas.noteeeventi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.function.IntPredicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import it.notesas.noteeeventi.db.CoffeeTypesDatabaseHelperSingleton;
import it.notesas.noteeeventi.db.Favorites;
import it.notesas.noteeeventi.fragment.GenericGeopointListFragment;
import it.notesas.noteeeventi.item.Category;
import it.notesas.noteeeventi.item.Geopoint;
import it.notesas.noteeeventi.item.Restoration;

/** Hotels and restaurants, from the carousel tiles to the lists, the search, the details and the map. */
@RunWith(RobolectricTestRunner.class)
public class HotelsRestaurantsTest {

	@Test
	public void hotelTileOpensACategoryOfAccommodations() {
		ListView list = openList(Steps.startApp(), 8, "Hotel");
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(position(list, "Hotel Villa Verde") >= 0);
	}

	@Test
	public void restaurantTileOpensACategoryOfRestaurants() {
		ListView list = openList(Steps.startApp(), 7, "Pizzerie");
		assertEquals(3, list.getAdapter().getCount());
		assertTrue(position(list, "Pizzeria Vesuvio") >= 0);
	}

	@Test
	public void searchFiltersTheListAndClearingBringsItBack() {
		HomeActivity home = Steps.startApp();
		ListView list = openList(home, 7, "Pizzerie");
		// The search view is the action view of the activity's options menu item, reached through
		// the Robolectric shadow; setQuery with false only changes the text and does not submit
		// it.
		SearchView search = (SearchView) shadowOf(home).getOptionsMenu().findItem(R.id.action_search).getActionView();
		search.setQuery("vesuvio", false);
		// The count is polled because the list is not yet filtered when setQuery returns.
		Steps.waitFor(() -> list.getAdapter().getCount() == 1);
		search.setQuery("v", false); // back to one letter: the three addresses in "Via"
		Steps.waitFor(() -> list.getAdapter().getCount() == 3);
		search.setQuery("nessuno", false);
		Steps.waitFor(() -> list.getAdapter().getCount() == 0);
		// With no matches the ListView shows its empty view in place of the rows.
		assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
		search.setQuery("", false);
		Steps.waitFor(() -> list.getAdapter().getCount() == 3);
	}

	@Test
	public void anAccommodationShowsItsDetailsAndActions() {
		HomeActivity home = Steps.startApp();
		// Clearing favourite 201 first makes the first click in favourite() add it rather than
		// remove it, whatever an earlier test left behind.
		Favorites.removeAccomodation(201);
		Activity details = openDetails(home, openList(home, 8, "Hotel"), "Hotel Le Colline", HotelDetailsActivity.class);
		assertEquals("Via delle Colline 10 - Capannori", text(details, R.id.activityAccDetailAddress));
		assertTrue(text(details, R.id.activityAccDetailMainText).contains("A quiet hotel"));
		actions(details, "tel:+39 0583 430201", R.id.activityAccDetailMailLL, R.id.activityAccDetailLinkWebSiteLL);
		// click returns the next intent the details screen started, so the address row is checked
		// by the activity class it targets.
		assertEquals(MapActivity.class.getName(), click(details, R.id.activityAccDetailAddressLL).getComponent().getClassName());
		favourite(details, "accomodations", "accomodation_id", 201, Favorites::isFavoriteAccomodation, "accomodation_201.jpg");
	}

	/**
	 * Native graphics mode makes Robolectric lay out and draw views with its real graphics stack
	 * for the header picture check below.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aRestaurantShowsItsDetailsAndActions() {
		HomeActivity home = Steps.startApp();
		Favorites.removeRestoration(301);
		Activity details = openDetails(home, openList(home, 7, "Ristoranti"), "Ristorante Da Gino", RestorationDetailsActivity.class);
		Steps.assertPictureCoversSpinner(details, R.id.activityRestDetailHeader);
		assertEquals("Via Roma 12 - Capannori", text(details, R.id.activityRestDetailAddress));
		assertTrue(text(details, R.id.activityRestDetailMainText).contains("Giorni di chiusura: lunedì"));
		actions(details, "tel:+39 0583 440301", R.id.activityRestDetailMailLL, R.id.activityRestDetailLinkWebSiteLL);
		assertEquals(MapActivity.class.getName(), click(details, R.id.activityRestDetailAddressLL).getComponent().getClassName());
		favourite(details, "restorations", "restoration_id", 301, Favorites::isFavoriteRestoration, "restoration_301.jpg");
	}

	/** A restaurant picture that does not load stops the spinner, as a shop's does. */
	@Test
	public void aRestaurantPictureThatDoesNotLoadStopsTheSpinner() {
		HomeActivity home = Steps.startApp();
		Favorites.removeRestoration(301);
		ListView list = openList(home, 7, "Ristoranti");
		// Only the intent is recorded by the shadow; it is read back so its Restoration extra can
		// be changed before the details screen is built from it.
		shadowOf(list).performItemClick(position(list, "Ristorante Da Gino"));
		Intent intent = shadowOf(home).getNextStartedActivity();
		Restoration restoration = (Restoration) intent.getSerializableExtra("restoration");
		restoration.pictureUrl = "pics/removed.png"; // no longer on the server
		// putExtra with the same key replaces the Restoration in the intent, so the details screen
		// sees the changed picture path.
		Activity details = Robolectric.buildActivity(RestorationDetailsActivity.class, intent.putExtra("restoration", restoration)).setup().get();
		// Right after setup the spinner shows; the wait then proves it is hidden once the picture
		// fails to load.
		assertEquals(View.VISIBLE, details.findViewById(R.id.imageLoader).getVisibility());
		Steps.waitFor(() -> details.findViewById(R.id.imageLoader).getVisibility() == View.GONE);
	}

	@Test
	public void theMapShowsThePlaceMarker() {
		HomeActivity home = Steps.startApp();
		Activity details = openDetails(home, openList(home, 8, "Hotel"), "Hotel Villa Verde", HotelDetailsActivity.class);
		Intent intent = click(details, R.id.activityAccDetailAddressLL);
		MapActivity activity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
		// A one-element array lets the callback store the map, since a lambda can only capture
		// effectively final locals.
		GoogleMap[] map = new GoogleMap[1];
		((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
		// getMapAsync may call back later, so the map is polled for before its markers are read.
		Steps.waitFor(() -> map[0] != null);
		Marker marker = map[0].getMarkers().get(0);
		assertEquals(43.851, marker.getPosition().latitude, 1e-9);
		assertEquals(10.565, marker.getPosition().longitude, 1e-9);
		assertEquals(43.851, map[0].getCameraPosition().target.latitude, 1e-9);
	}

	@Test
	public void anEmptyCategoryShowsTheEmptyView() {
		HomeActivity home = Steps.startApp();
		// Builds the list fragment directly, bypassing the chooser, with arguments for which the
		// back end returns no places.
		home.getFragmentManager().beginTransaction()
				.replace(R.id.container, GenericGeopointListFragment.newInstance(7, null, 2, 3)).commit();
		// Both conditions are needed: the commit is asynchronous, and until the list fragment is
		// in the container loaded() would read another fragment's view.
		Steps.waitFor(() -> container(home) instanceof GenericGeopointListFragment && loaded(home));
		ListView list = (ListView) container(home).getView().findViewById(R.id.geopointListView);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
	}

	@Test
	public void noAnswerShowsTheConnectionError() throws Exception {
		HomeActivity home = Steps.startApp();
		// The latest dialog before the tap is kept so the wait spots a new one by identity, even
		// if an earlier dialog is still recorded.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		String port = System.getProperty("http.proxyPort");
		// Port 0 asks for any free port; the try-with-resources closes the socket at once, so
		// nothing listens on that port afterwards.
		try (ServerSocket closed = new ServerSocket(0)) {
			// With the proxy port pointing at the closed socket, the app's requests are refused
			// and the connection error dialog appears.
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try {
			choose(home, 8, "Hotel");
			Steps.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		} finally {
			// System properties are global to the test JVM, so the port is restored in finally
			// even when the wait fails.
			System.setProperty("http.proxyPort", port);
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// While the error dialog shows, the list's loading view is still visible.
		assertFalse(loaded(home));
		assertEquals(home.getString(R.string.connection_error_title), shadowOf(dialog).getTitle().toString());
		// After the positive button is pressed, with the proxy port already restored, idling the
		// main looper lets the loading view be hidden.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(loaded(home));
	}

	@Test
	public void aPlaceWithNoNumberSaysSoInsteadOfCalling() {
		HomeActivity home = Steps.startApp();
		Activity details = openDetails(home, openList(home, 7, "Pizzerie"), "Pizzeria Vesuvio", RestorationDetailsActivity.class);
		// Pizzeria Vesuvio has no number, so the call row shows a dialog and starts no activity.
		details.findViewById(R.id.callLayout).performClick();
		assertEquals("No number", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(details).getNextStartedActivity());
	}

	/** A category tapped twice quickly, or just before leaving the app, opens its list. */
	@Test
	public void aCategoryTappedTwiceOrJustBeforeLeavingOpensItsList() {
		// Runs the double tap for both tiles, 8 and 7, each in a freshly started app.
		for (int tile : new int[] { 8, 7 }) {
			HomeActivity home = Steps.startApp();
			ListView categories = chooser(home, tile);
			shadowOf(categories).performItemClick(0);
			shadowOf(categories).performItemClick(0); // before the list has replaced the chooser
			// The wait shows that the second tap did not stop the list from replacing the chooser.
			Steps.waitFor(() -> container(home) instanceof GenericGeopointListFragment);
		}
		HomeActivity home = Steps.startApp();
		shadowOf(chooser(home, 8)).performItemClick(0);
		// Saving the instance state right after the tap mimics the user leaving; the wait checks
		// the list still takes the chooser's place afterwards.
		InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(home, new Bundle()); // the user leaves
		Steps.waitFor(() -> container(home) instanceof GenericGeopointListFragment);
	}

	/** A chooser the system rebuilds in a new process lists its categories. */
	@Test
	public void aChooserRebuiltInANewProcessListsItsCategories() {
		for (int[] tile : new int[][] { { 8, 5 }, { 7, 4 } }) { // tile, categories
			HomeActivity home = Steps.startApp();
			chooser(home, tile[0]);
			// Clearing the static category list of the chooser fragment's class leaves the rebuilt
			// chooser unable to rely on what the first instance loaded.
			ReflectionHelpers.setStaticField(container(home).getClass(), "mycategories", new ArrayList<Integer>()); // as in a new process
			// Steps.rebuild recreates the activity, and the rebuilt chooser must still list 5
			// categories for tile 8 and 4 for tile 7.
			assertEquals(tile[1], chooser(Steps.rebuild(home)).getCount());
		}
	}

	private static ListView chooser(HomeActivity home, int tile) {
		Steps.tapTile(home, tile);
		return chooser(home);
	}

	/**
	 * Reads the chooser list from whatever fragment is in the container, so it is only valid while
	 * the chooser is shown.
	 */
	private static ListView chooser(HomeActivity home) {
		return (ListView) container(home).getView().findViewById(R.id.chooseListView);
	}

	/** Taps the tile, then the category with this label in the chooser, and waits for the list. */
	private static ListView openList(HomeActivity home, int tile, String category) {
		// choose only waits for the list fragment; the loaded() wait also makes sure its rows have
		// arrived before the ListView is returned.
		choose(home, tile, category);
		Steps.waitFor(() -> loaded(home));
		return (ListView) container(home).getView().findViewById(R.id.geopointListView);
	}

	private static void choose(HomeActivity home, int tile, String category) {
		ListView categories = chooser(home, tile);
		// Every category whose label matches is clicked; if none matches, no click happens and the
		// container never switches to a list fragment.
		for (int i = 0; i < categories.getCount(); i++)
			if (category.equals(((Category) categories.getItemAtPosition(i)).label.toString()))
				shadowOf(categories).performItemClick(i);
		Steps.waitFor(() -> container(home) instanceof GenericGeopointListFragment);
	}

	private static Activity openDetails(HomeActivity home, ListView list, String name, Class<? extends Activity> type) {
		shadowOf(list).performItemClick(position(list, name));
		// Under Robolectric the details activity is not launched, only recorded, so it is built by
		// hand from this intent.
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		Activity details = Robolectric.buildActivity(type, intent).setup().get();
		// Waits for the top picture to be drawn so checks on the screen run after its asynchronous
		// load.
		Steps.waitFor(() -> ((ImageView) details.findViewById(R.id.image_top)).getDrawable() != null);
		return details;
	}

	/** Call, e-mail, web site and share: each starts its activity. */
	private static void actions(Activity details, String tel, int mail, int web) {
		Intent call = click(details, R.id.callLayout);
		// The call row starts ACTION_CALL with the tel: URI, so the number comes from the place's
		// data, e.g. "tel:+39 0583 430201" for hotel 201.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(tel, call.getDataString());
		assertTrue(click(details, mail).getDataString().startsWith("mailto:info"));
		// The web site row opens a chooser rather than one browser directly.
		assertEquals(Intent.ACTION_CHOOSER, click(details, web).getAction());
		// INTERNET is granted on the shadow application before the share row is clicked and
		// checked.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
		assertEquals("com.facebook.FacebookActivity", click(details, R.id.shareLayout).getComponent().getClassName());
	}

	/** Adds the favourite (database row, Favorites, picture file), then removes it. */
	private static void favourite(Activity details, String table, String idColumn, int id, IntPredicate isFavorite, String picture) {
		// The first click adds the favourite: the label switches to the remove text and both the
		// Favorites check and a database row must be present.
		details.findViewById(R.id.favouriteClick).performClick();
		assertEquals(details.getString(R.string.remove_from_favourite), text(details, R.id.activityDetailPoiAddPreferiti));
		assertTrue(isFavorite.test(id) && rows(details, table, idColumn + " = " + id) > 0);
		// The picture file is written to the app's files directory asynchronously, so its size is
		// polled until it is non-zero.
		Steps.waitFor(() -> new File(details.getFilesDir(), picture).length() > 0);
		// The second click removes it again; the final assert uses || so neither the Favorites
		// entry nor any row may remain.
		details.findViewById(R.id.favouriteClick).performClick();
		assertEquals(details.getString(R.string.add_to_favourite), text(details, R.id.activityDetailPoiAddPreferiti));
		assertFalse(isFavorite.test(id) || rows(details, table, idColumn + " = " + id) > 0);
	}

	private static long rows(Activity details, String table, String where) {
		// queryNumEntries counts the rows matching the where clause, e.g. "accomodation_id = 201"
		// in table accomodations.
		return DatabaseUtils.queryNumEntries(CoffeeTypesDatabaseHelperSingleton.getDbHelper(details).getReadableDatabase(), table, where);
	}

	private static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling the main looper runs work posted by the click, so an activity started from it is
		// recorded before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Returns the first position whose Geopoint name matches exactly, or -1 if none does.
	 */
	private static int position(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((Geopoint) list.getAdapter().getItem(i)).name.equals(name))
				return i;
		return -1;
	}

	private static boolean loaded(HomeActivity home) {
		// Loaded means the loading view of the fragment in the container is GONE; it only makes
		// sense while a list fragment is shown.
		return container(home).getView().findViewById(R.id.loading).getVisibility() == View.GONE;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Fragment container(HomeActivity home) {
		return home.getFragmentManager().findFragmentById(R.id.container);
	}
}
