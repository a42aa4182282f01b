/*
 * Shows a list of shops for one category. The three-argument newInstance stores the category id in
 * the arguments. onCreateView registers the fragment with HomeActivity, binds an empty list to a
 * ShopListAdapter, reads the id back, with -1 when absent, and starts GetShopTask. That task makes
 * one server call. On the main thread it then replaces the list contents and hides the loading
 * view, or shows a connection-error dialog. Row clicks go to the activity, and SearchView text
 * filters the adapter.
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
import it.notesas.noteeeventi.utility.ServerConnections;

import java.util.ArrayList;

public class ShopGroupFragment extends Fragment implements SearchView.OnQueryTextListener{

	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";
	/**
	 * Bundle key for the single category id.
	 */
	private static final String ARG_CATEGORY = "category";
	/**
	 * The adapter's backing list, refilled in onPostExecute.
	 */
	private ArrayList<Shop> shopItems;
	/**
	 * Hidden on success or when OK is pressed in the error dialog.
	 */
	private LinearLayout loading;
	private HomeActivity context;
	private ListView shopList;

	private ShopListAdapter adapter;
	private Location location;
	/**
	 * Static, with -1 meaning no category. onCreateView sets it from the arguments, where only the
	 * three-argument newInstance puts one.
	 */
	private static int myCategory = -1;
	private String query = "";

	/**
	 * No-argument form used when the platform recreates the fragment; location is then null.
	 */
	public ShopGroupFragment() {
	}
	/**
	 * Suppresses the lint warning for a fragment constructor that takes arguments.
	 */
	@SuppressLint("ValidFragment")
	public ShopGroupFragment(Location location) {
		this.location = location;
	}

	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	public static ShopGroupFragment newInstance(int sectionNumber, Location location) {
		ShopGroupFragment fragment = new ShopGroupFragment(location);
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	public static ShopGroupFragment newInstance(int sectionNumber, Location location, int myCat) {
		ShopGroupFragment fragment = new ShopGroupFragment(location);
		// Sets the static id at once and also stores it under ARG_CATEGORY for onCreateView.
		myCategory = myCat;
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		args.putInt(ARG_CATEGORY, myCat);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		((HomeActivity) getActivity()).setCurrentFragment(this);
		View rootView = inflater.inflate(R.layout.fragment_hotels_list,
				container, false);
		context=(HomeActivity)getActivity();  
		shopList=(ListView)rootView.findViewById(R.id.hotelListView);
		TextView emptyText = (TextView)rootView.findViewById(android.R.id.empty);
		shopList.setEmptyView(emptyText);
		shopItems = new ArrayList<Shop>();
		adapter = new ShopListAdapter(shopItems, context);
		shopList.setAdapter(adapter);

		// Reads the id back with -1 as the default, so a fragment made by the two-argument
		// newInstance gets -1.
		myCategory = getArguments().getInt(ARG_CATEGORY, -1);
		GetShopTask getShopTask = new GetShopTask();
		// loading is assigned after this, which works because onPostExecute is posted to the main
		// thread and runs after onCreateView returns.
		getShopTask.execute();
		loading = (LinearLayout) rootView.findViewById(R.id.loading);
		shopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Passes the Shop the adapter holds at the clicked row to the activity.
				context.onShopsItemClicked((Shop)adapter.getItem(position));

			}
		});

		setHasOptionsMenu(true);
		return rootView;
	}

	@Override
	public void onResume(){
		super.onResume();
		// Redraws the rows each time the fragment comes back to the foreground.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroyView(){
		super.onDestroyView();

	}

	@Override
	public void onDestroy(){
		super.onDestroy();
	}

	public ArrayList<Shop> prapareTestList(){
		ArrayList<Shop> shopList = new ArrayList<Shop>();
		Shop r;
		for (int i = 0; i < 10; i++) {
			r = new Shop();
			r.description = "descrizione " + i;
			r.address = "indirizzo " + i;
			r.name = "titolo " + i;
			shopList.add(r);
		}
		return shopList;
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
		// Submitted and changed text both go to the adapter's Filter; true means the listener
		// handled it.
		adapter.getFilter().filter(query);
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		adapter.getFilter().filter(newText);
		return true;
	}   

	public class GetShopTask extends AsyncTask<Void, Void, String> {
		// What doInBackground loads; onPostExecute puts it in shopItems, which backs the adapter,
		// so the list changes on the main thread only.
		private ArrayList<Shop> loaded = new ArrayList<Shop>();
		@Override
		protected String doInBackground(Void... params) {
			Log.i("ShopsListFragment", "GetShop by group started");
			String s; 
			try{
				// With a category set, a null reply is "failed". With -1, nothing is fetched and
				// "ok" leaves the list empty.
				if(myCategory != -1){
					ArrayList<Shop> result = ServerConnections.getJSON_ShopsByCategoryId(myCategory);
					if(result!= null){
						loaded = result;
						s = "ok";
					}
					else{
						s = "failed";
					}
				
				}
				else{
					Log.d("error", "list of category IDs NULL");
					s = "ok";
				}

			}
			catch(Exception e){
				// An exception during the call also becomes "failed".
				Log.e("error", "errore server caricamento gruppi shops");
				s = "failed";
			}

			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			// On "ok" the list is swapped for the loaded shops; otherwise it keeps its old rows
			// and the dialog is shown.
			if(result.equals("ok")){
				shopItems.clear();
				shopItems.addAll(loaded);
				adapter.notifyDataSetChanged();
				loading.setVisibility(View.GONE);
			}
			else{
				final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
				alertDialog.setTitle(context.getString(R.string.connection_error_title));
				alertDialog.setMessage(context.getString(R.string.connection_error_body));
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The loading view goes away only once the user presses OK.
						loading.setVisibility(View.GONE);
					}
				});
				alertDialog.show();
				// These are platform view ids found by name; the divider, title and button are
				// changed only if found.
				int titleDividerId = context.getResources().getIdentifier(
						"titleDivider", "id", "android");
				View titleDivider = alertDialog.findViewById(titleDividerId);
				// The app color is applied to the divider and to the title text.
				int color = alertDialog.getContext().getResources().getColor(R.color.app_color);
				if (titleDivider != null) {
					titleDivider.setBackgroundColor(color);
				}

				// Get Alert Title
				int alertTitleId = context.getResources().getIdentifier("alertTitle",
						"id", "android");
				TextView alertTitle = (TextView) alertDialog.getWindow()
						.getDecorView().findViewById(alertTitleId);
				if (alertTitle != null)
					alertTitle.setTextColor(color);
				// The positive button is looked up after show(), once the dialog's views exist.
				Button alertButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				if (alertButton != null) {
					alertButton.setBackgroundDrawable(context.getResources().getDrawable(
							R.drawable.list_item_bck));
				}
			}
		}

	}
}
