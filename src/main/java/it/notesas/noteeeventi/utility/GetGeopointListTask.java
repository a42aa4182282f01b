/*
 * Background task that fetches accommodations or restaurants for one category, sorts them by
 * distance and hands them to a GeopointListAdapter. The position is read from
 * CoffeeTypesLocationManagement when the task is built. setCategoryId must be called before
 * execute, or category 0 is requested.
 */
package it.notesas.noteeeventi.utility;

import android.content.Context;
import android.os.AsyncTask;

import it.notesas.noteeeventi.adapter.GeopointListAdapter;
import it.notesas.noteeeventi.item.Accomodation;
import it.notesas.noteeeventi.item.Geopoint;
import it.notesas.noteeeventi.item.Restoration;

import java.util.ArrayList;
import java.util.Collections;

public class GetGeopointListTask extends AsyncTask<Void, Void, ArrayList<Geopoint>> {
	
	private GeopointListAdapter adapter;
	private int itemType;
	private int category_id;
	private double latitude = 0.0;
	private double longitude = 0.0;
	
	private Context context;
	
	public GetGeopointListTask(Context context, int type, GeopointListAdapter adapter){
		this.context = context;
		// The coordinates are copied once here, so a location fix that arrives after construction
		// does not reach this task.
		this.latitude = CoffeeTypesLocationManagement.geoLat;
		this.longitude = CoffeeTypesLocationManagement.geoLng;
		this.adapter = adapter;
		this.itemType = type;
	}
	
	@Override
	protected ArrayList<Geopoint> doInBackground(Void... v){
        ArrayList<Geopoint> result = new ArrayList<Geopoint>();

        // Any other itemType leaves result empty, so onPostExecute keeps the adapter's earlier
        // items.
        switch(itemType){
        	case CoffeeTypesProperties.TYPE_ACCOMODATION: 
                ArrayList<Accomodation> accomodations = null;
        		// Coordinates are sent only when both are positive. The 0.0 default, and any
        		// position with a negative latitude or longitude, falls back to the request
        		// without a location.
        		if(latitude > 0.0 && longitude > 0.0)
        			accomodations = ServerConnections.getJSON_AccomodationsByCategoryId(category_id, latitude, longitude);
        		else
        			accomodations = ServerConnections.getJSON_AccomodationsByCategoryId(category_id);
        		// null means no answer from the server, and is handed on to onPostExecute.
        		if(accomodations == null) return null;
        		result.addAll(accomodations);
        		break;
        		
        	case CoffeeTypesProperties.TYPE_RESTAURANT: 
                ArrayList<Restoration> restorations = null;
                if(latitude > 0.0 && longitude > 0.0)
                	restorations = ServerConnections.getJSON_RestorationsByCategoryId(category_id, latitude, longitude);
                else
                	restorations = ServerConnections.getJSON_RestorationsByCategoryId(category_id);
        		if(restorations == null) return null;
        		result.addAll(restorations);
        		break;
        		
        }
        // Sorts in ascending order of each item's distance field, so the nearest item comes first.
        Collections.sort(result, new GeopointDistanceComparator());

        return result;
        
	}

	@Override
	protected void onPostExecute(ArrayList<Geopoint> result){
		// An empty or null (no answer) result leaves the adapter's earlier items and type in place,
		// but the adapter is still notified.
		if(result != null && result.size()>0 ){
			adapter.setPoiItems(result);
			adapter.setItemType(itemType);

		}
		
		adapter.notifyDataSetChanged();
	}
	
	public void setCategoryId(int id){
		this.category_id = id;
	}
}
