/*
 * Shows the splash layout while five background tasks copy saved shops, restorations, events,
 * accommodations and geopoints from the database into the Favorites store. The tasks share one
 * four-thread executor, one database helper and one completion counter, and the task whose
 * increment reaches TASK_NUM closes the helper. On each resume, if location is enabled, a timer
 * opens HomeActivity after two seconds. Otherwise a dialog offers the location settings or going
 * on without them. onPause cancels any pending timer, so the switch cannot fire while the splash
 * is paused.
 */
package it.notesas.noteeeventi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import it.notesas.noteeeventi.db.CoffeeTypesDatabaseHelperSingleton;
import it.notesas.noteeeventi.db.CoffeeeTypesDatabaseHelper;
import it.notesas.noteeeventi.db.Favorites;
import it.notesas.noteeeventi.item.Accomodation;
import it.notesas.noteeeventi.item.Event;
import it.notesas.noteeeventi.item.EventListSingleton;
import it.notesas.noteeeventi.item.Geopoint;
import it.notesas.noteeeventi.item.Restoration;
import it.notesas.noteeeventi.item.Shop;
import it.notesas.noteeeventi.utility.ParseUtility;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SplashActivity extends CoffeeTypesActivity {

	/**
	 * Assigned from EventListSingleton only when the user declines or cancels the location dialog.
	 */
	private ArrayList<Event> evtList = null;
	private ExecutorService executor;
	private CoffeeeTypesDatabaseHelper dbHelper;

	/**
	 * Must equal the number of favourite-loading tasks started in onCreate, which is five; with
	 * any other value the helper is closed too early or never.
	 */
	private final int TASK_NUM = 5;
	/**
	 * Incremented by every task on its worker thread once its cursor is closed.
	 */
	private int taskExecuted;

	/** Moves on to HomeActivity; cancelled when the splash pauses, scheduled again on resume. */
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash_layout);

		// One helper instance is shared by all five tasks, so it may be closed only after the last
		// of them has read its rows.
		dbHelper = CoffeeTypesDatabaseHelperSingleton.getDbHelper(this);

		// Four threads for five tasks, so the last task submitted waits until one of the first
		// four finishes.
		this.executor = Executors.newFixedThreadPool(4);
		new GetFavoriteShopsTask().executeOnExecutor(executor);
		new GetFavoriteRestorationsTask().executeOnExecutor(executor);
		new GetFavoriteEventsTask().executeOnExecutor(executor);
		new GetFavoriteAccomodationsTask().executeOnExecutor(executor);
		new GetFavoriteGeopointsTask().executeOnExecutor(executor);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (isLocazationEnabled()) {
			timer = new Timer();
			// The delay is 2000 ms; a fresh Timer is made on every resume because onPause cancels
			// the previous one, and a cancelled Timer cannot schedule again.
			timer.schedule(new SwitchActivity(this), 2000);

		} else {

			// This branch schedules no timer, so the splash stays up until a later resume finds
			// location enabled.
			final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
					this);

			alertDialog.setTitle(getString(R.string.gps_alert_title));

			alertDialog.setMessage(getString(R.string.gps_alert_body));

			alertDialog.setPositiveButton(
					getString(R.string.gps_alert_positive_button),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

							Intent gpsOptionsIntent = new Intent(
									android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							// Opening the settings pauses the splash, and returning resumes it,
							// which runs this location check again.
							startActivity(gpsOptionsIntent);
						}
					});

			alertDialog.setNegativeButton(
					getString(R.string.gps_alert_negative_button),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							Toast.makeText(getApplicationContext(),
									getString(R.string.toast_no_gps),
									Toast.LENGTH_LONG).show();
							// Declining leaves the splash without its timer; only the event list
							// is loaded.
							evtList = EventListSingleton.getInstance(SplashActivity.this);
						}
					});

			alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.toast_no_gps),
							Toast.LENGTH_LONG).show();
					evtList = EventListSingleton.getInstance(SplashActivity.this);
				}
			});


			// Styling is applied after show(), once the dialog's own views exist.
			AlertDialog alert = alertDialog.show();

			// The divider and title views are looked up by name in the platform "android" package.
			// getIdentifier returns 0 when a name is unknown, so the lookup can yield null; both
			// are null-checked.
			int dividerId = getResources().getIdentifier("titleDivider", "id", "android");
			View divider = alert.findViewById(dividerId);

			// The same app colour tints both the divider and the title text.
			int color = alertDialog.getContext().getResources().getColor(R.color.app_color);

			if (divider != null) {
				divider.setBackgroundColor(color );
			}

			int textViewId = getResources().getIdentifier("alertTitle", "id", "android");
			TextView tv = (TextView) alert.getWindow().getDecorView().findViewById(textViewId);
			if (tv != null) {
				tv.setTextColor(color );
			}
			// getButton can return null, so the custom background is set only when the positive
			// button exists.
			Button btn = alert.getButton(DialogInterface.BUTTON_POSITIVE);
			if (btn != null) {
				btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_item_bck));
			}

		}

	}

	@Override
	protected void onPause() {
		// The timer is null when the first resume found location disabled.
		if (timer != null)
			timer.cancel();
		super.onPause();
	}

	/**
	 * Runs on the Timer's own background thread, not the UI thread; it opens HomeActivity and then
	 * finishes the splash.
	 */
	public static class SwitchActivity extends TimerTask {
		Activity activity = null;

		public SwitchActivity(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			Intent intent = new Intent(activity, HomeActivity.class);
			activity.startActivity(intent);
			// Finishing removes the splash from the back stack, so Back from HomeActivity does not
			// return to it.
			activity.finish();

		}

	}

	/**
	 * Reads every row of the shops cursor, builds a Shop from each and adds it to Favorites. An
	 * empty cursor adds nothing but still counts as a finished task.
	 */
	private class GetFavoriteShopsTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		public Boolean doInBackground(Void... arg0) {

			Cursor cursor = dbHelper.getAllShops(dbHelper.getReadableDatabase());

			// moveToFirst is false for an empty result, which skips the do-while; the loop then
			// runs once per row.
			if (cursor.moveToFirst()) {
				do {
					Shop sh = ParseUtility.buildShop(cursor);
					Favorites.addShop(sh);

				} while (cursor.moveToNext());

			}
			// The cursor is closed before counting, so no cursor is left open when the last task
			// closes the helper.
			cursor.close();
			taskExecuted++;
			if (taskExecuted == TASK_NUM) {
				dbHelper.close();
			}
			return true;
		}
	}

	/**
	 * Follows the same read, add, close and count steps as the shops task, using restorations.
	 */
	private class GetFavoriteRestorationsTask extends
			AsyncTask<Void, Void, Boolean> {

		@Override
		public Boolean doInBackground(Void... arg0) {

			Cursor cursor = dbHelper.getAllRestorations(dbHelper
					.getReadableDatabase());

			if (cursor.moveToFirst()) {
				do {
					Restoration re = ParseUtility.buildRestoration(cursor);
					Favorites.addRestoration(re);

				} while (cursor.moveToNext());

			}
			cursor.close();
			taskExecuted++;
			if (taskExecuted == TASK_NUM) {
				dbHelper.close();
			}
			return true;
		}
	}

	/**
	 * Follows the same steps for events, each built by ParseUtility.buildEvent.
	 */
	private class GetFavoriteEventsTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		public Boolean doInBackground(Void... arg0) {

			Cursor cursor = dbHelper.getAllEvents(dbHelper.getReadableDatabase());

			if (cursor.moveToFirst()) {
				do {
					Event evt = ParseUtility.buildEvent(cursor);
					Favorites.addEvent(evt);

				} while (cursor.moveToNext());

			}
			cursor.close();
			taskExecuted++;
			if (taskExecuted == TASK_NUM) {
				dbHelper.close();
			}
			return true;

		}
	}

	/**
	 * Follows the same steps for accommodations.
	 */
	private class GetFavoriteAccomodationsTask extends
			AsyncTask<Void, Void, Boolean> {

		@Override
		public Boolean doInBackground(Void... arg0) {

			Cursor cursor = dbHelper.getAllAccomodations(dbHelper
					.getReadableDatabase());

			if (cursor.moveToFirst()) {
				do {
					Accomodation ac = ParseUtility.buildAccomodation(cursor);
					Favorites.addAccomodation(ac);

				} while (cursor.moveToNext());

			}
			cursor.close();
			taskExecuted++;
			if (taskExecuted == TASK_NUM) {
				dbHelper.close();
			}
			return true;
		}
	}

	/**
	 * Follows the same steps for geopoints.
	 */
	private class GetFavoriteGeopointsTask extends
			AsyncTask<Void, Void, Boolean> {

		@Override
		public Boolean doInBackground(Void... arg0) {

			Cursor cursor = dbHelper.getAllGeopoints(dbHelper
					.getReadableDatabase());

			if (cursor.moveToFirst()) {
				do {
					Geopoint geo = ParseUtility.buildGeopoint(cursor);
					Favorites.addGeopoint(geo);

				} while (cursor.moveToNext());

			}
			cursor.close();
			taskExecuted++;
			if (taskExecuted == TASK_NUM) {
				dbHelper.close();
			}
			return true;
		}
	}

}
