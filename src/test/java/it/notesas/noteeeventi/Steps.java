package it.notesas.noteeeventi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;
import it.notesas.noteeeventi.fragment.CarouselFragment;
import it.notesas.noteeeventi.item.RecyclerViewItem;

/**
 * Steps the tests share: the back-end stand-in, waiting for the app's background work, and the
 * app's start from SplashActivity to the home carousel.
 */
public final class Steps {

	private Steps() {}

	/** Runs the main looper until the condition holds: the app's AsyncTasks run on real threads. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void setLocation(boolean on) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLocationEnabled(on);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
	}

	/** SplashActivity with location on: after 2 s it starts HomeActivity, which is returned with its carousel loaded. */
	public static HomeActivity startApp() {
		BackendServer.start();
		setLocation(true);
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		waitFor(splash::isFinishing);
		return openHome(next);
	}

	public static HomeActivity openHome(Intent intent) {
		return openHome(Robolectric.buildActivity(HomeActivity.class, intent));
	}

	/** The same, with the controller kept by the test, to pause and resume the screen as a user does. */
	public static HomeActivity openHome(ActivityController<HomeActivity> controller) {
		final HomeActivity home = controller.setup().get();
		waitFor(() -> carousel(home) != null && carousel(home).getView() != null
				&& carouselList(home).getAdapter() != null && carouselList(home).getAdapter().getItemCount() >= 7);
		return home;
	}

	/** The home screen as the system rebuilds it from the state it saved, e.g. in a new process. */
	public static HomeActivity rebuild(HomeActivity home) {
		Bundle saved = new Bundle();
		InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(home, saved);
		return Robolectric.buildActivity(HomeActivity.class, home.getIntent()).setup(saved).get();
	}

	/** Taps the carousel tile or event with this item id, as a user does. */
	public static void tapTile(HomeActivity home, int itemId) {
		List<List<RecyclerViewItem>> rows = carousel(home).listOfListOfItems;
		for (int r = 0; r < rows.size(); r++)
			for (int p = 0; p < rows.get(r).size(); p++)
				if (rows.get(r).get(p).getItemId() == itemId) {
					RecyclerView outer = carouselList(home);
					int position = r == 0 ? 0 : 2 * r; // a section header stands above rows 1 to 3
					outer.scrollToPosition(position);
					shadowOf(Looper.getMainLooper()).idle();
					RecyclerView row = (RecyclerView) outer.findViewHolderForAdapterPosition(position).itemView;
					row.scrollToPosition(p);
					shadowOf(Looper.getMainLooper()).idle();
					row.findViewHolderForAdapterPosition(p).itemView.performClick();
					shadowOf(Looper.getMainLooper()).idle();
					return;
				}
		throw new AssertionError("no tile " + itemId);
	}

	public static CarouselFragment carousel(HomeActivity home) {
		return (CarouselFragment) home.getFragmentManager().findFragmentByTag("FavCarouselFrag");
	}

	public static RecyclerView carouselList(HomeActivity home) {
		return (RecyclerView) carousel(home).getView().findViewById(R.id.recyclerview_rootview);
	}

	/**
	 * In the detail header, the spinner shows over the background container while the
	 * picture loads, and the picture, once in, covers it.
	 */
	public static void assertPictureCoversSpinner(Activity details, int background) {
		ImageView picture = (ImageView) details.findViewById(R.id.image_top);
		View header = (View) details.findViewById(background).getParent();
		assertEquals(View.VISIBLE, details.findViewById(R.id.imageLoader).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // Picasso's fade-in ends
		assertTrue(draw(header).sameAs(draw(picture)));
		picture.setImageDrawable(null); // as before the picture is in
		assertFalse(draw(header).sameAs(draw(details.findViewById(background))));
	}

	static Bitmap draw(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
