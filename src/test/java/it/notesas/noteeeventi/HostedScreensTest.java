/*
 * Robolectric tests that place fragments into HomeActivity's container with host, then read their
 * ListViews or map, tap rows with tap, and follow the Intent the home screen starts. The map tests
 * take the GoogleMap from the hosted MapView and wait for its markers. Shop lists are narrowed
 * through the SearchView in the options menu and through category menu items. Two tests clear
 * private static fragment fields by reflection before Steps.rebuild to imitate a new process. The
 * connection-error test redirects http.proxyPort to a local HttpServer that answers 503, and it
 * puts the property back and stops the server in finally.
 */
package it.notesas.noteeeventi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import it.notesas.noteeeventi.db.Favorites;
import it.notesas.noteeeventi.fragment.*;
import it.notesas.noteeeventi.item.EventCategory;
import it.notesas.noteeeventi.item.EventListSingleton;
import it.notesas.noteeeventi.item.Geopoint;
import it.notesas.noteeeventi.item.Shop;

/** The event groups, the home map and the shops, each hosted in HomeActivity from its newInstance. */
@RunWith(RobolectricTestRunner.class)
public class HostedScreensTest {

	@Test
	public void eventGroupsListAllEventsCategoriesAndProgramsAndOpenEventsActivity() {
		HomeActivity home = Steps.startApp();
		// The test waits for the local event list to fill before it hosts the groups screen.
		Steps.waitFor(() -> EventListSingleton.getLocalInstance() != null && EventListSingleton.getLocalInstance().size() > 0);
		ListView list = list(host(home, EventsFragment.newInstance(5)), R.id.eventListView);
		// all events (18), header, the five categories with events (not Sport, id 2), header, two programs
		assertEquals(10, list.getCount());
		// Row 0 is the all-events entry, and its programNumber holds the total, 18.
		assertEquals(18, row(list, 0).second.programNumber);
		// Positions 2 to 6 are the five categories, and none of them may have id 2.
		for (int p = 2; p < 7; p++)
			assertTrue(row(list, p).first != 2);
		// Tapping the all-events row passes id -1, the same id EventsTest uses to open every
		// event.
		assertEquals(-1, tap(home, list, 0).getIntExtra("id", 0));
		Intent category = tap(home, list, 2);
		assertEquals(EventsActivity.class.getName(), category.getComponent().getClassName());
		// A category row passes its own id and its EventCategory title as the extras of
		// EventsActivity.
		assertEquals((int) row(list, 2).first, category.getIntExtra("id", 0));
		assertEquals(row(list, 2).second.title, category.getStringExtra("Title"));
	}

