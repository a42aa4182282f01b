/*
 * Shows one group of points of interest: a header with image, title and tappable description sits
 * above a list of the group's points, which a background task fetches and a search box filters.
 * The group is restored from saved state on recreation, otherwise read from the launching intent,
 * and is saved again in onSaveInstanceState. onCreate builds the header and an empty shared list
 * bound to the adapter, then starts the task. The task copies results into that list on the UI
 * thread and only then attaches the adapter. The same list goes to the map screen, and each row
 * opens a detail screen for the tapped point.
 */
package it.notesas.noteeeventi;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import it.notesas.noteeeventi.adapter.GeopointListAdapter;
import it.notesas.noteeeventi.db.CoffeeeTypesDatabaseHelper;
import it.notesas.noteeeventi.item.Geopoint;
import it.notesas.noteeeventi.item.GeopointGroup;
import it.notesas.noteeeventi.utility.CoffeeTypesProperties;
import it.notesas.noteeeventi.utility.ServerConnections;

import java.util.ArrayList;

/**
 * Acts as the search view's text listener, so each query is passed straight to the list adapter's
 * filter.
 */
public class PoiGroupDetailsActivity extends CoffeeTypesActivity implements SearchView.OnQueryTextListener {
	private String tag = "GeopointGroupDetailsActivity";
	private GeopointGroup geopointGroup;
	private GeopointListAdapter adapter;
	private ImageView headerImageView;
	private ProgressBar imageLoader, progress;
	private TextView titleTextView, descriptionTextView;
	private CoffeeeTypesDatabaseHelper dbHelper;
	
	/**
	 * One list instance, created in onCreate and shared with the adapter; the task replaces its
	 * contents in place, so the adapter keeps seeing the same object.
	 */
	private ArrayList<Geopoint> poiItems;

	private ListView poiListView;
	
