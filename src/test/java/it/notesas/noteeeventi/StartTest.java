/*
 * Drives SplashActivity and HomeActivity through Robolectric activity controllers, with the Steps
 * helpers for start-up and waiting. The tests check the home carousel, the location dialog, the
 * reload after a day, and the offline error fragment. The app's background work runs on real
 * threads, so the tests poll with Steps.waitFor or sleep instead of only idling the main looper.
 * Some tests null or set static fields first, so the app starts as in a fresh process.
 */
package it.notesas.noteeeventi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.CountDownLatch;

import it.notesas.noteeeventi.fragment.ErrorFragment;
import it.notesas.noteeeventi.item.EventListSingleton;
import it.notesas.noteeeventi.item.RecyclerViewItem;
import it.notesas.noteeeventi.utility.CoffeeTypesProperties;

/** The start from SplashActivity to the home carousel, with location off and offline. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashOpensTheCarouselWithEventsAndTiles() {
		HomeActivity home = Steps.startApp();
		List<List<RecyclerViewItem>> rows = Steps.carousel(home).listOfListOfItems;
		// The four rows are main events, highlights, and two tile rows.
		assertEquals(4, rows.size());
		assertTrue(rows.get(0).size() > 0);                // main events
		assertTrue(rows.get(1).size() > 0);                // highlights
		assertEquals("note_theater", rows.get(2).get(0).getImageUri());
		assertEquals(10, rows.get(3).get(0).getItemId());
		// four rows and three section headers
		assertEquals(7, Steps.carouselList(home).getAdapter().getItemCount());
	}

	/** A day later the events load again, once, also when the screen comes back while they load. */
	@Test
	public void aDayLaterTheCarouselReloadsItsEventsOnce() throws Exception {
		CoffeeTypesProperties.LAST_EVENT_DOWNLOAD = null; // as in a new process: the first resume loads them
		backend.BackendServer.start();
		ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class);
		HomeActivity home = Steps.openHome(screen);
		Date dayBefore = new Date(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
		// Marking the last download as two days old makes the next resume start a new load.
		CoffeeTypesProperties.LAST_EVENT_DOWNLOAD = dayBefore;
		screen.pause().resume();
		// The loop compares by reference, so it ends as soon as the app stores any new Date. It is
		// capped at 2000 × 10 ms, which is 20 s.
		for (int i = 0; i < 2000 && CoffeeTypesProperties.LAST_EVENT_DOWNLOAD == dayBefore; i++)
			Thread.sleep(10); // until the new load has begun, without letting it end
		// This second resume comes while the load is still running. The row and item counts below
		// stay at 4 and 7 only if it does not add the events a second time.
		screen.pause().resume();
		// The fragment's private executor is read by reflection, so the test can wait until none
		// of its tasks is still active.
		ThreadPoolExecutor pool = ReflectionHelpers.getField(Steps.carousel(home), "executor");
		Steps.waitFor(() -> pool.getActiveCount() == 0);
		assertEquals(4, Steps.carousel(home).listOfListOfItems.size());
		assertEquals(7, Steps.carouselList(home).getAdapter().getItemCount());
	}

	/** A home screen left at once, before its carousel is in, shows it when the user comes back. */
	@Test
	public void aHomeLeftAtOnceShowsTheCarouselOnItsReturn() {
		backend.BackendServer.start();
		ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
		// setup has already resumed the screen, so this pause and stop happen before the 300 ms
		// delay has passed. The 400 ms idle then runs past that delay while the screen is stopped.
		screen.pause().saveInstanceState(new Bundle()).stop(); // within the 300 ms
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
		screen.restart().resume();
		Steps.waitFor(() -> Steps.carousel(screen.get()) != null);
	}

	@Test
	public void aSplashPausedWithinTheDelayOpensHomeOnlyOnResumeAndOnce() throws Exception {
		backend.BackendServer.start();
		Steps.setLocation(true);
		// Create and start are called without resume, so the splash's delay only begins at the
		// resume on the next line.
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).create().start();
		splash.resume().pause(); // left at once, well within the 2 s
		Thread.sleep(2500);
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
		splash.resume();
		Steps.waitFor(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
		// Unlike peek, getNextStartedActivity removes the intent from the queue. The null check
		// below therefore sees only a second start.
		shadowOf(splash.get()).getNextStartedActivity();
		Thread.sleep(500);
		assertNull(shadowOf(splash.get()).getNextStartedActivity()); // not a second time
	}

	@Test
	public void locationOffAsksForTheSettingsOrLoadsTheEvents() {
		backend.BackendServer.start();
		Steps.setLocation(false);
		// setup runs through resume, and with location off the splash shows its dialog there.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotNull(dialog);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());

		// Both buttons are clicked on the same dialog instance. The negative one shows the toast
		// and then goes on to load the events and open HomeActivity.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(splash.getString(R.string.toast_no_gps), ShadowToast.getTextOfLatestToast());
		Steps.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(it.notesas.noteeeventi.item.EventListSingleton.getLocalInstance().size() > 0);
	}

	@Test
	public void homeMadeAgainWhileTheEventsLoadListsEachEventOnce() {
		backend.BackendServer.start();
		ReflectionHelpers.setStaticField(EventListSingleton.class, "evtList", null); // as in a new process
		ReflectionHelpers.setStaticField(EventListSingleton.class, "task", null);
		// Any AsyncTask queued on the serial executor waits behind this blocked task until the
		// latch is released.
		CountDownLatch loading = new CountDownLatch(1); // holds the events' fetch back until the screen is made again
		AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { loading.await(); } catch (InterruptedException e) { } });
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400)); // the carousel is in
		home.recreate(); // the screen turns
		loading.countDown();
		// A one-element array lets the lambda write a flag that the test can read. The task that
		// sets it is queued after the fetch on the serial executor, so it runs only once the fetch
		// has ended.
		boolean[] fetched = new boolean[1];
		AsyncTask.SERIAL_EXECUTOR.execute(() -> fetched[0] = true);
		Steps.waitFor(() -> fetched[0]);
		// An exact count fails if both the first and the recreated screen add the fetched events
		// to the list.
		assertEquals(18, EventListSingleton.getLocalInstance().size());
	}

	@Test
	public void offlineShowsTheErrorScreen() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// A null active network info makes the device look offline to the app.
		shadowOf(cm).setActiveNetworkInfo(null);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
		assertTrue(home.getFragmentManager().findFragmentById(R.id.container) instanceof ErrorFragment);
	}
}
