/*
 * Robolectric tests that drive the app through the Steps helpers and check the intents, toasts,
 * dialogs, services, preferences and the requests BackendServer records. eventScreen loads the
 * event list through the splash, opens the detail screen of the first carousel cell, and then
 * resets BackendServer and CacheEvent's static flag. Because of that, each tracking test starts
 * with no recorded bodies. The tracking tests follow a fixed order: tap starts
 * SendTrackDataService, and runTimer creates that service and advances the main looper past its
 * timer. The push tests differ only in whether installPlayServices runs before startApp.
 */
package it.notesas.noteeeventi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.common.GooglePlayServicesUtil;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;
import it.notesas.noteeeventi.fragment.CreditsContactFragment;
import it.notesas.noteeeventi.gmc.QuickstartPreferences;
import it.notesas.noteeeventi.gmc.RegistrationIntentService;
import it.notesas.noteeeventi.item.Event;
import it.notesas.noteeeventi.item.EventListSingleton;
import it.notesas.noteeeventi.item.tracking.CacheEvent;
import it.notesas.noteeeventi.services.SendTrackDataService;
import it.notesas.noteeeventi.utility.CoffeeTypesProperties;

/** The contacts screen, the tracking of the event screens, the push registration. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTrackingPushTest {

	@Test
	public void contactsMenuOpensTheSiteAndTheMail() {
		HomeActivity home = Steps.startApp();
		CreditsContactFragment credits = openContacts(home);
		credits.getView().findViewById(R.id.credits_logoNote).performClick();
		// The chooser carries the real intent in EXTRA_INTENT, so the site address is read from
		// the wrapped intent.
		Intent chooser = shadowOf(home).getNextStartedActivity(), site = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("http://www.company-site.example", site.getDataString());
		shadowOf(home).clickMenuItem(R.id.action_contact);
		chooser = shadowOf(home).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// Joining both actions in one string checks the chooser and its wrapped ACTION_SEND
		// together.
		assertEquals(Intent.ACTION_CHOOSER + " " + Intent.ACTION_SEND, chooser.getAction() + " " + mail.getAction());
		assertEquals("info@company-mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void withoutAMailAppTheContactShowsAToast() {
		HomeActivity home = Steps.startApp();
		openContacts(home);
		// With this on, an intent that nothing resolves is not recorded as started, so the contact
		// action must fall back to the no_mail_client toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // nothing can handle an intent
		shadowOf(home).clickMenuItem(R.id.action_contact);
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals(home.getString(R.string.no_mail_client), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTouchSendsTheTrackedEventsWhenTheTimerRunsOut() {
		Activity event = eventScreen();
		int id = ((Event) event.getIntent().getSerializableExtra("event")).id;
		tap(event, event.findViewById(R.id.favouriteClick)); // CacheEvent gets the event
		// The timer has to run out before anything is posted, so no body exists until runTimer
		// returns.
		runTimer(event);
		assertEquals(1, BackendServer.trackingBodies().size());
		// The body must hold the shown event's id followed by type 2, the form this JSON takes in
		// the test.
		assertTrue(BackendServer.trackingBodies().get(0).contains("{\"id\":" + id + ",\"type\":2,"));
		assertTrue(BackendServer.requests().contains("http://192.168.3.37:3000/send_statistic")); // via the proxy
		SharedPreferences progress = event.getSharedPreferences(event.getString(R.string.sharedPref_user_progress), 0);
		// Every event in the local list is expected to be marked seen, both in memory and in the
		// user progress preferences under "evtID_" plus its id.
		for (Event e : EventListSingleton.getLocalInstance())
			assertTrue(e.seen && progress.getBoolean("evtID_" + e.id, false));
	}

	@Test
	public void aFailedSendIsKeptAndSentAtTheNextRun() {
		Activity event = eventScreen();
		tap(event, event.findViewById(R.id.favouriteClick));
		// SendJSONTask counts only HTTP 200 as sent, so with tracking failing the JSON stays in
		// DATA_TO_SEND and no body is recorded.
		BackendServer.failTracking(true);
		runTimer(event);
		SharedPreferences kept = event.getSharedPreferences(CoffeeTypesProperties.SHARED_PREFERENCES_EVENT_DATA_TRACK, 0);
		String json = kept.getString(CoffeeTypesProperties.DATA_TO_SEND, null);
		assertNotNull(json);
		assertTrue(BackendServer.trackingBodies().isEmpty());

		BackendServer.failTracking(false);
		// A touch on another view starts a new run. The kept JSON must be the first body sent, and
		// the preference must be cleared after it.
		tap(event, event.findViewById(R.id.activityEventDetailTitle));
		runTimer(event);
		assertEquals(json, BackendServer.trackingBodies().get(0));
		assertNull(kept.getString(CoffeeTypesProperties.DATA_TO_SEND, null));
	}

	@Test
	public void withPlayServicesHomeRegistersForPush() throws Exception {
		// The packages are installed before startApp so that HomeActivity's Play services check
		// passes when it starts.
		installPlayServices();
		HomeActivity home = Steps.startApp();
		assertNull(ShadowAlertDialog.getLatestDialog());
		Intent started = shadowOf(home).getNextStartedService();
		assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
		LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(home);
		// LocalBroadcastManager's private receiver map shows whether the home's receiver field was
		// registered.
		Map<?, ?> receivers = ReflectionHelpers.getField(broadcasts, "mReceivers");
		assertTrue(receivers.containsKey(ReflectionHelpers.getField(home, "mRegistrationBroadcastReceiver")));

		// An array is used so the anonymous receiver can set the flag.
		final boolean[] completed = {false};
		broadcasts.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) { completed[0] = true; }
		}, new IntentFilter(QuickstartPreferences.REGISTRATION_COMPLETE));
		// The service runs with the very intent the home started, and its work ends
		// asynchronously, so the test waits for REGISTRATION_COMPLETE.
		Robolectric.buildService(RegistrationIntentService.class, started).create().startCommand(0, 1);
		Steps.waitFor(() -> completed[0]);
		// True means a token was obtained; on IOException the service stores false.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(home).getBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false));
	}

	@Test
	public void withoutPlayServicesHomeShowsTheirDialog() {
		// Without installPlayServices the check fails, so Play services' own install dialog is
		// expected and no registration service starts.
		HomeActivity home = Steps.startApp();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(home.getString(com.google.android.gms.R.string.common_google_play_services_install_title),
				shadowOf(dialog).getTitle().toString());
		assertNull(shadowOf(home).getNextStartedService());
	}

	private static CreditsContactFragment openContacts(HomeActivity home) {
		assertNotNull(shadowOf(home).getOptionsMenu().findItem(R.id.menu_contacts));
		shadowOf(home).clickMenuItem(R.id.menu_contacts);
		// The menu click commits a fragment transaction; idling the looper lets it finish before
		// the container is read.
		shadowOf(Looper.getMainLooper()).idle();
		CreditsContactFragment credits = (CreditsContactFragment) home.getFragmentManager().findFragmentById(R.id.container);
		// The contacts screen must add the action_contact item to the options menu.
		assertNotNull(shadowOf(home).getOptionsMenu().findItem(R.id.action_contact));
		return credits;
	}

	/** The start with location off (it loads EventListSingleton), then the first main event's screen; records cleared. */
	private static Activity eventScreen() {
		BackendServer.start();
		Steps.setLocation(false);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Pressing the negative button on the splash's dialog continues the start with location
		// off.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Steps.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		HomeActivity home = Steps.openHome(shadowOf(splash).getNextStartedActivity());
		assertTrue(EventListSingleton.getLocalInstance().size() > 0);
		// This taps the first cell of the first carousel row, and its item id picks the event to
		// open.
		Steps.tapTile(home, Steps.carousel(home).listOfListOfItems.get(0).get(0).getItemId());
		Intent intent = shadowOf(home).getNextStartedActivity();
		ReflectionHelpers.setStaticField(CacheEvent.class, "dataAdded", false); // as at a new process start
		// BackendServer is cleared after the list load, so only requests from the detail screen
		// get counted.
		BackendServer.reset();
		return Robolectric.buildActivity(EventDetailsActivity.class, intent).setup().get();
	}

	/** A finger on the view and off again, through the activity as the system delivers it. */
	private static void tap(Activity activity, View view) {
		int[] xy = new int[2];
		view.getLocationInWindow(xy);
		// The touch point is the view's centre in window coordinates. For a 80x40 view at (100,
		// 200), that gives (140, 220).
		float x = xy[0] + view.getWidth() / 2f, y = xy[1] + view.getHeight() / 2f;
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		// Idling runs whatever the touch posted, including the service start that runTimer reads.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Creates the service the touch started, as the system does, and lets the 5 s timer run out. */
	private static void runTimer(Activity activity) {
		// Robolectric records started services without creating them, so the test builds the
		// service itself.
		Intent service = shadowOf(activity).getNextStartedService();
		assertEquals(SendTrackDataService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(SendTrackDataService.class, service).create();
		// Six seconds covers the 5 s timer with a margin.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
	}

	/** Play services and the Play Store as GooglePlayServicesUtil 8.4.0 checks them: signed with the certificate it carries. */
	private static void installPlayServices() throws Exception {
		// The installed packages are signed with the first certificate the library holds, read by
		// reflection, so its signature check accepts them.
		Object[] certificates = ReflectionHelpers.getStaticField(Class.forName("com.google.android.gms.common.zzd$zzd"), "zzafK");
		byte[] certificate = ReflectionHelpers.callInstanceMethod(certificates[0], "getBytes");
		for (String name : new String[] {"com.google.android.gms", "com.android.vending"}) {
			PackageInfo p = new PackageInfo();
			p.packageName = name;
			// The version code is set to the one the library requires, so the check finds Play
			// services up to date.
			p.versionCode = GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_VERSION_CODE;
			p.signatures = new Signature[] {new Signature(certificate)};
			p.applicationInfo = new ApplicationInfo();
			p.applicationInfo.packageName = name;
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
		}
	}
}
