/*
 * Shows every route the server returns, loaded in one request. onCreateView builds the list with
 * its empty and loading views, gives routeItems to RouteListAdapter, starts GetRoutesTask and
 * sends row clicks to HomeActivity.onRouteItemClicked. On the main thread the task fills the list
 * the adapter shares and hides the loading view. When the server gives no answer it shows a
 * connection error dialog instead. onAttach reads the section number from the arguments, so the
 * fragment needs the arguments that newInstance sets.
 */
package it.notesas.noteeeventi.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import it.notesas.noteeeventi.HomeActivity;
import it.notesas.noteeeventi.R;
import it.notesas.noteeeventi.adapter.RouteListAdapter;
import it.notesas.noteeeventi.item.Route;
import it.notesas.noteeeventi.utility.ServerConnections;

import java.util.ArrayList;

/**
 * A fragment containing the list of the routes (excursions and treks).
 */
public class RoutesFragment extends Fragment {

	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";
	/**
	 * The adapter gets this same list instance, and GetRoutesTask fills it on the main thread.
	 */
	private ArrayList<Route> routeItems;
	private RouteListAdapter adapter;
	private ListView routeList;
	private HomeActivity context;
	private LinearLayout loading;

	public RoutesFragment() {
	}

	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	public static RoutesFragment newInstance(int sectionNumber) {
		RoutesFragment fragment = new RoutesFragment();
		Bundle args = new Bundle();
		// onAttach reads this value; a fragment made with the bare constructor has no arguments to
		// read.
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_routes, container, false);
		context = (HomeActivity) getActivity();
		routeList = (ListView) rootView.findViewById(R.id.routeListView);
		TextView emptyText = (TextView) rootView.findViewById(android.R.id.empty);
		// The ListView shows this text whenever the adapter has no rows, so an empty answer from
		// the server leaves the empty text showing.
		routeList.setEmptyView(emptyText);
		loading = (LinearLayout) rootView.findViewById(R.id.loading);
		routeItems = new ArrayList<Route>();
		adapter = new RouteListAdapter(routeItems, context);
		routeList.setAdapter(adapter);

		GetRoutesTask getRoutesTask = new GetRoutesTask();
		getRoutesTask.execute();

		routeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// No header row is added to this list, so the clicked position is also the
				// adapter's index.
				context.onRouteItemClicked((Route) adapter.getItem(position));
			}
		});

		// The activity shows this section's title and menu.
		context.invalidateOptionsMenu();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((HomeActivity) activity).onSectionAttached(getArguments().getInt(
				ARG_SECTION_NUMBER));
	}

	/**
	 * Loads all the routes off the main thread. A null result means the server gave no answer.
	 */
	public class GetRoutesTask extends AsyncTask<Void, Void, ArrayList<Route>> {

		@Override
		protected ArrayList<Route> doInBackground(Void... params) {
			Log.i("RoutesFragment", "GetRoutesTask started");
			return ServerConnections.getJSON_AllRoutes();
		}

		@Override
		protected void onPostExecute(ArrayList<Route> result) {
			if (result != null) {
				// Clearing and refilling keeps the same list instance the adapter holds; assigning
				// a new list to routeItems would leave the adapter showing the old one.
				routeItems.clear();
				routeItems.addAll(result);
				adapter.notifyDataSetChanged();
				loading.setVisibility(View.GONE);
			}
			else {
				final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
				alertDialog.setTitle(context.getString(R.string.connection_error_title));
				alertDialog.setMessage(context.getString(R.string.connection_error_body));
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The loading view stays up until the dialog is dismissed; routeItems is
						// still empty, so the empty text shows after OK.
						loading.setVisibility(View.GONE);
					}
				});
				alertDialog.show();
			}
		}
	}
}
