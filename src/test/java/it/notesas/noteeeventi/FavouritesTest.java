/*
 * Robolectric tests for favourites. Tapping a detail screen's favourite control updates Favorites
 * and the SQLite tables reached through CoffeeTypesDatabaseHelperSingleton, and a later start
 * loads them back into Favorites and into the favourites list hosted in HomeActivity. newProcess
 * runs before each test and is also called partway through a test to imitate a restart: it closes
 * and clears the helper singleton by reflection and empties every Favorites category, so the next
 * start must rebuild both from the database file. The helpers follow the home screen's next
 * started Intent or its container fragment, and they idle the main looper or wait for the loading
 * view before anything is read.
 */
package it.notesas.noteeeventi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import it.notesas.noteeeventi.db.CoffeeTypesDatabaseHelperSingleton;
import it.notesas.noteeeventi.db.CoffeeeTypesDatabaseHelper;
import it.notesas.noteeeventi.db.Favorites;
import it.notesas.noteeeventi.fragment.CarouselFragment;
import it.notesas.noteeeventi.item.Event;
import it.notesas.noteeeventi.item.Geopoint;
import it.notesas.noteeeventi.item.Restoration;
import it.notesas.noteeeventi.utility.CoffeeTypesProperties;
import it.notesas.noteeeventi.utility.CoffeeTypesUtilities;
import it.notesas.noteeeventi.utility.ServerConnections;

