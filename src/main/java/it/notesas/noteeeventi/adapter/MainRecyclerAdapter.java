/*
 * Builds a vertical list of horizontal carousels: each outer row gets its own inner RecyclerView
 * with a horizontal LinearLayoutManager and a RowRecyclerAdapter over one inner list of items.
 * Clicks on a carousel item are routed by the item's id: event categories open EventsActivity with
 * a category extra, several entries replace HomeActivity's container fragment with a back-stack
 * entry, one opens PoiGroupDetailsActivity, one shows an info dialog, and other ids open event
 * details. The context must be a HomeActivity, because both the constructor and the click handler
 * cast it. GetGeopointGroupTask shares the mycat, geopointGroup and intent fields with the click
 * handler.
 */
package it.notesas.noteeeventi.adapter;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.notesas.noteeeventi.EventDetailsActivity;
import it.notesas.noteeeventi.EventsActivity;
import it.notesas.noteeeventi.HomeActivity;
import it.notesas.noteeeventi.PoiGroupDetailsActivity;
import it.notesas.noteeeventi.R;
import it.notesas.noteeeventi.fragment.ChooseHotelCatFragment;
import it.notesas.noteeeventi.fragment.ChooseRestaurantCatFragment;
import it.notesas.noteeeventi.fragment.FavouriteListFragment;
import it.notesas.noteeeventi.fragment.PoiGroupFragment;
import it.notesas.noteeeventi.fragment.RoutesFragment;
import it.notesas.noteeeventi.item.GeopointGroup;
import it.notesas.noteeeventi.item.RecyclerViewItem;
import it.notesas.noteeeventi.utility.CoffeeTypesProperties;
import it.notesas.noteeeventi.utility.CustomItemClickListener;
import it.notesas.noteeeventi.utility.ServerConnections;

import java.util.ArrayList;
import java.util.List;