	private Typeface myTypeface, myTypefaceTitle, myTypefaceSubTitle;
	private LinearLayout goToMap;
	/**
	 * Created only when the group has a usable description; otherwise it stays null and the
	 * description view gets no click listener.
	 */
	private AlertDialog alertCompleteDescription;
	private int alertTextSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.poi_group_details);
		progress = (ProgressBar) this.findViewById(R.id.progress);
		
		// A restored group wins over the intent extra; the action bar title is set only on the
		// intent path below.
		if (savedInstanceState != null) {
			geopointGroup = (GeopointGroup) savedInstanceState.getSerializable("geopointGroup");
		}
	
		// Code below reads the group's fields without a null check, so a group must come from one
		// of the two sources.
		if(geopointGroup==null) {
			geopointGroup = (GeopointGroup) getIntent().getSerializableExtra("geopointGroup");
			ActionBar ab=getActionBar();
			if(geopointGroup!=null) 	
				ab.setTitle(geopointGroup.name);
		}
		
		
		myTypeface = Typeface.createFromAsset(getAssets(), "Got720Bt.ttf");
		myTypefaceTitle = Typeface.createFromAsset(getAssets(), "Goth725k.ttf");
		myTypefaceSubTitle = Typeface.createFromAsset(getAssets(), "Got725Bd.ttf");

		// Inflated with no parent because it becomes the list's header; its views are looked up
		// through header, not the activity.
		View header = getLayoutInflater().inflate(R.layout.poi_group_details_header, null);

		imageLoader = (ProgressBar) header.findViewById(R.id.imageLoader);
		imageLoader.setVisibility(View.GONE);
		headerImageView = (ImageView) header.findViewById(R.id.activityPoiGroupImage); 
		
		
		goToMap = (LinearLayout) header.findViewById(R.id.activityPoiGoMapLL);
		goToMap.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(PoiGroupDetailsActivity.this, MapActivity.class);
				// The extra carries the list's contents at click time, which is empty until the
				// task has filled it.
				intent.putExtra("geopoints", poiItems);
				intent.putExtra("type", "poigroup");
				PoiGroupDetailsActivity.this.startActivity(intent);
			}
		});
	
		
		
		
		
		
		// There are three header cases: a fixed group id shows a bundled drawable; a picture path
		// other than "" or "n.d." is loaded remotely; anything else hides the image and lets the
		// header wrap its content. Only the remote case leaves the progress bar up until the
		// callback.
		if( geopointGroup.id == CoffeeTypesProperties.POI_PUNTI_CONSIGLIATI ) 
		{
			imageLoader.setVisibility(View.GONE);
			headerImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			headerImageView.setImageDrawable( getResources().getDrawable(R.drawable.poi_group_punti_consigliati) );
			headerImageView.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
			LinearLayout poiListViewLL = (LinearLayout)	findViewById(R.id.poiListViewLL);
			poiListViewLL.setGravity(Gravity.TOP);
		} //codice group “Punti consigliati”
		else if( !geopointGroup.pictureUrl.equals("") && !geopointGroup.pictureUrl.equals("n.d.")) 
		{
			imageLoader.setVisibility(View.VISIBLE);
			// The stored picture path is relative, so it is prefixed with the server base before
			// loading.
			Picasso.with(this)
				   .load(
						   "http://server.example/" + geopointGroup.pictureUrl
					  )
				   .into(headerImageView, new Callback(){ 
					   	// The spinners are hidden once the image has loaded or failed.
					   	public void onSuccess(){ 
					   		headerImageView.setVisibility(View.VISIBLE);
					   		imageLoader.setVisibility(View.GONE);
							progress.setVisibility(View.GONE);
					   	} 
					   					   	
					   	public void onError(){ 
					   		imageLoader.setVisibility(View.GONE);
							progress.setVisibility(View.GONE);
					   	} 
				   } ); 
			
		}
		else 
		{
			RelativeLayout activityPoiGroupDetailHeaderRR = (RelativeLayout)header.findViewById(R.id.activityPoiGroupHeaderRR) ;
			activityPoiGroupDetailHeaderRR.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			headerImageView.setVisibility(View.GONE);
			LinearLayout poiListViewLL = (LinearLayout)	findViewById(R.id.poiListViewLL);
			poiListViewLL.setGravity(Gravity.TOP);
			progress.setVisibility(View.GONE);
		}
		
			
		titleTextView = (TextView) header.findViewById(R.id.activityPoiGroupName); 
		titleTextView.setText( geopointGroup.name );
		titleTextView.setTypeface(myTypefaceTitle);
		
		descriptionTextView = (TextView) header.findViewById(R.id.activityPoiGroupDescription); 
		String descriptionText = "";
		// Only the exact values "", "n.d." and a single space count as missing; a description of
		// two spaces would pass and be shown.
		if( !geopointGroup.description.equals("") && !geopointGroup.description.equals("n.d.") && !geopointGroup.description.equals(" ") ) {
			// Wrapped in a div and parsed with Html.fromHtml, so both the dialog and the text view
			// render the same markup.
			descriptionText+= "<div>"+geopointGroup.description+"</div>";
			
			// The dialog is built once here and re-shown on every tap of the description.
			alertCompleteDescription = new AlertDialog.Builder(this).create();
			alertCompleteDescription.setTitle( geopointGroup.name );
		    alertCompleteDescription.setMessage(Html.fromHtml(descriptionText));
		    alertTextSize = (int)getResources().getDimension(R.dimen.alert_poiGroup_descriptionComplete_textSize);
		    // The listener is empty because an AlertDialog button already dismisses the dialog.
		    alertCompleteDescription.setButton("CHIUDI", new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int id) {
		      }
		    }); 
		    descriptionTextView.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
			    	 // Styling is applied after show() because the dialog's title, divider and
			    	 // button views exist only once it is shown.
			    	 alertCompleteDescription.show();
						alertCompleteDescription.getWindow().getAttributes();

						TextView textView = (TextView) alertCompleteDescription
								.findViewById(android.R.id.message);
						// Platform ids are looked up by name at runtime. The divider and the title
						// may not exist on every platform version, hence the null checks.
						int dividerId = getResources().getIdentifier(
								"titleDivider", "id", "android");
						View divider = alertCompleteDescription.findViewById(dividerId);
						int color = (alertCompleteDescription.getContext())
								.getResources().getColor(R.color.app_color);
						if (divider != null) {
							divider.setBackgroundColor(color);
						}

						int textViewId = getResources().getIdentifier(
								"alertTitle", "id", "android");
						TextView tv = (TextView) alertCompleteDescription
								.getWindow().getDecorView().findViewById(textViewId);
						if (tv != null) {
							tv.setTextColor(color);
						}

						Button b = alertCompleteDescription.getButton(Dialog.BUTTON_POSITIVE);
						if (b != null) {
							b.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.list_item_bck));
						}
					}
				});
		} else {
			// This fallback text is set but the view is hidden, so it never appears.
			descriptionText+= "<div>"+getResources().getString(R.string.descrizione_mancante)+"</div>";
			descriptionTextView.setVisibility(View.GONE);
		}
		descriptionTextView.setText( Html.fromHtml(descriptionText) );

		
		
		poiListView = (ListView)findViewById(R.id.poiListView);
		// Added as non-selectable, the header takes list position 0 and shifts every point by one.
		poiListView.addHeaderView(header, null, false);
		
		poiItems = new ArrayList<Geopoint>();
		adapter = new GeopointListAdapter( geopointGroup.id, poiItems, this );
		GetPoiInGroupTask getPoiTask = new GetPoiInGroupTask( geopointGroup.id);
		getPoiTask.execute();
		
		
	    poiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Position 0 is the header; tapping the first point gives position 1, which maps
				// to adapter item 0.
				if (position > 0) {
					Geopoint poiItem = (Geopoint) adapter.getItem(position - 1);
					Intent intent = new Intent(PoiGroupDetailsActivity.this, PoiDetailsActivity.class);
					intent.putExtra("geopoint", poiItem);
					PoiGroupDetailsActivity.this.startActivity(intent);
				}
			}
	    });
	    poiListView.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				// Stops the parent from taking over the gesture so the list keeps its own
				// scrolling; returning false lets the list still handle the event.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
	    // The up arrow is handled in onOptionsItemSelected, where it acts like back.
	    getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search_menu, menu);

		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		// The font tag makes the hint render in white.
		searchView.setQueryHint(Html.fromHtml("<font color = #ffffff>"  + "Cerca" + "</font>"));
		searchView.setSubmitButtonEnabled(true);
		searchView.setOnQueryTextListener(this);
		return super.onCreateOptionsMenu(menu);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            // Up returns to whatever screen launched this one instead of a fixed parent.
	            this.onBackPressed();
	            handled = true;
	            break;	        	

	        default:
	            handled = super.onOptionsItemSelected(item);
	    }
	    return handled;
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	  super.onSaveInstanceState(outState);
	  
	  if(geopointGroup!=null) {
		  // Lets onCreate rebuild the screen from the bundle without relying on the intent.
		  outState.putSerializable("geopointGroup", geopointGroup);
	  }
	}	

	
	public boolean onQueryTextChange(String query) {
		// Filters on every keystroke, not just on submit.
		if(adapter!=null) adapter.getFilter().filter(query);
		return true;
	}

	public boolean onQueryTextSubmit(String query) {
		adapter.getFilter().filter(query);
		return true;
	}
	
	
	
	/**** AsyncTask ****/
	
