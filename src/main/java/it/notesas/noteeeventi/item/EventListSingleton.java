package it.notesas.noteeeventi.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import it.notesas.noteeeventi.HomeActivity;
import it.notesas.noteeeventi.R;
import it.notesas.noteeeventi.utility.ParseUtility;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide event cache, rebuilt from the server when it is empty or an hour has passed.
 */
public class EventListSingleton {
	private static ArrayList<Event> evtList = null;
	/**
	 * Hour of day (0-23) of the last completed build, or null before the first one.
	 */
	private static Integer hour_get = null;
	/**
	 * The last fetch started; while it runs no other starts, as both would fill the same list.
	 */
	private static GetAllEventsTask task = null;

	/**
	 * Return the instance of event list
	 *
	 * @return ArrayList<Event> : list of the events
	 */
	public static ArrayList<Event> getLocalInstance() {
		return evtList;
	}

	/**
	 * Return the instance of event list
	 *
	 * @return ArrayList<Event> : list of the events
	 */
	public static ArrayList<Event> getInstance(Activity request) {
		// Refetches when the current hour is at least the stored hour plus one. For example, built
		// at 14 means refetch from 15 on; built at 23 gives 24, which no hour reaches. It also
		// refetches while no build has completed, and never while a fetch is running.
		if ((task == null || task.getStatus() == AsyncTask.Status.FINISHED)
				&& (evtList == null || evtList.size() == 0 ||
				(hour_get == null || hour_get + 1 <= Calendar.getInstance().
						get(Calendar.HOUR_OF_DAY))))
			(task = new GetAllEventsTask(request)).execute();
		else if (request.getClass().getSimpleName().contentEquals("SplashActivity"))
			new Timer().schedule(new SwitchActivity(request), 2000);
		// Returns at once. When a fetch starts, this is a new empty list that the task fills in
		// the background.
		return evtList;
	}

	/**
	 * Builds the event list from the json object and updates the stored event IDs
	 */
	private static void buildEventsStructure(JSONObject jsonObj,
	                                         SharedPreferences sharedPreferences) throws JSONException {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		StringBuilder sbEvt = new StringBuilder(); //build the new string (all actual IDS)
		// The old id list is read before the new one is written, so that dropped events can be
		// found.
		String s_allIDS = sharedPreferences.getString("allIDS", null);
		JSONObject catOvervew = jsonObj.getJSONObject("cat_overview");
		JSONArray catIDS = catOvervew.getJSONArray("ids");
		// Keeps only digits and commas, so [3,7,12] is stored as "3,7,12".
		editor.putString("allCATS", catIDS.toString().replaceAll("[^,0-9]", ""));

		// Writes one "catID_<id>" key per category, holding that category's id list.
		for (int i = 0; i < catIDS.length(); i++)
			editor.putString("catID_" + catIDS.getInt(i),
					catOvervew.getJSONArray(String.valueOf(catIDS.getInt(i))).toString().
							replaceAll("[^,0-9]", ""));


		Event e;
		JSONArray array = jsonObj.getJSONArray("events");
		for (int i = 0; i < array.length(); i++) {
			e = ParseUtility.buildEvent(array.getJSONObject(i));
			sbEvt.append(e.id).append(",");
			// New events start unseen, and existing seen flags are kept.
			if (!sharedPreferences.contains("evtID_" + e.id))
				editor.putBoolean("evtID_" + e.id, false);
			e.seen = sharedPreferences.getBoolean("evtID_" + e.id, false);
			evtList.add(e);
		}
		// Removes the trailing comma, so "4,9," becomes "4,9".
		if (sbEvt.length() != 0)
			sbEvt.deleteCharAt(sbEvt.length() - 1);
		// Deletes the seen flags of events the server no longer sends.
		if (s_allIDS != null) { //check if an event remains
			String[] oldIDS = s_allIDS.split(",");
			List<String> newIDS = Arrays.asList(sbEvt.toString().split(","));
			for (String s : oldIDS) if (!newIDS.contains(s)) editor.remove("evtID_" + s);
		}
		editor.putString("allIDS", sbEvt.toString());
		// The hour is stamped only after the whole response has been parsed.
		hour_get = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// All preference changes go out in this single edit.
		editor.apply();
	}

	/**
	 * Leaves the splash screen for HomeActivity. run() executes on the Timer's thread.
	 */
	public static class SwitchActivity extends TimerTask {
		Activity activity = null;

		public SwitchActivity(Activity act) {
			activity = act;
		}

		public void run() {
			Intent i = new Intent(activity, HomeActivity.class);
			activity.startActivity(i);
			activity.finish();
		}
	}

	/**
	 * Background task that loads all events by an HTTP request
	 */
	private static class GetAllEventsTask extends AsyncTask<Void, Void, Void> {
		/**
		 * 1000 ms, used as both the connect timeout and the read timeout.
		 */
		final int TIMEOUT = 1000;
		Activity activity = null;
		SharedPreferences sharedPreferences = null;

		private GetAllEventsTask(Activity activity) {
			this.activity = activity;
			sharedPreferences = activity.getSharedPreferences(activity.getResources().
					getString(R.string.sharedPref_user_progress), Context.MODE_PRIVATE);
			// The list is replaced on the caller's thread, so getInstance returns this empty list,
			// which the build then appends to.
			evtList = new ArrayList<>();
		}

		@Override
		protected void onPostExecute(Void result) {
			// The splash screen moves on 2 s after loading, whether or not it succeeded.
			if (activity.getClass().getSimpleName().contentEquals("SplashActivity"))
				new Timer().schedule(new SwitchActivity(activity), 2000);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			//get language
			String lang = Locale.getDefault().getLanguage();

			//build string request url
			StringBuilder server_req = new StringBuilder("http://events.example/");
			server_req.append("getallevts");
			server_req.append("?language_id=");
			// Language id 1 is sent for Italian and 2 for every other language.
			if (lang.equals("it")) server_req.append(1); //italian
			else server_req.append(2); //english

			String server_response = null;
			try {
				URL url = new URL(server_req.toString());
				URLConnection conn = url.openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);

				BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = rd.readLine()) != null) sb.append(line);
				rd.close();
				server_response = sb.toString();
			} catch (SocketTimeoutException e) {
				Log.d("CONN", "connection failed when tried to retrieve events");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any failure leaves server_response null, so nothing is built and the empty list
			// triggers a new fetch on the next getInstance call.
			if (server_response != null) try {
				EventListSingleton.buildEventsStructure(new JSONObject(server_response),
						sharedPreferences);
			} catch (JSONException jsone) {
				// On a parse error the preferences are not applied and the hour is not stamped.
				// Events added before the error stay in the list.
				Log.d("JSONException", "jsone");
			}
			return null;
		}
	}
}
