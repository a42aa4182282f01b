/*
 * Hosts the app's screens as fragments in R.id.container, starting with the carousel, or an error
 * fragment when there is no connection. At start it checks Play services and starts token
 * registration. It also loads event categories and programs in the background and sets up an empty
 * cache of map points per map menu. Fragments call back into it for cached data: map points, the
 * event summary, categories and programs. Their item clicks open detail activities through
 * intents. The back key pops the fragment back stack and finally returns to the carousel. The
 * options menu is picked by the type of currentFragment.
 */
package it.notesas.noteeeventi;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.model.LatLng;

import it.notesas.noteeeventi.callback.ThatzCapannoriEvents;
import it.notesas.noteeeventi.fragment.CarouselFragment;
import it.notesas.noteeeventi.fragment.ChooseHotelCatFragment;
import it.notesas.noteeeventi.fragment.ChooseRestaurantCatFragment;
import it.notesas.noteeeventi.fragment.ChooseShopGroupFragment;
import it.notesas.noteeeventi.fragment.CityDescriptionFragment;
import it.notesas.noteeeventi.fragment.CreditsContactFragment;
import it.notesas.noteeeventi.fragment.ErrorFragment;
import it.notesas.noteeeventi.fragment.EventsFragment;
import it.notesas.noteeeventi.fragment.FavouriteListFragment;
import it.notesas.noteeeventi.fragment.FavouriteMapFragment;
import it.notesas.noteeeventi.fragment.GenericGeopointListFragment;
import it.notesas.noteeeventi.fragment.MailFragment;
import it.notesas.noteeeventi.fragment.NavigationDrawerFragment;
import it.notesas.noteeeventi.fragment.PoiGroupFragment;
import it.notesas.noteeeventi.fragment.ServiceGroupFragment;
import it.notesas.noteeeventi.fragment.ShopGroupFragment;
import it.notesas.noteeeventi.fragment.ShoppingsActivitiesListFragment;
import it.notesas.noteeeventi.gmc.QuickstartPreferences;
import it.notesas.noteeeventi.gmc.RegistrationIntentService;
import it.notesas.noteeeventi.item.Event;
import it.notesas.noteeeventi.item.EventCategory;
import it.notesas.noteeeventi.item.EventListSingleton;
import it.notesas.noteeeventi.item.Geopoint;
import it.notesas.noteeeventi.item.GeopointGroup;
import it.notesas.noteeeventi.item.Route;
import it.notesas.noteeeventi.utility.CoffeeTypesProperties;
import it.notesas.noteeeventi.utility.ServerConnections;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as the listener for the fragments' item clicks and for action bar navigation, and
 * inherits the connection check and the location field from CoffeeTypesActivity.
 */