public class MainRecyclerAdapter extends
		RecyclerView.Adapter<MainRecyclerAdapter.ViewHolder> {
	/**
	 * Holds the inner horizontal RecyclerView found in R.layout.row, which each bind fills with a
	 * new row adapter.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		public RecyclerView mRecyclerViewRow;

		public ViewHolder(View itemView) {
			super(itemView);
			mRecyclerViewRow = (RecyclerView) itemView
					.findViewById(R.id.recyclerView_row);

		}

	}

	Context mContext;
	Location mlocation;
	/**
	 * Outer list holds one carousel per entry and the inner list holds that carousel's items; it
	 * must be non-null because getItemCount calls size on it.
	 */
	private List<List<RecyclerViewItem>> mRows;
	public static final String LOGTAG = "carousels";
	/**
	 * Every click that switches fragments begins a fresh transaction before using this field, so
	 * the one started in the constructor is replaced before anything is committed.
	 */
	private FragmentTransaction mFragmentTransaction = null;
	/**
	 * intent, geopointGroup and mycat are written by the click handler and read by
	 * GetGeopointGroupTask.
	 */
	private Intent intent;
	private GeopointGroup geopointGroup = null;
	private ArrayList<String> mycat = null;

	public MainRecyclerAdapter(List<List<RecyclerViewItem>> objects,
			Context context, Location location) {
		mContext = context;
		mRows = objects;
		mlocation = location;
		// Throws ClassCastException if the context is not a HomeActivity.
		mFragmentTransaction = ((HomeActivity) mContext)
				.getFragmentManager().beginTransaction();

	}

	@Override
	public int getItemCount() {
		return mRows.size();
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final List<RecyclerViewItem> RowItems = mRows.get(position);
		LinearLayoutManager layoutManager = new LinearLayoutManager(mContext,
				LinearLayoutManager.HORIZONTAL, false);
		// The first carousel takes its height from row_carousel_height_first and the rest from
		// row_carousel_height; the height is set on every bind because a recycled holder that once
		// showed position 0 would otherwise keep that height.
		if (position == 0)
			holder.mRecyclerViewRow.getLayoutParams().height = mContext
					.getResources().getDimensionPixelSize(
							R.dimen.row_carousel_height_first);
		else
			holder.mRecyclerViewRow.getLayoutParams().height = mContext
					.getResources().getDimensionPixelSize(
							R.dimen.row_carousel_height);
		holder.mRecyclerViewRow.setLayoutManager(layoutManager);
		holder.mRecyclerViewRow.setHasFixedSize(true);
		// The listener closes over RowItems, so the position it receives indexes this carousel's
		// items, while the trailing position argument is the carousel's index in the outer list.
		final RowRecyclerAdapter rowsRecyclerAdapter = new RowRecyclerAdapter(
				mContext, RowItems, new CustomItemClickListener() {
					@Override
					public void onItemClick(View v, int position) {

						Log.d("ContentValues", "clicked position:" + position);
						int itemId = RowItems.get(position).getItemId();
						Log.d("ContentValues", "row item:" + itemId);
						// mycat is replaced with an empty list on each click, so category names
						// never carry over between clicks.
						mycat = new ArrayList<String>();
						// A transaction can be committed only once
						mFragmentTransaction = ((HomeActivity) mContext)
								.getFragmentManager().beginTransaction();

						// Routing uses the item's id rather than its position; for example, an
						// item whose id is ROW1_MUSICA opens EventsActivity with EVT_MUSICA as
						// "id" and the item's title as "Title".
						switch (itemId) {
						// The six ROW1 cases differ only in the EVT_ constant passed as the "id"
						// extra.
						case CoffeeTypesProperties.ROW1_TEATRO:
							intent = new Intent(mContext, EventsActivity.class);
							intent.putExtra("id", CoffeeTypesProperties.EVT_TEATRO);
							intent.putExtra("Title", RowItems.get(position)
									.getTitle());
							mContext.startActivity(intent);
							break;
						case CoffeeTypesProperties.ROW1_MUSICA:
							intent = new Intent(mContext, EventsActivity.class);
							intent.putExtra("id", CoffeeTypesProperties.EVT_MUSICA);
							intent.putExtra("Title", RowItems.get(position)
									.getTitle());
							mContext.startActivity(intent);
							break;
						case CoffeeTypesProperties.ROW1_CINEMA:
							intent = new Intent(mContext, EventsActivity.class);
							intent.putExtra("id", CoffeeTypesProperties.EVT_CINEMA);
							intent.putExtra("Title", RowItems.get(position)
									.getTitle());
							mContext.startActivity(intent);
							break;
						case CoffeeTypesProperties.ROW1_MOSTRE:
							intent = new Intent(mContext, EventsActivity.class);
							intent.putExtra("id", CoffeeTypesProperties.EVT_MOSTRE);
							intent.putExtra("Title", RowItems.get(position)
									.getTitle());
							mContext.startActivity(intent);
							break;
						case CoffeeTypesProperties.ROW1_EVENTI:
							intent = new Intent(mContext, EventsActivity.class);
							intent.putExtra("id", CoffeeTypesProperties.EVT_VARIE);
							intent.putExtra("Title", RowItems.get(position)
									.getTitle());
							mContext.startActivity(intent);
							break;
						case CoffeeTypesProperties.ROW1_SPORT:
							intent = new Intent(mContext, EventsActivity.class);
							intent.putExtra("id", CoffeeTypesProperties.EVT_SPORT);
							intent.putExtra("Title", RowItems.get(position)
									.getTitle());
							mContext.startActivity(intent);
							break;

						case CoffeeTypesProperties.ROW2_MANGIARE:

							ChooseRestaurantCatFragment restCatFrag = ChooseRestaurantCatFragment
									.newInstance(itemId, mlocation);
							((HomeActivity) mContext)
									.setCurrentFragment(restCatFrag);
							// HomeActivity is told the new fragment first, then the container is
							// replaced and added to the back stack so Back returns to the
							// carousels.
							mFragmentTransaction.replace(R.id.container,
									restCatFrag);
							mFragmentTransaction.addToBackStack(null);
							// Commit the transaction

							mFragmentTransaction.commit();

							break;
						case CoffeeTypesProperties.ROW2_DORMIRE:
							ChooseHotelCatFragment hotelCatFrag = ChooseHotelCatFragment
									.newInstance(itemId, mlocation);
							((HomeActivity) mContext)
									.setCurrentFragment(hotelCatFrag);
							mFragmentTransaction.replace(R.id.container,
									hotelCatFrag);
							mFragmentTransaction.addToBackStack(null);
							mFragmentTransaction.commit();
							break;
						case CoffeeTypesProperties.ROW2_ESCURSIONI:
							RoutesFragment escursioniFragment = RoutesFragment
									.newInstance(itemId);
							((HomeActivity) mContext)
									.setCurrentFragment(escursioniFragment);
							mFragmentTransaction.replace(R.id.container,
									escursioniFragment);
							mFragmentTransaction.addToBackStack(null);
							mFragmentTransaction.commit();
							break;
						case CoffeeTypesProperties.ROW2_LUOGHI:
							// The group is built locally from constants and a string resource,
							// with no server call, and is passed whole as the "geopointGroup"
							// extra.
							mycat.clear();
							mycat.add("punti_consigliati");
							geopointGroup = new GeopointGroup();
							geopointGroup.id = CoffeeTypesProperties.POI_PUNTI_CONSIGLIATI;
							geopointGroup.name = "Punti consigliati";
							geopointGroup.description = mContext
									.getString(R.string.group_punti_consogliati_description);
							geopointGroup.pictureUrl = "";
							geopointGroup.picture = "poi_group_punti_consigliati";
							intent = new Intent(mContext,
									PoiGroupDetailsActivity.class);
							intent.putExtra("geopointGroup", geopointGroup);
							mContext.startActivity(intent);
							
							break;
						case CoffeeTypesProperties.ROW2_QUI_COMUNE:
							// The OK listener does nothing itself; an AlertDialog button dismisses
							// the dialog by default, so OK just closes it.
							AlertDialog.Builder build = new AlertDialog.Builder(
									 mContext);
							build.setTitle(R.string.title_qui_comune);
							build.setMessage(R.string.message_qui_comune);
							build.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int id) {

										}
									});

							build.show();
							break;
						case CoffeeTypesProperties.ROW2_SERVIZI:
							// The single category name is handed to PoiGroupFragment.newInstance
							// along with the item id.
							mycat.clear();
							mycat.add("mezzi_trasporto");
							PoiGroupFragment serviziFragment = PoiGroupFragment
									.newInstance(itemId, mycat);
							((HomeActivity) mContext)
									.setCurrentFragment(serviziFragment);
							mFragmentTransaction.replace(R.id.container,
									serviziFragment);
							mFragmentTransaction.addToBackStack(null);
							// Commit the transaction
							mFragmentTransaction.commit();
							break;
						case CoffeeTypesProperties.ROW2_PREFERITI:
							FavouriteListFragment preferitiFragment = FavouriteListFragment
									.newInstance(itemId);
							((HomeActivity) mContext)
									.setCurrentFragment(preferitiFragment);
							mFragmentTransaction.replace(R.id.container,
									preferitiFragment);
							mFragmentTransaction.addToBackStack(null);
							// Commit the transaction
							mFragmentTransaction.commit();

							break;
						default:
							// Ids matching no case are treated as event items; an item whose
							// getEvent is null is ignored on click.
							if (RowItems.get(position).getEvent() != null) {
								intent = new Intent(mContext,
										EventDetailsActivity.class);
								intent.putExtra("event",
										RowItems.get(position).getEvent());
								mContext.startActivity(intent);
							}

							break;

						}

					}
				}, position);
		holder.mRecyclerViewRow.setAdapter(rowsRecyclerAdapter);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflates with attachToRoot false so the RecyclerView itself adds the row view.
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.row, parent, false);
		return new ViewHolder(v);
	}
	/**
	 * Runs a server lookup for each category name in mycat and keeps the first group of each, so
	 * geopointGroup ends as the first group of the last category. The intent field must already
	 * point at the target activity before execute, because onPostExecute only adds the extra and
	 * starts it.
	 */
	public class GetGeopointGroupTask extends AsyncTask<Void, Void, String> {

		public GetGeopointGroupTask() {

		}

		@Override
		protected String doInBackground(Void... params) {

			for (String c: mycat)
			{
				ArrayList<GeopointGroup> result = ServerConnections
						.getJSON_AllPoiGroupsByCategoryName(c);
				// A null result stops the loop with "failed"; an empty but non-null list makes
				// get(0) throw.
				if (result == null)
					return "failed";
				
				geopointGroup = result.get(0);
				
			}
			return "ok";
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected void onPostExecute(String result) {

			// Only "ok" starts the activity; any other result shows the connection-error dialog
			// instead.
			if (result.equals("ok")) {

				intent.putExtra("geopointGroup", geopointGroup);
				mContext.startActivity(intent);
			} else {
				AlertDialog alertDialog = new AlertDialog.Builder(mContext)
						.create();

				alertDialog.setTitle(mContext.getString(R.string.connection_error_title));
				alertDialog.setMessage(mContext.getString(R.string.connection_error_fragment));
				alertDialog.setButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				alertDialog.show();
			}
		}
	}
}
