/*
 * Binds Geopoint entries to poi_list_item rows through a ViewHolder, showing name, description,
 * address or city, a distance in metres or kilometres, and an image. poiItems is the list
 * currently shown and poiItemsCopy the full list. The constructors and setPoiItems point both at
 * the same list. The filter searches poiItemsCopy by name or address, and publishResults replaces
 * poiItems with its result before refreshing the list. itemType is only stored and returned for
 * callers.
 */
package it.notesas.noteeeventi.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import it.notesas.noteeeventi.R;
import it.notesas.noteeeventi.item.Geopoint;
import it.notesas.noteeeventi.utility.CoffeeTypesProperties;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class GeopointListAdapter extends BaseAdapter implements Filterable{

	private ArrayList<Geopoint> poiItems;
	private ArrayList<Geopoint> poiItemsCopy;
    private LayoutInflater mInflater;
	/**
	 * Stays -1 unless the first constructor sets it; getView compares it with the
	 * recommended-places constant to choose the placeholder.
	 */
	private int poiGroupId = -1;
	private int itemType = -1;
	private Activity context;

    public GeopointListAdapter(int poiGId, ArrayList<Geopoint> poiItems, Activity context) {
        this.context = context;
        this.mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.poiGroupId = poiGId;
	    if(poiItems == null){
	    	 this.poiItems = new ArrayList <Geopoint>();
	    	 this.poiItemsCopy = new ArrayList <Geopoint>();
	     }else{
	    	 this.poiItems = poiItems;
	    	 // Both fields reference the caller's list, and filtering builds new lists rather than
	    	 // changing it.
	    	 this.poiItemsCopy = poiItems;
	     }
    }
    
    /**
     * Here poiItems is still null, so both fields start as empty lists and the group id keeps its
     * -1 default.
     */
    public GeopointListAdapter(Activity context) {
        this.context = context;
        this.mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	    if(poiItems == null){
	    	 this.poiItems = new ArrayList <Geopoint>();
	    	 this.poiItemsCopy = new ArrayList <Geopoint>();
	     }else{
	    	 this.poiItems = poiItems;
	    	 this.poiItemsCopy = poiItems;
	     }
    }
    
    /**
     * Replaces the displayed list and poiItemsCopy, so clearing the filter returns these items.
     */
    public void setPoiItems(ArrayList<Geopoint> poiItems){
    	this.poiItems = poiItems;
    	this.poiItemsCopy = poiItems;
    }

    @Override
    public int getCount() {
        // Returns 0 when poiItems is null, as after setPoiItems(null).
        return poiItems==null ? 0 : poiItems.size();
    }

    @Override
    public Object getItem(int position) {
        return poiItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       
    	ViewHolder viewHolder;
    	// The ViewHolder is created once per inflated row and stored as its tag, so recycled rows
    	// skip the child lookups.
    	if (convertView == null) {
    		viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.poi_list_item, parent, false);
         
    	 	viewHolder.title = ((TextView) convertView.findViewById(R.id.itemPoiTitle));
            viewHolder.description = (TextView) convertView.findViewById(R.id.itemPoiDescriptionText);
            viewHolder.address = (TextView) convertView.findViewById(R.id.itemPoiAddress);
            viewHolder.distance = (TextView) convertView.findViewById(R.id.itemPoiDistance);   
    		viewHolder.picture = (ImageView)convertView.findViewById(R.id.itemPoiImage);
    		viewHolder.imageLoader  =(LinearLayout)convertView.findViewById(R.id.imageLoader);
            convertView.setTag(viewHolder);
        }else{
        	viewHolder = (ViewHolder)convertView.getTag();
        }
    	
        Geopoint item = poiItems.get(position);
        
        viewHolder.title.setText(item.name);

        // An empty string, a single space, "n.d." or text containing the localized no-description
        // string all show descrizione_mancante.
        if(item.description.equals("")||item.description.equals("n.d.")||
        	item.description.equals(" ")||item.description.contains(context.getResources().getString(R.string.no_descrizione))
        	){
        	
            viewHolder.description.setText(Html.fromHtml(context.getResources().getString(R.string.descrizione_mancante)));
        }else{
            viewHolder.description.setText(Html.fromHtml(item.description).toString());
       }
        
        viewHolder.address = (TextView) convertView.findViewById(R.id.itemPoiAddress);
        // Prefers the address, then the city, then the localized missing-address text; unlike the
        // description, these keep their HTML styling.
        if(!item.address.equals("")&&!item.address.equals("n.d.") && !item.address.equals(" ")){
            viewHolder.address.setText(Html.fromHtml(item.address));
        }else{
        
        	if(!item.city.equals("")&&!item.city.equals("n.d.") && !item.city.equals(" ")){
        		viewHolder.address.setText(Html.fromHtml(item.city));
        	}else{
        		viewHolder.address.setText(Html.fromHtml(context.getResources().getString(R.string.indirizzo_mancante)));
        	}
       	}
	
	// A null distance hides the distance view; the suffixes show the value is taken as kilometres.
	if(item.distance != null){
		viewHolder.distance.setVisibility(View.VISIBLE);
	
		// Under 1 km the value is shown as whole metres, truncated: 0.4567 becomes 456.7 and then
		// "456 m".
		if(item.distance<1){
		    Double distanceMt = item.distance*1000;
			int dist = Integer.valueOf(distanceMt.intValue());
			viewHolder.distance.setText(String.valueOf(dist)+" m");
		}else{
	    	// From 1 km up, "#.##" with DOWN rounding truncates to two decimals, so 2.349 shows
	    	// "2.34 km" and 3.0 shows "3 km"; the separator follows the default locale.
	    	DecimalFormat df = new DecimalFormat("#.##");
			df.setRoundingMode(RoundingMode.DOWN);
			viewHolder.distance.setText(df.format(item.distance)+" km");
		}
			
		// The address view gets a fixed width when a distance is shown.
		int newWidthAddress = (int)context.getResources().getDimension(R.dimen.restorationListItem_mainLabel_address_width);
		viewHolder.address.setWidth(newWidthAddress);
		
	}else{
		viewHolder.distance.setVisibility(View.GONE);
	}

	viewHolder.picture = (ImageView)convertView.findViewById(R.id.itemPoiImage);
	// The loader is shown and a placeholder drawable is loaded through Picasso; the callback hides
	// the loader on success, and onError leaves it visible.
	viewHolder.imageLoader.setVisibility(View.VISIBLE);
	if(this.poiGroupId==CoffeeTypesProperties.POI_PUNTI_CONSIGLIATI){
		final ViewHolder holder = viewHolder;
		Picasso.with(this.context)
		.load(R.drawable.noname_luoghi)
		.into(viewHolder.picture, new Callback() {
				@Override
				public void onSuccess() {
					holder.imageLoader.setVisibility(View.GONE);
				}
				public void onError() {
				}
		});
	
	}else{
		final ViewHolder holder = viewHolder;
		Picasso.with(this.context)
		.load(R.drawable.noname_trasporti)
		.into(viewHolder.picture, new Callback() {
				@Override
				public void onSuccess() {
					holder.imageLoader.setVisibility(View.GONE);
				}
				public void onError() {
				}
		});
	}
	// For rows with a picture path, a second request to the image host targets the same ImageView
	// and hides the loader on success.
	if (!item.pictureUrl.equals("") && !item.pictureUrl.equals("n.d.")) {
		final ViewHolder holder = viewHolder;
		Picasso.with(this.context)
		.load("http://images.example/"+item.pictureUrl)
		.into(viewHolder.picture,new Callback() {
				@Override
				public void onSuccess() {
				holder.imageLoader.setVisibility(View.GONE);				
				}
				public void onError() {			
				}
		});
	}

    return convertView;
    }
    
    
	/**
	 * Caches a row's child views so getView does not look them up again when the row is recycled.
	 */
	private static class ViewHolder{		
	    TextView title;
	    TextView description;
	    TextView address;
	    TextView distance;   
		ImageView picture;
		LinearLayout imageLoader;
	}
    
    
    /**
     * The adapter itself never reads itemType; it is kept for callers through this setter and
     * getItemType.
     */
    public void setItemType(int type){
    	this.itemType = type;
    }
       
       
    public int getItemType(){
    	return this.itemType;
    }
    
    /**
     * Each call builds a new Filter; performFiltering runs on a worker thread and publishResults
     * on the UI thread.
     */
    public Filter getFilter(){
    	   Filter filter = new Filter(){
    			@Override
    			protected void publishResults(CharSequence constraint, FilterResults results) {
    				// results.values is an empty list when nothing matched, so poiItems is never
    				// left null and getCount returns 0.
    				poiItems = (ArrayList<Geopoint>) results.values;
    				notifyDataSetChanged();
    			}

    			@Override
    			protected FilterResults performFiltering(CharSequence constraint) {
    				FilterResults results = new FilterResults();
    				ArrayList<Geopoint> fData = new ArrayList<Geopoint>();
    				
    				// If poiItems is null it is pointed back at the full list before filtering.
    				if(poiItems == null)
    					poiItems = poiItemsCopy;
    				
    				// A null or empty query yields the full list.
    				if (constraint == null || constraint.length() == 0) {
    				
    					results.count = poiItemsCopy.size();
    					results.values = poiItemsCopy;
    				} else {
    					// Matching is a case-insensitive substring test on name or address, so
    					// "via" matches "Via Roma"; when nothing matches, count stays 0 and values
    					// is the empty fData.
    					String s = constraint.toString().toLowerCase();
    					results.values = fData;
    					// This searches poiItemsCopy, so a shortened query widens the result again.
    					for (int i = 0; i < poiItemsCopy.size(); i++) {
    						Geopoint geopoint = poiItemsCopy.get(i);
    						if (geopoint.name.toLowerCase().contains(s) ||
    							geopoint.address.toLowerCase().contains(s)	) {
    								fData.add(geopoint);
    								results.count = fData.size();
    								results.values = fData;
    						}
    					}
    				}
    				return results;
    			}
    		};
    		return filter;
     }
    
    
    
}