	@Test
	public void eventGroupsLoadOnceTheServerAnswersAgain() {
		// The first start fills the shared event list while the back end still answers.
		Steps.startApp();
		Steps.waitFor(() -> EventListSingleton.getLocalInstance() != null && EventListSingleton.getLocalInstance().size() > 0);
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1"); // nothing listens there: the start's fetch fails
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		try {
			// A second home screen starts while the proxy is broken, and the test waits until its
			// programsEvent field is null.
			Steps.waitFor(() -> ReflectionHelpers.getField(home, "programsEvent") == null);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// With the proxy restored, hosting the groups screen must load all ten rows.
		assertEquals(10, list(host(home, EventsFragment.newInstance(5)), R.id.eventListView).getCount());
	}

	@Test
	public void homeMapDrawsThePointsSwitchesFromItsMenuAndOpensAPoint() {
		HomeActivity home = Steps.startApp();
		GoogleMap map = ((MapView) host(home, FavouriteMapFragment.newInstance(0)).getView().findViewById(R.id.mappa)).getMap();
		Steps.waitFor(() -> map.getMarkers().size() == 5); // the points of the groups "punti"
		// The title shown in the first marker's info window must match the name of the point that
		// clicking that window opens.
		TextView title = (TextView) map.showInfoWindow(map.getMarkers().get(0)).findViewById(R.id.title);
		map.clickInfoWindow(map.getMarkers().get(0));
		assertEquals(title.getText(), ((Geopoint) shadowOf(home).getNextStartedActivity().getSerializableExtra("geopoint")).name);

		shadowOf(home).clickMenuItem(R.id.action_shop);
		Steps.waitFor(() -> map.getMarkers().size() == 15); // the shops within 40 km: all but 516
		map.clickInfoWindow(map.getMarkers().get(0));
		// The first shop marker opens PoiDetailsActivity. Its title must not be empty, and its
		// address must end with the town.
		PoiDetailsActivity shop = Robolectric.buildActivity(PoiDetailsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		assertTrue(((TextView) shop.findViewById(R.id.activityPoiDetailTitle)).getText().length() > 0);
		assertTrue(((TextView) shop.findViewById(R.id.activityPoiDetailAddress)).getText().toString().endsWith(" - Capannori"));
	}

	@Test
	public void shopGroupsListTheirCategoriesAndShops() {
		HomeActivity home = Steps.startApp();
		host(home, ChooseShopGroupFragment.newInstance(8));
		// Hosting a second group and then pressing back pops the back stack to the first group.
		// This checks that the first group's list survives the round trip.
		host(home, ChooseShopGroupFragment.newInstance(9)); // another group, then back to the first
		home.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		ListView categories = list(current(home), R.id.chooseListView);
		assertEquals(4, categories.getCount()); // club: 17, 23, 20, 21
		tap(home, categories, 1);               // 23 has no shops
		ListView empty = list(current(home), R.id.hotelListView);
		// The empty view is checked only after loading ends, because while loading it may be
		// hidden for other reasons.
		Steps.waitFor(() -> current(home).getView().findViewById(R.id.loading).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, empty.getEmptyView().getVisibility());

		// Back returns to the category list. Its first category lists two shops, and the search
		// "luna" narrows them to shop 501.
		home.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		tap(home, list(current(home), R.id.chooseListView), 0);
		ListView shops = list(current(home), R.id.hotelListView);
		Steps.waitFor(() -> shops.getCount() == 2);
		search(home, "luna");
		Steps.waitFor(() -> shops.getCount() == 1);
		assertEquals(501, ((Shop) tap(home, shops, 0).getSerializableExtra("shop")).id);

		// A group screen built from groups 8, 9 and 10 lists four shops, and its rows open
		// ShopDetailsActivity.
		ListView group = list(host(home, GroupShopFragment.newInstance(9, null, new ArrayList<>(Arrays.asList(8, 9, 10)))), R.id.hotelListView);
		Steps.waitFor(() -> group.getCount() == 4);
		assertEquals(ShopDetailsActivity.class.getName(), tap(home, group, 0).getComponent().getClassName());
	}

	/** Shop lists the system rebuilds in a new process list the same shops. */
	@Test
	public void shopListsRebuiltInANewProcessListTheSameShops() {
		HomeActivity home = Steps.startApp();
		tap(home, list(host(home, ChooseShopGroupFragment.newInstance(8)), R.id.chooseListView), 0); // 17: two shops
		ReflectionHelpers.setStaticField(ShopGroupFragment.class, "myCategory", -1); // as in a new process
		ListView shops = list(current(Steps.rebuild(home)), R.id.hotelListView);
		// The rebuilt list must still reach the same two shops even though the static category
		// field was cleared.
		Steps.waitFor(() -> shops.getCount() == 2);

		HomeActivity other = Steps.startApp();
		host(other, GroupShopFragment.newInstance(9, null, new ArrayList<>(Arrays.asList(8, 9, 10))));
		ReflectionHelpers.setStaticField(GroupShopFragment.class, "myCategories", null); // as in a new process
		ListView group = list(current(Steps.rebuild(other)), R.id.hotelListView);
		// The rebuilt group screen must likewise reach the four shops with its static category
		// list cleared.
		Steps.waitFor(() -> group.getCount() == 4);
	}

	@Test
	public void allShopsWithSearchAndTheCategoryFilter() {
		HomeActivity home = Steps.startApp();
		// The all-shops screen lists 16 shops before any filter is applied.
		ListView shops = list(host(home, ShoppingsActivitiesListFragment.newInstance(14, null)), R.id.hotelListView);
		Steps.waitFor(() -> shops.getCount() == 16);
		search(home, "disco");
		Steps.waitFor(() -> shops.getCount() == 2);
		search(home, "nothing like this");
		Steps.waitFor(() -> shops.getCount() == 0);
		// A search with no match leaves the list empty, and the list's empty view must then be
		// shown.
		assertEquals(View.VISIBLE, shops.getEmptyView().getVisibility());

		shadowOf(home).clickMenuItem(R.id.action_category4); // music: 502, 503
		Steps.waitFor(() -> shops.getCount() == 2);
		// The search applies on top of the music filter, so "live" keeps only shop 503 of the two
		// music shops.
		search(home, "live");
		Steps.waitFor(() -> shops.getCount() == 1);
		assertEquals(503, ((Shop) shops.getItemAtPosition(0)).id);
	}

	@Test
	public void aReusedShopRowShowsOnlyItsOwnCategoryIcons() {
		HomeActivity home = Steps.startApp();
		ListView shops = list(host(home, ShoppingsActivitiesListFragment.newInstance(14, null)), R.id.hotelListView);
		Steps.waitFor(() -> shops.getCount() == 16);
		int two = 0, one = 0;                   // 502 has two categories, 501 one
		for (int i = 0; i < 16; i++)
			if (((Shop) shops.getItemAtPosition(i)).id == 502) two = i; else if (((Shop) shops.getItemAtPosition(i)).id == 501) one = i;
		View row = shops.getAdapter().getView(two, null, shops);
		// 502's row, with its two icons, is reused as convertView for 501. Every icon left over
		// from 502 must be hidden again.
		shops.getAdapter().getView(one, row, shops);
		ViewGroup icons = (ViewGroup) row.findViewById(R.id.itemShopCategoryL);
		int shown = 0;
		// Only the children after the first are counted, and exactly one of them may be visible.
		for (int c = 1; c < icons.getChildCount(); c++)
			if (icons.getChildAt(c).getVisibility() == View.VISIBLE) shown++;
		assertEquals(1, shown);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void shopDetailsCallMailWebMapShareAndFavourite() {
		HomeActivity home = Steps.startApp();
		ListView shops = list(host(home, ShoppingsActivitiesListFragment.newInstance(14, null)), R.id.hotelListView);
		Steps.waitFor(() -> shops.getCount() == 16);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
		// Shop 501 starts as not a favourite, so the two taps at the end add it and then remove
		// it.
		Favorites.removeShop(501);
		ShopDetailsActivity details = Robolectric.buildActivity(ShopDetailsActivity.class, tap(home, shops, 0)).setup().get();
		assertEquals("Disco Luna", ((TextView) details.findViewById(R.id.activityShopDetailTitle)).getText().toString());
		Steps.waitFor(() -> ((ImageView) details.findViewById(R.id.image_top)).getDrawable() != null);
		Steps.assertPictureCoversSpinner(details, R.id.activityShopDetailHeader);
		assertEquals("tel:+39 0583 460501", click(details, R.id.shopCallLayout).getDataString());
		assertEquals("mailto:info501@negozi.example", click(details, R.id.activityShopDetailMailLL).getDataString());
		Intent web = click(details, R.id.activityShopDetailLinkWebSiteLL).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://www.negozio501.example", web.getDataString());
		// The address opens the map with the shop's latitude, compared here with a tolerance of
		// 1e-9.
		assertEquals(43.83, click(details, R.id.activityShopDetailAddressLL).getDoubleExtra("latitude", 0), 1e-9);
		assertEquals("com.facebook.FacebookActivity", click(details, R.id.shopShareLayout).getComponent().getClassName());

		details.findViewById(R.id.shopFavouriteClick).performClick();
		assertTrue(Favorites.isFavoriteShop(501));
		details.findViewById(R.id.shopFavouriteClick).performClick();
		assertFalse(Favorites.isFavoriteShop(501));
	}

	@Test
	public void aShopPictureThatDoesNotLoadStopsTheSpinner() {
		HomeActivity home = Steps.startApp();
		ListView shops = list(host(home, ShoppingsActivitiesListFragment.newInstance(14, null)), R.id.hotelListView);
		Steps.waitFor(() -> shops.getCount() == 16);
		// Row 1's intent is taken and its shop is given a picture path that is not on the server.
		Intent intent = tap(home, shops, 1);
		Shop shop = (Shop) intent.getSerializableExtra("shop");
		shop.pictureUrl = "pics/removed.png"; // no longer on the server
		// The changed shop is put back into the intent so the built screen reads the new URL.
		ShopDetailsActivity details = Robolectric.buildActivity(ShopDetailsActivity.class, intent.putExtra("shop", shop)).setup().get();
		// The spinner is visible at first and must go once the download fails.
		assertEquals(View.VISIBLE, details.findViewById(R.id.imageLoader).getVisibility());
		Steps.waitFor(() -> details.findViewById(R.id.imageLoader).getVisibility() == View.GONE);
	}

	@Test
	public void noAnswerShowsTheConnectionErrorDialogs() throws Exception {
		HomeActivity home = Steps.startApp();
		// a server that answers every request with 503 stands for the back end not answering
		HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// With length -1, sendResponseHeaders sends the 503 status with no body.
		down.createContext("/", exchange -> { exchange.sendResponseHeaders(503, -1); exchange.close(); });
		down.start();
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(down.getAddress().getPort()));
		try {
			// The dialog log is reset before each screen, so the wait that follows sees only the
			// dialog that screen raises.
			ShadowAlertDialog.reset();
			host(home, ShoppingsActivitiesListFragment.newInstance(14, null));
			Steps.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals(home.getString(R.string.connection_error_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
			ShadowAlertDialog.reset();
			host(home, FavouriteMapFragment.newInstance(0));
			Steps.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			// The home map's failed fetch uses the second error title, as the services menu does
			// below, while the shop list uses the first.
			assertEquals(home.getString(R.string.connection_error_title2), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
			ShadowAlertDialog.reset();
			shadowOf(home).clickMenuItem(R.id.action_service);
			Steps.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals(home.getString(R.string.connection_error_title2), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
			// the shop lists left before the answer comes
			for (Fragment left : new Fragment[] { GroupShopFragment.newInstance(9, null, new ArrayList<>(Arrays.asList(8))),
					ShopGroupFragment.newInstance(8, null, 17) }) {
				ShadowAlertDialog.reset();
				// Each fragment is committed and at once popped off the back stack, so it is gone
				// before the 503 arrives. The error dialog must still appear afterwards.
				home.getFragmentManager().beginTransaction().replace(R.id.container, left).addToBackStack(null).commit();
				home.getFragmentManager().executePendingTransactions();
				home.getFragmentManager().popBackStackImmediate();
				Steps.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			}
		} finally {
			System.setProperty("http.proxyPort", port);
			down.stop(0);
		}
	}

	private static void search(HomeActivity home, String query) {
		((SearchView) shadowOf(home).getOptionsMenu().findItem(R.id.action_search).getActionView()).setQuery(query, false);
	}

	private static Intent click(ShopDetailsActivity details, int id) {
		details.findViewById(id).performClick();
		return shadowOf(details).getNextStartedActivity();
	}

	@SuppressWarnings("unchecked")
	private static Pair<Integer, EventCategory> row(ListView list, int position) {
		// The rows of the event groups list are pairs of an id and an EventCategory.
		return (Pair<Integer, EventCategory>) list.getItemAtPosition(position);
	}

	private static Fragment current(HomeActivity home) {
		return home.getFragmentManager().findFragmentById(R.id.container);
	}

	private static ListView list(Fragment fragment, int id) {
		return (ListView) fragment.getView().findViewById(id);
	}

	private static Intent tap(HomeActivity home, ListView list, int position) {
		// No row view is passed, and position doubles as the row id. Idling the looper lets the
		// click handler start its screen before the intent is read.
		list.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(home).getNextStartedActivity();
	}

	/** As MainRecyclerAdapter hosts the carousel's screens. */
	private static Fragment host(HomeActivity home, Fragment fragment) {
		// The fragment is registered as current before the transaction. addToBackStack lets
		// onBackPressed and popBackStackImmediate return to the previous screen, and idling the
		// looper runs the commit.
		home.setCurrentFragment(fragment);
		home.getFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
		shadowOf(Looper.getMainLooper()).idle();
		return fragment;
	}
}
