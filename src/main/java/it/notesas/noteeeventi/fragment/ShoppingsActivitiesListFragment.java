/*
 * Shows a searchable, category-filterable list of shops inside HomeActivity. onCreateView wires a
 * ListView to a ShopListAdapter backed by shopItems, then starts GetShopTask. That task fetches
 * shops for the stored location off the main thread. In onPostExecute it either copies them into
 * shopItems and refreshes the adapter, or shows an error dialog. Search text changes and category
 * menu picks both rerun the adapter's filter. The host activity has to be a HomeActivity, because
 * onAttach, onCreateView and the task cast to it or call its methods.
 */
package it.notesas.noteeeventi.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import it.notesas.noteeeventi.HomeActivity;
import it.notesas.noteeeventi.R;
import it.notesas.noteeeventi.adapter.ShopListAdapter;
import it.notesas.noteeeventi.item.Shop;
import it.notesas.noteeeventi.utility.CoffeeTypesProperties;
import it.notesas.noteeeventi.utility.ServerConnections;

import java.util.ArrayList;

/**
 * A fragment containing a list view of shops.
 */
public class ShoppingsActivitiesListFragment extends Fragment implements SearchView.OnQueryTextListener {
	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";

	/**
	 * This is the same list instance handed to the adapter, so it is changed in place with clear
	 * and addAll. Assigning a new list here would leave the adapter showing the old one.
	 */
	private ArrayList<Shop> shopItems;
	private ShopListAdapter adapter;
	private ListView shopList;
	private HomeActivity context;
	private LinearLayout loading;
	/**
	 * Text passed to the adapter filter whenever a category menu item is picked; it starts as an
	 * empty string.
	 */
	private String query = "";
	/**
	 * Set only by the one-argument constructor, so an instance built with the no-argument
	 * constructor (as the system does when recreating fragments) holds null here and GetShopTask
	 * passes null to the server call.
	 */
	private Location location;


	/**
	 * Constructor
	 */
	public ShoppingsActivitiesListFragment() {
	}