public class HomeActivity 
extends CoffeeTypesActivity
implements ThatzCapannoriEvents,
ActionBar.OnNavigationListener {

	public static final String LOGTAG = "carousels";
	private static final String TAG = "MainActivity";
	
	/**
	 * Request code given to the Play services error dialog shown by checkPlayServices.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	private NavigationDrawerFragment mNavigationDrawerFragment;
	
	private ChooseHotelCatFragment hotelFrag = null;
	private ChooseRestaurantCatFragment restlistFrag= null;
	
	private HomeActivity context = this;
	
	private CharSequence mTitle;

	/**
	 * Cache of map points keyed by map menu id. GetMapPointsTask writes it from a background
	 * thread, and the UI thread reads it through getMapGeoPoint.
	 */
	private Map <Integer, ArrayList<Geopoint>> mapGeopoint;
	
	private FavouriteMapFragment mapFrag;
	
	private static final String HOME_MAP_FRAG = "FavMapFrag";
	
	private Handler mHandler;
	
	private PoiGroupFragment poiFrag;
	private ServiceGroupFragment serviceFrag;  
  
	private MailFragment mailFrag;
   
	private ChooseShopGroupFragment choosegroupshopFrag;  
	
	private CreditsContactFragment creditFrag;
	
	private CityDescriptionFragment cityFrag;
  
	private FavouriteListFragment favListFrag;
   
	private EventCategory allEventsShortInfo;
   
	/**
	 * Fragment shown, or about to be shown, in R.id.container. onCreateOptionsMenu reads it to
	 * choose the menu, so it must be set before invalidateOptionsMenu runs.
	 */
	private Fragment currentFragment = null;
   
	private Map<Integer, EventCategory> categoriesEvent;
   
	private Map<Integer, EventCategory> programsEvent;
  
	private BroadcastReceiver mRegistrationBroadcastReceiver;
  
	/**
	 * Taken when the field is initialised. onOptionsItemSelected reassigns it, and clearBackStack
	 * fetches its own manager.
	 */
	FragmentManager fragmentManager = getFragmentManager();

	private ArrayList<Event> evtList = null;
	
	private CarouselFragment favFrag;
	
	private int currentMapMenu = R.id.action_poi;
	
	private EventsFragment eventsFrag;
	
	private ShoppingsActivitiesListFragment shoppingFrag;
	
	public static String fragmentTag = null;
	
	private static final String HOME_Carousel= "FavCarouselFrag";
	
	boolean scrolling;
	
	/**
	 * Dialog built by GetMapPointsTask when the points of interest fail to load.
	 */
	private AlertDialog alert;
	
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
				
		// The layout must be set before any transaction targets R.id.container.
		setContentView(R.layout.activity_main);
		
		// The carousel is the default screen. The ErrorFragment below replaces it as
		// currentFragment when there is no connection, but favFrag is kept for onBackPressed.
		favFrag = CarouselFragment.newInstance(0,location);
		currentFragment = favFrag;
        
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				SharedPreferences sharedPreferences =
	                    PreferenceManager.getDefaultSharedPreferences(context);
                boolean sentToken = sharedPreferences
                        .getBoolean("sentTokenToServer", false);
			}
		};
		// Registration starts only when Play services report SUCCESS. Otherwise checkPlayServices
		// has already shown a dialog or finished the activity.
		if (checkPlayServices()) {
            // Start IntentService to register this application.
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
	    mHandler = new Handler();
	
	    final Intent intent = getIntent();
      
	    mTitle = getTitle();

	    // Both maps exist before the background task runs, so getCategoryEvent and
	    // getProgramsEvent see empty maps and fetch.
	    categoriesEvent = new HashMap<Integer, EventCategory>();
	    programsEvent = new HashMap<Integer, EventCategory>();
	    // Categories and programs are fetched off the UI thread, so EventsFragment finds them cached.
	    new AsyncTask<Void, Void, Void>() {
	    	@Override
	    	protected Void doInBackground(Void... params) {
	    		getCategoryEvent();
	    		getProgramsEvent();
	    		return null;
	    	}
	    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	    // The event list the app keeps; loaded in the background when still empty.
	    evtList = EventListSingleton.getInstance(this);
	    // An empty list under each map menu id: GetMapPointsTask fills it on the first request.
	    mapGeopoint = new HashMap<Integer, ArrayList<Geopoint>>();
	    for (int menuId : new int[] {R.id.action_poi, R.id.action_service, R.id.action_shop, R.id.action_restoration, R.id.action_accomodation})
	    	mapGeopoint.put(menuId, new ArrayList<Geopoint>());
            
	    if (! hasActiveInternetConnection()) {
	    	ErrorFragment errFrag = ErrorFragment.newInstance(0);
	    	currentFragment = errFrag;
       }
		
		
		if (currentFragment != null) {        
			final FragmentTransaction transaction = fragmentManager.beginTransaction();
        	// The transaction is begun now but filled and committed 300 ms later. The runnable
        	// reads currentFragment when it runs, so it shows whatever is current after the delay.
        	// Only the carousel gets the HOME_Carousel tag. The state may be saved by then (the
        	// screen turned or left), and the commit may not be kept with it.
        	new Handler().postDelayed(new Runnable() {
        		
        		@Override
        		public void run() {
        			if (currentFragment == favFrag)
        				transaction.replace(R.id.container, currentFragment, HOME_Carousel);
        			else
        				transaction.replace(R.id.container, currentFragment);
        			
        			transaction.commitAllowingStateLoss();
        	}
        }, 300);
    }
}

	/**
	 * Returns true only on SUCCESS. A user-recoverable error shows the Play services dialog, and
	 * any other error logs and finishes the activity; both return false.
	 */
	private boolean checkPlayServices() {
		boolean status = true;
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            status = false;
        }
        return status;
	}
	
	@Override
	protected void onPause() {
	        // Unregistering here pairs with the registration in onResume, so the receiver is
	        // registered exactly while the activity is resumed.
	        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
	        super.onPause();
	}
	
	// Deletes a file, or a directory with all its content
	public static boolean deleteDir(File dir) {
	    if (dir != null && dir.isDirectory())
	    {
	        String[] children = dir.list();
	        for (int i = 0; i < children.length; i++)
	        {
	            boolean success = deleteDir(new File(dir, children[i]));
	            if (!success)
	            {
	                return false;
	            }
	        }
	    }

	    // The directory is now empty so delete it
	    return dir.delete();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listens only for the local REGISTRATION_COMPLETE broadcast.
		LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter(QuickstartPreferences.REGISTRATION_COMPLETE));
	}
	   
	/**
	 * Sets mTitle but does not show it; restoreActionBar applies it. -1 clears the title, 0 gives
	 * the app name, and a number that matches no case keeps the previous title.
	 */
	public void onSectionAttached(int number) {
		switch (number) {
			case -1:
				mTitle = "";
				break;
			case 0:
				mTitle = getString(R.string.app_name);
				break;
			case CoffeeTypesProperties.ROW1_TEATRO:
				mTitle = getString(R.string.title_category_teatro);
				break;
			case CoffeeTypesProperties.ROW1_MUSICA:
				mTitle = getString(R.string.title_category_musica);
				break;
			case CoffeeTypesProperties.ROW1_CINEMA:
				mTitle = getString(R.string.title_category_cinema);
				break; 
			case CoffeeTypesProperties.ROW1_MOSTRE:
				mTitle = getString(R.string.title_category_mostre);
				break;
			case CoffeeTypesProperties.ROW1_EVENTI:
				mTitle = getString(R.string.title_all_events);
				break;
			case CoffeeTypesProperties.ROW2_MANGIARE:
				mTitle = getString(R.string.title_restaurant);
				break;
			case CoffeeTypesProperties.ROW2_DORMIRE:
				mTitle = getString(R.string.title_hotels);
				break;
			case CoffeeTypesProperties.ROW2_ESCURSIONI:
				mTitle = getString(R.string.title_trecking);
				break;
			case CoffeeTypesProperties.ROW2_LUOGHI:
				mTitle = getString(R.string.title_poi);
				break;
			case CoffeeTypesProperties.ROW2_SERVIZI:
				mTitle = getString(R.string.title_services);
				break;
		}
	}
	
	/**
	 * Loads the points for one map menu id into mapGeopoint, then asks the hosted map fragment to
	 * redraw.
	 */
	public class GetMapPointsTask extends AsyncTask<Void, Void, String> {
		
		private int query_id = 0;
		
		/**
		 * Fixed coordinates, not the device position. The three nearest queries measure distance
		 * from here, while the points of interest and services use the inherited location.
		 */
		private LatLng position = new LatLng(CoffeeTypesProperties.CAPANNORI_LAT, CoffeeTypesProperties.CAPANNORI_LNG);
		
		private Double distance;
		
		public GetMapPointsTask(Double distance, int query_id) {
			this.distance = distance;
			this.query_id = query_id;
		}
		
		@Override
		protected String doInBackground(Void... arg0) {
			ArrayList<Geopoint> poiList = null;
			// Points of interest and services are gathered group by group. The groups of a
			// category name are fetched first, then the points of each group are appended.
			switch (query_id) {
				case R.id.action_poi:
					 ArrayList<GeopointGroup> poi_group_list = new ArrayList<GeopointGroup>();
					 try {
					 poi_group_list = ServerConnections.getJSON_AllPoiGroupsByCategoryName("punti");
					 poiList = new ArrayList<Geopoint>();
					 for (GeopointGroup gp : poi_group_list)
						 poiList.addAll(ServerConnections.getJSON_AllPoiByGroupIdfromMap(gp.id,location));
					 // Stored only when the cached list is still empty, so a result that landed
					 // first is not replaced.
					 if (mapGeopoint.get(R.id.action_poi).isEmpty())
						 mapGeopoint.put(R.id.action_poi, poiList);
				 } catch (Exception e) {
					 // The dialog is shown on the UI thread; this runs in the background.
					 runOnUiThread(new Runnable() { public void run() {
					 alert = new 
				 				 AlertDialog.Builder(HomeActivity.this).create();
				 		alert.setTitle(getString(R.string.connection_error_title2));
				 		alert.setMessage(getString(R.string.connection_error_body2));
				 		alert.setButton("CHIUDI", new DialogInterface.OnClickListener() {
				 		public void onClick(DialogInterface dialog, int id) {
				 		// CLOSE
				 	}
				 	});

				 	alert.show();
					 }});
				}
				 break;
				case R.id.action_service:
					 
					 ArrayList<GeopointGroup> service_group_list = new ArrayList<GeopointGroup>();
					 try {
					 service_group_list = ServerConnections.getJSON_AllPoiGroupsByCategoryName("servizi");
					 
					 poiList = new ArrayList<Geopoint>();
					 for (GeopointGroup gp : service_group_list)
						 poiList.addAll(ServerConnections.getJSON_AllPoiByGroupIdfromMap(gp.id,location));
					 if (mapGeopoint.get(R.id.action_service).isEmpty())
						 mapGeopoint.put(R.id.action_service, poiList);
					 } catch (Exception e) {
						 // A failed load (null lists) is reported as for the points of interest.
						 runOnUiThread(new Runnable() { public void run() {
						 new AlertDialog.Builder(HomeActivity.this).setTitle(R.string.connection_error_title2)
								.setMessage(R.string.connection_error_body2).setPositiveButton("CHIUDI", null).show();
						 }});
					 }
					 break;    
					     
				// The three nearest queries overwrite the cached list with whatever the server
				// call returns.
				case R.id.action_shop:
					mapGeopoint.put(
									R.id.action_shop, 
									ServerConnections.getJSON_AllNearestShops(position.latitude, position.longitude, this.distance));
					break;
    	
				case R.id.action_restoration:
					mapGeopoint.put(
    								R.id.action_restoration, 
    								ServerConnections.getJSON_AllNearestRestorations(position.latitude, position.longitude, this.distance,location));
					break;
    	
				case R.id.action_accomodation:
					mapGeopoint.put(
    								R.id.action_accomodation, 
    								ServerConnections.getJSON_AllNearestAccomodations(position.latitude, position.longitude, this.distance));
					break;
				
				default:
					 break;
	 }
	 
						// onPostExecute ignores this value.
						return "ok";
	}

			@Override
			protected void onPostExecute(String result) {
				// Runs on the UI thread. The map is redrawn only when a map fragment was recorded
				// and the list for this id is non-empty.
				if (mapFrag != null && !mapGeopoint.get(query_id).isEmpty())
					mapFrag.invalidateMap(); 
			}
}

	/**
	 * Records the fragment that onCreateOptionsMenu inspects. mapFrag keeps the last map fragment
	 * even after another fragment is set.
	 */
	public void setCurrentFragment(Fragment mFragment) {
		currentFragment = mFragment;
		// A hosted map fragment is the one GetMapPointsTask redraws when its points arrive.
		if (mFragment instanceof FavouriteMapFragment)
			mapFrag = (FavouriteMapFragment) mFragment;
	}
		
	@Override
	public void onBackPressed() {
    	// With three entries, back pops to two, clears the title and rebuilds the menu.
    	// currentFragment is not changed here.
    	if (fragmentManager.getBackStackEntryCount() > 1) {
    		fragmentManager.popBackStack();
        invalidateOptionsMenu();
        onSectionAttached(-1);
        
    	} else if (fragmentManager.getBackStackEntryCount() == 1) {
    		// Last entry: go back to the carousel
    		currentFragment = favFrag;
    		onSectionAttached(0);
    		invalidateOptionsMenu();
    		clearBackStack();
    		FragmentTransaction ft = fragmentManager.beginTransaction();
    		// Committed after the back stack is cleared, so this replace is not on the stack, and
    		// the next back press reaches the last branch.
    		ft.replace(R.id.container, favFrag,HOME_Carousel);
    		ft.commit();
        
    	} else {
    		// An empty back stack falls through to the default behaviour, which leaves the
    		// activity.
    		super.onBackPressed();
    	}
	}
	
	/**
	 * Popping the first entry with POP_BACK_STACK_INCLUSIVE removes it and every entry above it.
	 * The pop is queued, and transactions committed afterwards run after it.
	 */
	private void clearBackStack() {
	    final FragmentManager manager = getFragmentManager();
	    if (manager.getBackStackEntryCount() > 0) {
	        final FragmentManager.BackStackEntry first = manager.getBackStackEntryAt(0);
	        manager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
	    }
	}
	
	public void restoreActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		// A null mTitle leaves the action bar title as it was.
		if (mTitle != null) 
			actionBar.setTitle(mTitle);
	}

	/**
	 * Always reports the drawer as closed.
	 */
	public boolean isNavigationDrawerOpened() {
		return false;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean show;
			// Only list fragments get the search menu. currentFragment is cast to
			// OnQueryTextListener, so all of these fragment types must implement it, or a
			// ClassCastException is thrown.
			if (currentFragment instanceof GenericGeopointListFragment || currentFragment instanceof ShoppingsActivitiesListFragment || currentFragment instanceof ShopGroupFragment) {
					getMenuInflater().inflate(R.menu.search_menu, menu);
					restoreActionBar();

              SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
              SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
              searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));        
              
              // The HTML font tag makes the hint text white.
              searchView.setQueryHint(Html.fromHtml("<font color = #ffffff>Cerca</font>"));
              searchView.setSubmitButtonEnabled(true);
              searchView.setOnQueryTextListener((SearchView.OnQueryTextListener) currentFragment);
              show = super.onCreateOptionsMenu(menu);
      } else if (currentFragment instanceof CarouselFragment) {
      	getMenuInflater().inflate(R.menu.main_carousel_menu,menu);
      	show = super.onCreateOptionsMenu(menu);
			} else {
				getMenuInflater().inflate(R.menu.main, menu);
				restoreActionBar();
				show = super.onCreateOptionsMenu(menu);
			}
	// Whichever branch ran, the value is the superclass result for the inflated menu.
	return show;
}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		fragmentManager = getFragmentManager();
		// Only the contacts item is handled here. Its transaction goes on the back stack, so back
		// returns to the previous screen, or to the carousel when it was the only entry.
		if (item.getItemId() == R.id.menu_contacts) {
			creditFrag = CreditsContactFragment.newInstance(CoffeeTypesProperties.CONTACTS_SEC); 
			currentFragment = creditFrag;
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.replace(R.id.container, currentFragment);
			ft.addToBackStack(null);
			ft.commit();
		}
		// The superclass result is returned even after the contacts item is handled.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Returning false reports every navigation item as not handled.
		return false;
	}
	
	/**
	 * Minimal fragment whose section number sets the host's title when it attaches.
	 */
	public static class PlaceholderFragment extends Fragment {
		
	    private static final String ARG_SECTION_NUMBER = "section_number";

	    /**
	     * The section number travels in the arguments bundle, so it survives the framework
	     * re-creating the fragment through the public empty constructor.
	     */
	    public static PlaceholderFragment newInstance(int sectionNumber) {
	        PlaceholderFragment fragment = new PlaceholderFragment();
	        Bundle args = new Bundle();
	        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
	        fragment.setArguments(args);
	        return fragment;
	    }
	    
	    public PlaceholderFragment() {}

	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
	        View rootView = inflater.inflate(R.layout.fragment_main, container,
	                false);
	        return rootView;
	    }
		@Override
	    public void onAttach(Activity activity) {
	        super.onAttach(activity);
	        ((HomeActivity) activity).onSectionAttached(
			        getArguments().getInt(ARG_SECTION_NUMBER));
	    }	
}
	
	/**
	 * Returns the cached list straight away. When it is empty and a connection exists, a
	 * GetMapPointsTask with distance 40 starts, and the caller gets the empty list for now. Points
	 * of interest and services are stored as a new list, so a caller holding the old reference
	 * must call again to see them.
	 */
	public ArrayList<Geopoint> getMapGeoPoint(int menu_id) {
    	if (mapGeopoint.get(menu_id).isEmpty() && hasActiveInternetConnection()) {
    		GetMapPointsTask getNearestPoint = new GetMapPointsTask(40d, menu_id);
    		// execute() uses the default AsyncTask executor, so repeated calls while the list is
    		// empty queue several tasks.
    		getNearestPoint.execute();
    	}
		return mapGeopoint.get(menu_id);
	}
	
	/**
	 * Built once and then reused. It stays null when offline or when evtList is empty, so a later
	 * call tries again.
	 */
	public EventCategory getAllEventsShortInfo() {
		if (allEventsShortInfo == null)
			if (! hasActiveInternetConnection())
				allEventsShortInfo = null;
			else {
				// With 12 events this gives programNumber 12 and the name and start date of the
				// event at index 0.
				if (evtList.size() != 0) {
					allEventsShortInfo = new EventCategory();
					// The title is the localised all-events string in upper case.
					allEventsShortInfo.title = getResources().getString(R.string.title_all_events).toUpperCase();
					allEventsShortInfo.programNumber = evtList.size();
					allEventsShortInfo.firstEventName = evtList.get(0).name;
					allEventsShortInfo.firstEventDate = evtList.get(0).startDate;
				}
			}
		return allEventsShortInfo;
	}

	public Map<Integer, EventCategory> getCategoryEvent() {
		// Fetched only while the map is empty and a connection exists. An empty server result
		// leaves size 0, and a failed one null, so the next call fetches again.
		if ((categoriesEvent == null || categoriesEvent.size() == 0) && hasActiveInternetConnection())
			categoriesEvent = ServerConnections.getJSON_AllEventCategories();
		return categoriesEvent;
	}

	public Map<Integer, EventCategory> getProgramsEvent() {
		// Same rule as getCategoryEvent: fetched while null or empty and only with a connection.
		if ((programsEvent == null || programsEvent.size() == 0) && hasActiveInternetConnection())
			programsEvent = ServerConnections.getJSON_AllPrograms();
		return programsEvent;
	}

	