private class GetPoiInGroupTask extends AsyncTask<String, String, String> {
		
	private int group_id;
	private ServerConnections sc;
	
	public GetPoiInGroupTask(int group_id) {
		this.group_id = group_id;
	}


	@Override
	protected String doInBackground(String... params) {
		
		// Stays "failed" only when the fetch returns null; an empty but non-null list still counts
		// as success.
		String response = "failed";

		// Runs off the UI thread; a null list is the only failure signal used.
		final ArrayList<Geopoint> items = ServerConnections.getJSON_AllPoiByGroupId( group_id, location );
		if( items != null ) {
			// The shared list is filled on the UI thread, which reads it (adapter, map button).
			runOnUiThread(new Runnable() { public void run() {
			poiItems.clear();
			poiItems.addAll(items);
			}});
			// The copy is queued on the main thread before onPostExecute is, so the list is filled
			// by the time the adapter is attached.
			response = "ok";
		}

		return response;
	}

	@Override
	protected void onPostExecute(final String result) {
		
		// The adapter is attached only on success, so the list area stays empty while loading or
		// after a failure.
		if( result.equals("ok") ) {
			
			runOnUiThread(new Runnable() {
		        @Override
		        public void run() {
					poiListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
		        }
		    });
			
		}
		else {
			
			// On failure the user sees an error dialog, and its OK button closes this screen.
			AlertDialog alertDialog = new AlertDialog.Builder(PoiGroupDetailsActivity.this).create();
			alertDialog.setTitle( getString(R.string.connection_error_title) );
			alertDialog.setMessage( getString(R.string.connection_error_body) );
			
			alertDialog.setButton( "OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			alertDialog.show();
			
			
			
			//Dialog style
			int dividerId = getResources().getIdentifier("titleDivider", "id", "android");
			View divider = alertDialog.findViewById(dividerId);
			int color = alertDialog.getContext().getResources().getColor(R.color.app_color);
			if(divider != null) {
				divider.setBackgroundColor(color);
			}
			
			int textViewId = getResources().getIdentifier("alertTitle", "id", "android");
			TextView tv = (TextView) alertDialog.getWindow().getDecorView().findViewById(textViewId);
			if(tv != null) {
				tv.setTextColor(color);
			}
			
			Button b = alertDialog.getButton(Dialog.BUTTON_POSITIVE);
			if(b != null) {
				b.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_item_bck));
			}
			
		}
		
    }
}


}
