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
import it.notesas.noteeeventi.adapter.GeopointGroupListAdapter;
import it.notesas.noteeeventi.item.GeopointGroup;
import it.notesas.noteeeventi.utility.ServerConnections;

import java.util.ArrayList;

/**
 * A fragment containing the list of the geopoint groups of the given category names (for
 * example "mezzi_trasporto").
 */
public class PoiGroupFragment extends Fragment {

	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";
	private static final String ARG_CATEGORIES = "categories";
	/**
	 * The adapter gets this same list instance, and GetPoiGroupTask fills it on the main thread.
	 */
	private ArrayList<GeopointGroup> groupItems;
	private GeopointGroupListAdapter adapter;
	private ListView groupList;
	private HomeActivity context;
	private LinearLayout loading;

	public PoiGroupFragment() {
	}

	/**
	 * Returns a new instance of this fragment for the given section number and category names.
	 */
	public static PoiGroupFragment newInstance(int sectionNumber, ArrayList<String> categories) {
		PoiGroupFragment fragment = new PoiGroupFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		args.putStringArrayList(ARG_CATEGORIES, categories);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_poi, container, false);
		context = (HomeActivity) getActivity();
		groupList = (ListView) rootView.findViewById(R.id.categoryListView);
		TextView emptyText = (TextView) rootView.findViewById(android.R.id.empty);
		groupList.setEmptyView(emptyText);
		loading = (LinearLayout) rootView.findViewById(R.id.loading);
		groupItems = new ArrayList<GeopointGroup>();
		adapter = new GeopointGroupListAdapter(groupItems, context);
		groupList.setAdapter(adapter);

		GetPoiGroupTask getPoiGroupTask = new GetPoiGroupTask(
				getArguments().getStringArrayList(ARG_CATEGORIES));
		getPoiGroupTask.execute();

		groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				context.onPoiGroupItemClicked((GeopointGroup) adapter.getItem(position));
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
	 * Loads the groups of every category name off the main thread, merged in the order of the
	 * names. When the server does not answer the result is null and the connection error is shown.
	 */
	public class GetPoiGroupTask extends AsyncTask<Void, Void, ArrayList<GeopointGroup>> {

		private ArrayList<String> categories;

		public GetPoiGroupTask(ArrayList<String> categories) {
			this.categories = categories;
		}

		@Override
		protected ArrayList<GeopointGroup> doInBackground(Void... params) {
			Log.i("PoiGroupFragment", "GetPoiGroupTask started");
			ArrayList<GeopointGroup> groups = new ArrayList<GeopointGroup>();
			for (String name : categories) {
				ArrayList<GeopointGroup> result = ServerConnections.getJSON_AllPoiGroupsByCategoryName(name);
				// null: the server does not answer
				if (result == null)
					return null;
				groups.addAll(result);
			}
			return groups;
		}

		@Override
		protected void onPostExecute(ArrayList<GeopointGroup> result) {
			if (result != null) {
				groupItems.clear();
				groupItems.addAll(result);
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
						// On failure the loading view stays visible until OK is tapped.
						loading.setVisibility(View.GONE);
					}
				});
				alertDialog.show();
			}
		}
	}
}