/**
 * Each click callback opens a detail activity with the item as an extra. Each item type must
 * therefore be Parcelable or Serializable for putExtra to accept it.
 */
@Override
public void onHotelItemClicked(Geopoint hotel) {
	Intent intent = new Intent(this,HotelDetailsActivity.class);
	intent.putExtra("accomodation", hotel);
	startActivity(intent);
		
	}

public void onGeopointItemClicked(Geopoint item) {
	Intent intent = new Intent(this,PoiDetailsActivity.class);
	intent.putExtra("geopoint", item);
	startActivity(intent);
	
}

public void onEventItemClicked(Event evt) {
	Intent intent = new Intent(this,EventDetailsActivity.class);
	intent.putExtra("event", evt);
	startActivity(intent);
	}

@Override
public void onEventGroupsItemClicked(int pos , Pair<Integer,EventCategory> event_category) {
	 // Position 0 opens EventsActivity for the category's id and title, and position 1 does
	 // nothing. Any other position, for example 3, opens all events with id -1 and the all-events
	 // title.
	 switch (pos) {
	 	case 0:
	 		Intent intent = new Intent(this,EventsActivity.class);
	 		intent.putExtra("id", event_category.first);
	 		intent.putExtra("Title", event_category.second.title);
	 		startActivity(intent);
	 		break;
	 	case 1:
	 		break;
	 	default:
	 		intent = new Intent(this,EventsActivity.class);
	 		intent.putExtra("id", -1);
	 		intent.putExtra("Title", getResources().getString(R.string.title_all_events));
	 		startActivity(intent);
	 		break;
	 }
}

@Override
public void onShopsItemClicked(Geopoint shop) {
	Intent intent = new Intent(this,ShopDetailsActivity.class);
	intent.putExtra("shop", shop);
	startActivity(intent);
}

@Override
public void onRestaurantItemClicked(Geopoint restaurant) {
	Intent intent = new Intent(this,RestorationDetailsActivity.class);
	intent.putExtra("restoration", restaurant);
	startActivity(intent);
}

@Override
public void onRouteItemClicked(Route route) {
	Intent intent = new Intent(this,RouteActivity.class);
	intent.putExtra("route", route);
	startActivity(intent);
}

@Override
public void onPoiGroupItemClicked(GeopointGroup geopointGroup) {
	Intent intent = new Intent(this,PoiGroupDetailsActivity.class);
	intent.putExtra("geopointGroup", geopointGroup);
	startActivity(intent);
}
@Override
public void onOptionsNavigationDrawerCreated(Menu menu) {}	
}