	/**
	 * Constructor
	 */
	@SuppressLint("ValidFragment")
	public ShoppingsActivitiesListFragment(Location location) {
		this.location = location;
	}
	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	public static ShoppingsActivitiesListFragment newInstance(int sectionNumber, Location location) {
		// The section number travels in the arguments bundle, which onAttach reads. The location
		// is not put in the bundle and reaches the fragment only through the constructor.
		ShoppingsActivitiesListFragment fragment = new ShoppingsActivitiesListFragment(location);
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		((HomeActivity) getActivity()).setCurrentFragment(this);
		View rootView = inflater.inflate(R.layout.fragment_hotels_list, container, false);
		context = (HomeActivity) getActivity();
		shopList = (ListView) rootView.findViewById(R.id.hotelListView);
		TextView emptyText = (TextView)rootView.findViewById(android.R.id.empty);
		// The ListView shows emptyText whenever the adapter reports no items, e.g. before the
		// first load completes or after a failed one.
		shopList.setEmptyView(emptyText);
		shopItems = new ArrayList<Shop>();
		adapter = new ShopListAdapter(shopItems, context);
		shopList.setAdapter(adapter);
		// The task starts before loading is looked up. onPostExecute is posted to the main thread
		// and cannot run until this method returns, so loading is assigned by the time it is used.
		GetShopTask getShopTask = new GetShopTask();
		getShopTask.execute();
		loading = (LinearLayout) rootView.findViewById(R.id.loading);

		shopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked shop is fetched through the adapter at that position rather than
				// from shopItems directly.
				context.onShopsItemClicked((Shop) adapter.getItem(position));
			}
		});

		// Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
		// invoked.
		setHasOptionsMenu(true);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws rows from the current contents of shopItems when the fragment comes back to the
		// foreground.
		adapter.notifyDataSetChanged();
	}

	public void onDestroyView() {
		super.onDestroyView();
	}

	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The category actions are only added while the navigation drawer is closed, so with it
		// open none of the category cases below can be reached.
		if(!context.isNavigationDrawerOpened()) {
			inflater.inflate(R.menu.shop_menu, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// Each category case sets the adapter's category and reruns the filter with query, so the
		// chosen category and the text apply together. For example, picking category 2 calls
		// setCategory(SHP_CATEGORY2) then filter(query).
		switch (id) {
			case R.id.action_category1:
				adapter.setCategory(CoffeeTypesProperties.SHP_CATEGORY1);
				adapter.getFilter().filter(query);
				break;
			case R.id.action_category2:
				adapter.setCategory(CoffeeTypesProperties.SHP_CATEGORY2);
				adapter.getFilter().filter(query);
				break;
			case R.id.action_category3:
				adapter.setCategory(CoffeeTypesProperties.SHP_CATEGORY3);
				adapter.getFilter().filter(query);
				break;
			case R.id.action_category4:
				adapter.setCategory(CoffeeTypesProperties.SHP_CATEGORY4);
				adapter.getFilter().filter(query);
				break;
			default:
				break;

		}

		// Returns the superclass result even after a category was handled; Fragment's default is
		// false, so the item is not reported as consumed.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds ten placeholder shops whose fields carry their index. For example, i = 3 gives name
	 * "titolo 3", address "indirizzo 3" and description "descizione 3".
	 */
	public ArrayList<Shop> prapareTestList() {
		ArrayList<Shop> shopList = new ArrayList<Shop>();
		for (int i = 0; i < 10; i++) {
			Shop r = new Shop();
			r.description = "descizione " + i;
			r.address = "indirizzo " + i;
			r.name = "titolo " + i;
			shopList.add(r);
		}
		return shopList;
	}

	@Override
	public void onAttach(Activity activity) {
		// getArguments must be non-null here, as newInstance guarantees. Otherwise getInt throws
		// before the section number reaches HomeActivity.
		super.onAttach(activity);
		((HomeActivity) activity).onSectionAttached(
				getArguments().getInt(ARG_SECTION_NUMBER));
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning true marks the submit as handled by this listener, so SearchView does not run
		// its default search action.
		adapter.getFilter().filter(query);
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Runs on every keystroke, so the list narrows as the user types.
		adapter.getFilter().filter(newText);
		return true;
	}

	/**
	 * Reports its outcome as the string "ok" or "failed", which onPostExecute compares to choose
	 * between filling the list and showing the error dialog.
	 */
	public class GetShopTask extends AsyncTask<Void, Void, String> {
		// What doInBackground loads; onPostExecute puts it in shopItems, which backs the adapter,
		// so the list changes on the main thread only.
		private ArrayList<Shop> loaded = new ArrayList<Shop>();

		@Override
		protected String doInBackground(Void... params) {
			Log.i("ShopsListFragment", "GetShopTask started");
			// A null result is the only failure case; a non-null list counts as "ok" even when it
			// is empty.
			ArrayList<Shop> result = ServerConnections.getJSON_AllShops(location);
			String s;
			if (result != null) {
				loaded = result;
				s = "ok";
			} else {
				s = "failed";
			}
			return s;
		}

		protected void onPostExecute(String result) {
			if (result.equals("ok")) {
				// Clearing first means a repeated load replaces the shops rather than appending
				// duplicates.
				shopItems.clear();
				shopItems.addAll(loaded);
				adapter.notifyDataSetChanged();
				// On success the loading view is hidden right away; on failure it stays visible
				// until the dialog's OK button is tapped.
				loading.setVisibility(View.GONE);
			} else {
				// The styling below comes after show(), because the dialog's title divider, title
				// and buttons only exist once it has been shown.
				AlertDialog alertDialog = new AlertDialog.Builder(context).create();
				alertDialog.setTitle(context.getString(R.string.connection_error_title));
				alertDialog.setMessage(context.getString(R.string.connection_error_body));
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						loading.setVisibility(View.GONE);
					}
				});
				alertDialog.show();
				// Looks up a platform view id by name. getIdentifier returns 0 when no such id
				// exists, and the lookup then yields null, which the null check covers.
				int titleDividerId = context.getResources().getIdentifier("titleDivider",
						"id", "android");
				View titleDivider = alertDialog.findViewById(titleDividerId);
				int color = alertDialog.getContext().getResources().getColor(R.color.app_color);
				if (titleDivider != null) {
					titleDivider.setBackgroundColor(color);
				}

				// Same name-based lookup for the title view; if it is not found the title keeps
				// its default color.
				int alertTitleId = context.getResources().getIdentifier("alertTitle", "id", "android");
				TextView alertTitle = (TextView) alertDialog.getWindow().getDecorView().findViewById(alertTitleId);
				if (alertTitle != null)
					alertTitle.setTextColor(color); // change title text color
				// getButton returns the OK button set above; it may be null, in which case the
				// default background stays.
				Button alertButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				if(alertButton != null) {
					alertButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_item_bck));
				}
			}
		}
	}
}