/** Favourites kept in the database, loaded at the start, listed from the carousel. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	/**
	 * The helper singleton and Favorites outlive each test's Application (as they outlive nothing in a
	 * new process): each test, and each restart of the app, starts without them.
	 */
	@Before
	public void newProcess() {
		// The private static field is read by reflection. Closing the old helper releases its open
		// database before the reference is dropped.
		CoffeeeTypesDatabaseHelper old = ReflectionHelpers.getStaticField(CoffeeTypesDatabaseHelperSingleton.class, "dbHelper");
		if (old != null)
			old.close();
		ReflectionHelpers.setStaticField(CoffeeTypesDatabaseHelperSingleton.class, "dbHelper", null);
		// Each category is emptied one id at a time through its remove method. Restorations,
		// accommodations and shops come back typed as Geopoint.
		for (Event e : Favorites.getAllEvents()) Favorites.removeEvent(e.id);
		for (Geopoint g : Favorites.getAllGeopoints()) Favorites.removeGeopoint(g.id);
		for (Geopoint g : Favorites.getAllRestorations()) Favorites.removeRestoration(g.id);
		for (Geopoint g : Favorites.getAllAccomodations()) Favorites.removeAccomodation(g.id);
		for (Geopoint g : Favorites.getAllShops()) Favorites.removeShop(g.id);
	}

	@Test
	public void favouritesLastAcrossARestartAndOpenFromTheList() {
		HomeActivity home = Steps.startApp();
		Event event = Favorites.getAllMainEvents().get(0);
		Steps.tapTile(home, event.id);
		// The first main event is made a favourite from its details screen.
		tapFavourite(opened(home, EventDetailsActivity.class));
		// The first point of group 8 is fetched from the back end, opened through the home
		// screen's click handler, and made a favourite too.
		Geopoint point = ServerConnections.getJSON_AllPoiByGroupId(8, null).get(0);
		home.onGeopointItemClicked(point);
		tapFavourite(opened(home, PoiDetailsActivity.class));

		newProcess();
		home = Steps.startApp();
		// After the imitated restart, both favourites must reappear in Favorites, loaded from the
		// database. The event's name must be restored as well, not only its id.
		Steps.waitFor(() -> Favorites.isFavoriteEvent(event.id) && Favorites.isFavoriteGeopoint(point.id));
		assertEquals(event.name, Favorites.getEvent(event.id).name);

		ListView list = favouriteList(home);
		// The favourites list holds exactly one row, and that row is the point.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(point.name, ((Geopoint) list.getAdapter().getItem(0)).name);
		// the row shows the picture saved when it was added (96x64), not the 120x120 placeholder
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(96, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.itemPoiImage)).getDrawable()).getBitmap().getWidth());
		// Clicking that row must open PoiDetailsActivity with the same point, serialized under
		// "geopoint".
		list.performItemClick(row, 0, 0);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(PoiDetailsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(point.id, ((Geopoint) intent.getSerializableExtra("geopoint")).id);
	}

	@Test
	public void removeDeletesTheRow() {
		HomeActivity home = Steps.startApp();
		Restoration restaurant = ServerConnections.getJSON_RestorationsByCategoryId(1).get(0);
		// The first restaurant of category 1 is opened. Tapping the favourite control twice adds
		// and then deletes its row in the restorations table and clears the flag.
		home.onRestaurantItemClicked(restaurant);
		Activity screen = opened(home, RestorationDetailsActivity.class);
		tapFavourite(screen);
		assertEquals(1, rows("restorations"));
		tapFavourite(screen);
		assertEquals(0, rows("restorations"));
		assertFalse(Favorites.isFavoriteRestoration(restaurant.id));
	}

	@Test
	public void aFavouriteHotelOpenedFromTheListShares() {
		HomeActivity home = Steps.startApp();
		home.onHotelItemClicked(ServerConnections.getJSON_AccomodationsByCategoryId(1).get(0));
		tapFavourite(opened(home, HotelDetailsActivity.class));
		// The hotel is the only favourite, so row 0 of the favourites list is that hotel. The
		// click passes no view.
		favouriteList(home).performItemClick(null, 0, 0);
		Activity hotel = opened(home, HotelDetailsActivity.class);
		// Sharing from the details screen reopened through the list must reach the Facebook
		// activity.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
		hotel.findViewById(R.id.shareLayout).performClick();
		assertEquals("com.facebook.FacebookActivity", shadowOf(hotel).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anEmptyListShowsItsDialogAndGoesBack() {
		HomeActivity home = Steps.startApp();
		// newProcess has removed every favourite, so opening the list brings up the no_fav_items
		// dialog.
		favouriteList(home);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.no_fav_items), shadowOf(dialog).getMessage().toString());
		// Pressing OK and idling the looper must return the container to the carousel.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(home.getFragmentManager().findFragmentById(R.id.container) instanceof CarouselFragment);
	}

	/** Resumed again before its list has loaded, the screen lists each favourite once. */
	@Test
	public void aResumeBeforeTheListHasLoadedListsEachFavouriteOnce() {
		// The back end is started directly, and the activity is built through a controller, so the
		// test can pause and resume the screen later.
		backend.BackendServer.start();
		ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class);
		HomeActivity home = Steps.openHome(screen);
		// One favourite point is added, so a correct list has exactly one row.
		Favorites.addGeopoint(ServerConnections.getJSON_AllPoiByGroupId(8, null).get(0));
		CountDownLatch slow = new CountDownLatch(1);
		// AsyncTask.execute(Runnable) uses the serial executor. This blocking task, queued first,
		// holds back the tasks queued after it until the latch is released. An interruption simply
		// ends the wait.
		AsyncTask.execute(() -> { try { slow.await(); } catch (InterruptedException e) { } }); // a slow task first
		// The favourites tile starts its list load, which waits behind the blocked task.
		Steps.tapTile(home, 13);
		// Pausing and resuming while that load is still pending would queue a second load if the
		// screen did not guard against it.
		screen.pause().resume();
		slow.countDown();
		// With the latch released, the list must show the single favourite once and not twice.
		assertEquals(1, loadedList(home).getAdapter().getCount());
	}

	@Test
	public void theDatabaseIsCopiedOnceAndNotOverAUsedOne() {
		// On a fresh run the database file must not exist until the splash screen has copied it
		// into place.
		File file = RuntimeEnvironment.getApplication().getDatabasePath(CoffeeTypesProperties.DB_NAME);
		assertFalse(file.exists());
		loaded(Robolectric.buildActivity(SplashActivity.class).create().get());
		assertTrue(file.exists());
		assertEquals(0, rows("shops"));
		// A restoration row is inserted straight into the copied file, marking it as used. Its
		// creation date is the current time.
		CoffeeTypesDatabaseHelperSingleton.getDbHelper(null).getWritableDatabase()
				.execSQL("INSERT INTO restorations (restoration_id, name, description, address, city, picture_url, creation_date)"
						+ " VALUES (7, 'Trattoria', '', '', '', '', ?)", new Object[] { CoffeeTypesUtilities.getCurrentTime() });

		newProcess();
		// A second start, after the imitated restart, must keep the used file: restoration 7 has
		// to load as a favourite, and the table must still hold its single row.
		loaded(Robolectric.buildActivity(SplashActivity.class).create().get());
		assertTrue(Favorites.isFavoriteRestoration(7));
		assertEquals(1, rows("restorations"));
		// The "Copio" message on the DATABASE tag must be logged on only one of the two starts.
		assertEquals(1, ShadowLog.getLogsForTag("DATABASE").stream().filter(l -> l.msg.startsWith("Copio")).count());
	}

	/** Waits for the splash's five favourites tasks to finish. */
	private static void loaded(SplashActivity splash) {
		// The splash's private executor is read by reflection so the test can count its completed
		// tasks.
		ThreadPoolExecutor executor = ReflectionHelpers.getField(splash, "executor");
		Steps.waitFor(() -> executor.getCompletedTaskCount() == 5);
	}

	/** The detail screen the home screen has just started, built from its intent. */
	private static Activity opened(HomeActivity home, Class<? extends Activity> screen) {
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The check fails fast if the tap opened another screen, and otherwise the screen is built
		// and set up from that intent.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void tapFavourite(Activity screen) {
		screen.findViewById(R.id.favouriteClick).performClick();
		// Idling the main looper lets the label change and any other posted UI work run before the
		// caller checks anything.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Taps the favourites tile (13) and waits for the list to load. */
	private static ListView favouriteList(HomeActivity home) {
		Steps.tapTile(home, 13);
		return loadedList(home);
	}

	private static ListView loadedList(HomeActivity home) {
		View view = home.getFragmentManager().findFragmentById(R.id.container).getView();
		// The list counts as loaded when the container fragment's loading view is gone.
		Steps.waitFor(() -> view.findViewById(R.id.loading).getVisibility() == View.GONE);
		return (ListView) view.findViewById(R.id.favouriteListView);
	}

	private static long rows(String table) {
		// A null context is passed, so each test calls this only after a start has created the
		// helper.
		return DatabaseUtils.queryNumEntries(CoffeeTypesDatabaseHelperSingleton.getDbHelper(null).getReadableDatabase(), table);
	}
}
