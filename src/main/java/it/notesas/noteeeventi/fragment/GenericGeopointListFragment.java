package it.notesas.noteeeventi.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import it.notesas.noteeeventi.HomeActivity;
import it.notesas.noteeeventi.R;
import it.notesas.noteeeventi.adapter.GeopointListAdapter;
import it.notesas.noteeeventi.item.Geopoint;
import it.notesas.noteeeventi.utility.CoffeeTypesProperties;
import it.notesas.noteeeventi.utility.GetGeopointListTask;

import java.util.ArrayList;

/**
 * A fragment containing the list of the accommodations (type 1) or the restaurants (type 2) of
 * one category, with search.
 */
public class GenericGeopointListFragment extends Fragment implements SearchView.OnQueryTextListener {

	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";
	private static final String ARG_LOCATION = "location";
	private static final String ARG_ITEM_TYPE = "item_type";
	private static final String ARG_CATEGORY_ID = "category_id";

	private GeopointListAdapter adapter;
	private ListView geopointList;
	private HomeActivity context;
	private LinearLayout loading;

	public GenericGeopointListFragment() {
	}

	/**
	 * Returns a new instance of this fragment for the given section number. itemType is
	 * CoffeeTypesProperties.TYPE_ACCOMODATION or TYPE_RESTAURANT; every input is kept in the
	 * arguments.
	 */
	public static GenericGeopointListFragment newInstance(int sectionNumber, Location location,
			int itemType, int categoryId) {
		GenericGeopointListFragment fragment = new GenericGeopointListFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		args.putParcelable(ARG_LOCATION, location);
		args.putInt(ARG_ITEM_TYPE, itemType);
		args.putInt(ARG_CATEGORY_ID, categoryId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The activity puts the search menu in the action bar only for its current fragment.
		((HomeActivity) getActivity()).setCurrentFragment(this);
		View rootView = inflater.inflate(R.layout.fragment_geopoints_list,
				container, false);
		context = (HomeActivity) getActivity();
		geopointList = (ListView) rootView.findViewById(R.id.geopointListView);
		TextView emptyText = (TextView) rootView.findViewById(android.R.id.empty);
		geopointList.setEmptyView(emptyText);
		loading = (LinearLayout) rootView.findViewById(R.id.loading);
		adapter = new GeopointListAdapter(context);
		geopointList.setAdapter(adapter);

		GetGeopointTask getGeopointTask = new GetGeopointTask(getArguments().getInt(ARG_ITEM_TYPE));
		getGeopointTask.setCategoryId(getArguments().getInt(ARG_CATEGORY_ID));
		getGeopointTask.execute();

		geopointList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Geopoint geo = (Geopoint) adapter.getItem(position);
				// The adapter's type is the one the task loaded: accommodations open the hotel
				// details, restaurants the restaurant details.
				if (adapter.getItemType() == CoffeeTypesProperties.TYPE_ACCOMODATION) {
					context.onHotelItemClicked(geo);
				} else if (adapter.getItemType() == CoffeeTypesProperties.TYPE_RESTAURANT) {
					context.onRestaurantItemClicked(geo);
				}
			}
		});

		setHasOptionsMenu(true);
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

	@Override
	public boolean onQueryTextSubmit(String query) {
		Log.d("filter", "query filter");
		// Submitting and typing both filter the adapter's items by name or address; an empty
		// text brings the whole list back.
		adapter.getFilter().filter(query);
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		adapter.getFilter().filter(newText);
		return true;
	}

	/**
	 * GetGeopointListTask fills the adapter. This hides the loading view when it is done, or shows
	 * the connection error when the server gave no answer (a null result).
	 */
	private class GetGeopointTask extends GetGeopointListTask {

		public GetGeopointTask(int type) {
			super(context, type, adapter);
		}

		@Override
		protected void onPostExecute(ArrayList<Geopoint> result) {
			super.onPostExecute(result);
			if (result != null) {
				// An empty category leaves the adapter empty, so the list shows the empty view.
				loading.setVisibility(View.GONE);
			}
			else {
				final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
				alertDialog.setTitle(context.getString(R.string.connection_error_title));
				alertDialog.setMessage(context.getString(R.string.connection_error_body));
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// On failure the loading view stays visible until OK is tapped.
						loading.setVisibility(View.GONE);
					}
				});
				alertDialog.show();
			}
		}
	}
}
