package it.notesas.noteeeventi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import it.notesas.noteeeventi.fragment.CarouselFragment;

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
		if (!splash.isFinishing())
			throw new AssertionError("the splash did not finish");
		return openHome(next);
	}

	public static HomeActivity openHome(Intent intent) {
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		waitFor(() -> carousel(home) != null && carousel(home).getView() != null
				&& carouselList(home).getAdapter() != null && carouselList(home).getAdapter().getItemCount() >= 7);
		return home;
	}

	public static CarouselFragment carousel(HomeActivity home) {
		return (CarouselFragment) home.getFragmentManager().findFragmentByTag("FavCarouselFrag");
	}

	public static RecyclerView carouselList(HomeActivity home) {
		return (RecyclerView) carousel(home).getView().findViewById(R.id.recyclerview_rootview);
	}
}
