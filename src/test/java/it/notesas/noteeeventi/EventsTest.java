/*
 * Robolectric tests that drive the home screen through Steps, take the Intent each tap starts, and
 * build the target activity from that Intent to check what it shows and what it asks the back end.
 * The private helpers chain in a fixed order: tapCategory or openDetails start the app and capture
 * the next started Intent, openList builds EventsActivity and waits for its loading view to go,
 * and list, rows, footer and scrollToEnd then read the resulting ListView. Tests that need a
 * failed or broken connection point the http.proxyPort system property at a local socket and put
 * the saved value back in a finally block. Tests that count requests through asked first reset
 * BackendServer.
 */
package it.notesas.noteeeventi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

import backend.BackendServer;
import it.notesas.noteeeventi.db.CoffeeTypesDatabaseHelperSingleton;
import it.notesas.noteeeventi.db.Favorites;
import it.notesas.noteeeventi.item.Event;

/** The carousel's event tiles, the events of a category page by page, and an event's details. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

	@Test
	public void mainAndHighlightTilesOpenTheirEvent() {
		HomeActivity home = Steps.startApp();
		// Both tiles are tapped on the same home screen, and each must start EventDetailsActivity
		// with the Event whose id equals the tile id, serialized under "event".
		for (int id : new int[] { 101, 104 }) {
			Steps.tapTile(home, id);
			// getNextStartedActivity removes the intent it returns, so the second pass of the loop
			// reads the intent from the second tap and not the one from the first.
			Intent next = shadowOf(home).getNextStartedActivity();
			assertEquals(EventDetailsActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(id, ((Event) next.getSerializableExtra("event")).id);
		}
	}

	@Test
	public void categoryTileListsItsEventsUnderTheScreensOwnTitle() {
		Intent intent = tapCategory(1);                     // teatro
		assertEquals(3, intent.getIntExtra("id", 0));
		// The tile sends an empty Title extra, so the "Teatro" title checked below has to come
		// from the screen itself and not from the intent.
		assertEquals("", intent.getStringExtra("Title"));
		EventsActivity events = openList(intent);
		assertEquals("Teatro", events.getTitle().toString());
		// rows leaves out the footer, so three means three events. Three events fit on one page,
		// so the footer is hidden.
		assertEquals(3, rows(list(events)));
		assertEquals(View.GONE, footer(list(events)).getVisibility());
	}

	@Test
	public void scrollingToTheFooterLoadsTheNextPageAndTheLastPageHidesIt() {
		// The request log is cleared so that asked counts only this test's requests.
		BackendServer.reset();
		ListView list = list(openList(tapCategory(2)));     // musica: 10 events
		// The first page holds 8 of the 10 events, and a visible footer shows that more can be
		// loaded.
		assertEquals(8, rows(list));
		assertEquals(View.VISIBLE, footer(list).getVisibility());
		// Scrolling until the footer is the last visible position asks for page 2. The wait ends
		// once 8 + 2 = 10 rows are listed.
		scrollToEnd(list);
		Steps.waitFor(() -> rows(list) == 10);
		// A second scroll to the end would ask for a third page if the list still expected one.
		// The checks below need exactly one page-2 request for category 6 and none for page 3.
		scrollToEnd(list);
		assertEquals(View.GONE, footer(list).getVisibility());
		// The hidden footer's parent must also take up no height, not only be invisible.
		assertEquals(0, ((View) footer(list).getParent()).getHeight());
		assertEquals(1, asked("category_id=6&page=2"));
		assertEquals(0, asked("page=3"));
	}

	@Test
	public void allEventsComeInOneUnpagedAnswer() {
		BackendServer.reset();
		// The id -1 extra opens the list of all events with no tile involved. The screen sets its
		// own title, as checked next.
		EventsActivity events = openList(new Intent(RuntimeEnvironment.getApplication(), EventsActivity.class).putExtra("id", -1));
		ListView list = list(events);
		assertEquals("Tutti gli eventi", events.getTitle().toString());
		// All 18 events arrive in one answer, so there is no footer to show.
		assertEquals(18, rows(list));
		assertEquals(View.GONE, footer(list).getVisibility());
		// Scrolling to the end would set off a paged request if the list paged. The two counts
		// below confirm that only the getallevents call went out.
		scrollToEnd(list);
		assertEquals(1, asked("/getallevents?language_id="));
		assertEquals(0, asked("getevent_by_category"));
	}

	@Test
	public void noAnswerShowsTheConnectionErrorAndClosesTheEmptyList() throws Exception {
		// The intent is taken while the proxy still reaches the back end, so the home screen's own
		// start works normally.
		Intent intent = tapCategory(1);
		// The previous proxy port is saved so the finally block can put it back for the tests that
		// run after this one.
		String port = System.getProperty("http.proxyPort");
		// ServerSocket(0) binds a free ephemeral port, and try-with-resources closes it straight
		// away. The proxy then points at a port nothing listens on when the list opens.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try {
			EventsActivity events = openList(intent);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(events.getString(R.string.connection_error_title), shadowOf(dialog).getTitle().toString());
			// Pressing OK on the error dialog and idling the main looper runs whatever it posts.
			// The empty list screen must then be finishing.
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(events.isFinishing());
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void aRowReusedAfterAPostponedEventShowsTheNextDatesInTheirOwnColour() {
		ListView list = list(openList(tapCategory(2)));     // musica: 108 is postponed
		int postponed = 0, other = 0;
		// The loop keeps the last deferred event (deferred == 1) and the last other event it
		// finds, so both positions are known whatever order the server sends.
		for (int i = 0; i < rows(list); i++)
			if (((Event) list.getItemAtPosition(i)).deferred == 1) postponed = i; else other = i;
		// The postponed event is drawn into a new row, and its date text must be red.
		View row = list.getAdapter().getView(postponed, null, list);
		TextView date = (TextView) row.findViewById(R.id.eventItemDateText);
		assertEquals(Color.RED, date.getCurrentTextColor());
		// The same row view is passed back as convertView for the other event, which is how a
		// scrolling ListView reuses rows. date still points into that row.
		list.getAdapter().getView(other, row, list);
		// A row drawn from scratch for the same event gives the expected colour. The reused row
		// must match it, so the red of the postponed event must not stay behind.
		View fresh = list.getAdapter().getView(other, null, list);
		assertEquals(((TextView) fresh.findViewById(R.id.eventItemDateText)).getCurrentTextColor(), date.getCurrentTextColor());
	}

	/** A picture the server does not have: the spinner goes and the placeholder shows. */
	@Test
	public void anEventPictureThatFailsToLoadShowsThePlaceholder() {
		HomeActivity home = Steps.startApp();
		Event main = Favorites.getAllMainEvents().get(0);
		// The test waits until the main event's picture has been saved, then removes it, so the
		// carousel has to download it again instead of reading the saved copy.
		Steps.waitFor(() -> Favorites.isMainEventImage(main.id));
		Favorites.removeMainEventImage(main.id);
		String picture = main.mainPictureUrl;
		main.mainPictureUrl = "pics/missing.png";
		RecyclerView carousel = Steps.carouselList(home);
		// Notifying the adapter and idling the looper rebinds the carousel with the missing URL.
		carousel.getAdapter().notifyDataSetChanged();
		shadowOf(Looper.getMainLooper()).idle();
		// The carousel's first item is itself a RecyclerView, and its own first item is the main
		// event's tile.
		View tile = ((RecyclerView) carousel.findViewHolderForAdapterPosition(0).itemView).findViewHolderForAdapterPosition(0).itemView;
		// The tile's spinner must go once the download fails, and the image view must still hold a
		// drawable, which is the placeholder.
		Steps.waitFor(() -> tile.findViewById(R.id.imageLoader).getVisibility() == View.GONE);
		assertNotNull(((ImageView) tile.findViewById(R.id.image)).getDrawable());
		main.mainPictureUrl = picture;                      // the next start downloads it again

		Steps.tapTile(home, 3);                             // cinema
		// The list is built from the intent the cinema tile started.
		ListView list = list(openList(shadowOf(home).getNextStartedActivity()));
		((Event) list.getItemAtPosition(0)).pictureUrl = "pics/missing.png";
		// A row drawn for the first event, whose picture URL now points at a missing file, must
		// also stop its spinner.
		View row = list.getAdapter().getView(0, null, list);
		Steps.waitFor(() -> row.findViewById(R.id.imageLoader).getVisibility() == View.GONE);
	}

	@Test
	public void tappingAnEventOpensItsDetails() {
		EventsActivity events = openList(tapCategory(3));   // cinema: 105, 116
		// performItemClick(1) taps the second row. It must open the details of that row's event,
		// id 116.
		shadowOf(list(events)).performItemClick(1);
		Intent next = shadowOf(events).getNextStartedActivity();
		assertEquals(EventDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(116, ((Event) next.getSerializableExtra("event")).id);
	}

	@Test
	public void detailsShowTheEvent() {
		EventDetailsActivity details = openDetails(101);
		// shown[i] is the text expected inside views[i]. The dates view appears twice because both
		// dates of the event must be in it, and ":00" checks only that an hour is displayed.
		String[] shown = { "Spring festival", "Other events", "20/04/2030", "21/04/2030", ":00", "Free entry",
				"eventi@comune.example", details.getString(R.string.website_label), "Piazza del Municipio 1 - Capannori",
				"A day of celebration", "Town council culture office", "+39 0583 428111", "+39 333 1234567" };
		int[] views = { R.id.activityEventDetailTitle, R.id.activityEventDetailCategories, R.id.activityEventDatesText,
				R.id.activityEventDatesText, R.id.activityEventHoursText, R.id.activityEventTicketText,
				R.id.activityEventEmailText, R.id.activityEventDetailLinkWebSite, R.id.activityEventDetailAddress,
				R.id.activityEventDetailMainText, R.id.activityEventPlanner, R.id.activityEventContactsPhone,
				R.id.activityEventContactsMobile };
		for (int i = 0; i < views.length; i++) {
			TextView view = (TextView) details.findViewById(views[i]);
			// The expected text is used as the assertion message, so a failure names the missing
			// value. Each view must also be shown, not only hold the text.
			assertTrue(shown[i], view.isShown() && view.getText().toString().contains(shown[i]));
		}
		// The header picture has loaded once its spinner is gone and image_top holds a drawable.
		Steps.waitFor(() -> details.findViewById(R.id.imageLoader).getVisibility() == View.GONE);
		assertNotNull(((ImageView) details.findViewById(R.id.image_top)).getDrawable());
	}

	@Test
	public void callMailAndWebSiteOpenTheirApps() {
		EventDetailsActivity details = openDetails(101);
		details.findViewById(R.id.callButton).performClick();
		Intent call = shadowOf(details).getNextStartedActivity();
		// The phone number goes into a tel: URI unchanged, space included, and with ACTION_DIAL,
		// which opens the dialer without placing the call.
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:+39 0583 428111", call.getData().toString());
		details.findViewById(R.id.activityEventEmail).performClick();
		assertEquals("mailto:eventi@comune.example", shadowOf(details).getNextStartedActivity().getData().toString());
		details.findViewById(R.id.activityEventDetailLinkWebSiteLL).performClick();
		// The started intent carries the web intent as its EXTRA_INTENT, so the event's URL is
		// read from that inner intent.
		Intent web = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://www.comune.example/eventi/101", web.getData().toString());
	}

	@Test
	public void addressOpensTheMapOfTheEventsPlaces() {
		EventDetailsActivity details = openDetails(101);
		details.findViewById(R.id.activityEventDetailAddressLL).performClick();
		Intent intent = shadowOf(details).getNextStartedActivity();
		// The "evento" type extra tells MapActivity to show the places of an event.
		assertEquals("evento", intent.getStringExtra("type"));
		MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
		// The one-element array lets the getMapAsync callback hand the map out of the lambda,
		// which cannot assign a local variable.
		GoogleMap[] ready = new GoogleMap[1];
		((MapFragment) map.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> ready[0] = m);
		Steps.waitFor(() -> ready[0] != null);
		// The map must show two markers, and the second one is the event's place, found by its
		// title.
		assertEquals(2, ready[0].getMarkers().size());
		assertEquals("Parco della villa", ready[0].getMarkers().get(1).getTitle());
		// the place, which has no web site, opens and shares
		ready[0].clickInfoWindow(ready[0].getMarkers().get(1));
		// The POI screen is built from the intent that clicking the info window started.
		PoiDetailsActivity place = Robolectric.buildActivity(PoiDetailsActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
		// The INTERNET permission is granted before the share is tapped, in the same way as in the
		// other share tests.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
		place.findViewById(R.id.shareLayout).performClick();
		assertEquals("com.facebook.FacebookActivity", shadowOf(place).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shareOpensTheShareDialogWithTheEventsLink() {
		EventDetailsActivity details = openDetails(101);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
		details.findViewById(R.id.shareLayout).performClick();
		Intent share = shadowOf(details).getNextStartedActivity();
		assertEquals("com.facebook.FacebookActivity", share.getComponent().getClassName());
		// The event's web address must be among the extras of the intent that opens the share
		// dialog.
		assertTrue(share.getExtras().toString().contains("link=http://www.comune.example/eventi/101"));
	}

	@Test
	public void favouriteIsAddedThenRemoved() throws Exception {
		HomeActivity home = Steps.startApp();
		Steps.tapTile(home, 101);
		// Any saved row and the in-memory flag for event 101 are cleared, so the test starts with
		// the event not a favourite, whatever ran earlier.
		SQLiteDatabase db = CoffeeTypesDatabaseHelperSingleton.getDbHelper(home).getWritableDatabase();
		db.delete("events", "event_id = ?", new String[] { "101" });
		Favorites.removeEvent(101);
		EventDetailsActivity details = Robolectric.buildActivity(EventDetailsActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		TextView label = (TextView) details.findViewById(R.id.activityDetailPoiAddPreferiti);

		// The first tap adds the favourite: it sets the in-memory flag, writes one database row,
		// switches the label, and saves the picture as event_101.jpg in the app's files.
		details.findViewById(R.id.favouriteClick).performClick();
		assertTrue(Favorites.isFavoriteEvent(101));
		assertEquals(1, savedRows());
		assertEquals(details.getString(R.string.remove_from_favourite), label.getText().toString());
		Steps.waitFor(() -> new File(details.getFilesDir(), "event_101.jpg").exists());

		// The second tap undoes each of these except the picture, which is deleted separately
		// below.
		details.findViewById(R.id.favouriteClick).performClick();
		assertFalse(Favorites.isFavoriteEvent(101));
		assertEquals(0, savedRows());
		assertEquals(details.getString(R.string.add_to_favourite), label.getText().toString());

		// added again while the picture's download breaks off: no part of the picture is kept
		File picture = new File(details.getFilesDir(), "event_101.jpg");
		// The old picture is removed, so any file seen from here on comes from the next download.
		picture.delete();
		String port = System.getProperty("http.proxyPort");
		try (ServerSocket media = new ServerSocket(0)) {
			// accept throws SocketTimeoutException if no download connects within 20 seconds, so
			// the test cannot hang forever.
			media.setSoTimeout(20000);
			System.setProperty("http.proxyPort", String.valueOf(media.getLocalPort()));
			// The third tap adds the favourite again and starts the picture download through the
			// local socket.
			details.findViewById(R.id.favouriteClick).performClick();
			try (Socket download = media.accept()) {
				// Once the download has connected, the proxy is restored so that any other request
				// reaches the normal back end.
				System.setProperty("http.proxyPort", port);
				// The response uses chunked encoding: one chunk of length a (10 in hex) holding
				// ten bytes, with no closing zero-length chunk. The file grows to exactly 10 bytes
				// while the transfer is still open.
				download.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\na\r\n0123456789\r\n".getBytes());
				Steps.waitFor(() -> picture.length() == 10);
			}
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// Leaving the try block closes the socket partway through the body, and the partly written
		// picture must then be deleted.
		Steps.waitFor(() -> !picture.exists());
	}

	/** How many requests the back-end stand-in received whose URL contains this text. */
	private static long asked(String part) {
		return BackendServer.requests().stream().filter(r -> r.contains(part)).count();
	}

	private static long savedRows() {
		// This counts the saved rows for event 101 only, through the same singleton helper the app
		// writes with.
		SQLiteDatabase db = CoffeeTypesDatabaseHelperSingleton.getDbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		return android.database.DatabaseUtils.queryNumEntries(db, "events", "event_id = ?", new String[] { "101" });
	}

	private static EventDetailsActivity openDetails(int eventId) {
		// A home tile whose id is the event id opens that event. The details screen is built from
		// the intent the tap started.
		HomeActivity home = Steps.startApp();
		Steps.tapTile(home, eventId);
		return Robolectric.buildActivity(EventDetailsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	private static Intent tapCategory(int tile) {
		HomeActivity home = Steps.startApp();
		Steps.tapTile(home, tile);
		Intent next = shadowOf(home).getNextStartedActivity();
		// The check fails fast if the tile opened some other screen.
		assertEquals(EventsActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	private static EventsActivity openList(Intent intent) {
		EventsActivity events = Robolectric.buildActivity(EventsActivity.class, intent).setup().get();
		// The list counts as loaded when its loading view is gone. Every test that reads rows
		// depends on this wait.
		Steps.waitFor(() -> events.findViewById(R.id.loading).getVisibility() == View.GONE);
		return events;
	}

	private static ListView list(EventsActivity events) {
		return (ListView) events.findViewById(R.id.eventListView);
	}

	private static int rows(ListView list) {
		// The adapter's count includes the footer view, so rows gives the number of events only.
		return list.getCount() - list.getFooterViewsCount();
	}

	/** The footer row is the list adapter's last view, laid out or not. */
	private static View footer(ListView list) {
		// The last index, getCount() - 1, is the footer because footer views follow the data rows.
		return list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.footer_layout);
	}

	private static void scrollToEnd(ListView list) {
		// Each pass scrolls half a screen and idles the main looper so the scroll listeners and
		// any posted page load run. The loop stops when the last position is visible, or after 20
		// passes in case the list cannot scroll that far.
		for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(list.getHeight() / 2);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
