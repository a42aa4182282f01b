/*
 * Binds a list of GeopointGroup entries to poi_group_list_item rows, each showing the group name,
 * a description or fallback text, and a picture. getView first puts a placeholder chosen by group
 * id into the row's ImageView. When the group has a picture path, it then shows a Bitmap from the
 * bitmaps map or asks Picasso to load the image from the image host. The nested task fills bitmaps
 * on the UI thread, so bitmaps is the state shared between the task and getView.
 */
package it.notesas.noteeeventi.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.notesas.noteeeventi.HomeActivity;
import it.notesas.noteeeventi.R;
import it.notesas.noteeeventi.item.GeopointGroup;
import it.notesas.noteeeventi.utility.CoffeeTypesProperties;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GeopointGroupListAdapter extends BaseAdapter{

	Drawable drawable;
	private HomeActivity context;
    private LayoutInflater mInflater;
    private ArrayList<GeopointGroup> geopointGroupItems;
    private ImageView picture;
    private Typeface myTypeface;
    private Typeface myTypefaceTitle;
    private Typeface myTypefaceSubTitle;
    /**
     * Holds the group bound by the most recent getView call; it is overwritten on every bind.
     */
    private GeopointGroup item;
    /**
     * Cache of decoded images keyed by group, so lookups rely on GeopointGroup's equals and
     * hashCode.
     */
    private Map<GeopointGroup, Bitmap> bitmaps;
    private ExecutorService executor;
    private LinearLayout imageLoader;




    /**
     * A null list is replaced by an empty one, so getCount returns 0 instead of throwing.
     */
    public GeopointGroupListAdapter(ArrayList<GeopointGroup> geopointGroupItems, HomeActivity context) {
        this.context = context;
        this.mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        myTypeface = Typeface.createFromAsset(context.getAssets(), "Got720Bt.ttf");
        myTypefaceTitle = Typeface.createFromAsset(context.getAssets(), "Goth725k.ttf");
        myTypefaceSubTitle = Typeface.createFromAsset(context.getAssets(), "Got725Bd.ttf");

		  if(geopointGroupItems == null){
		    	 this.geopointGroupItems = new ArrayList <GeopointGroup>();
		     }else{
		    	 this.geopointGroupItems = geopointGroupItems;
		     }
		  if(this.bitmaps == null)
			  this.bitmaps = new HashMap<GeopointGroup, Bitmap>();
		  
		this.executor      = Executors.newFixedThreadPool(4); 
    }

    @Override
    public int getCount() {
        return geopointGroupItems.size();
    }

    @Override
    public Object getItem(int position) {
        return geopointGroupItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       
    	// Only inflates when no recycled row is offered; there is no view holder, so every bind
    	// repeats the findViewById lookups.
    	if (convertView == null) {
            convertView = this.mInflater.inflate(R.layout.poi_group_list_item, parent, false);
        }
    	
        item = geopointGroupItems.get(position);
        
        TextView title = (TextView) convertView.findViewById(R.id.itemPoiGroupTitle);
        title.setText(item.name);
        TextView description = (TextView) convertView.findViewById(R.id.itemPoiGroupDescriptionText);
        // Shows the description only if it is non-empty, not "n.d." and does not contain the
        // localized no-description text; Html.fromHtml(...).toString() drops the markup and keeps
        // plain text. For "n.d." the row gets descrizione_mancante instead, rendered with its HTML
        // styling.
        if(!item.description.equals("") && !item.description.equals("n.d.") &&!item.description.contains(context.getResources().getString(R.string.no_descrizione))){
            description.setText(Html.fromHtml(item.description).toString());
        }else{
        	description.setText(Html.fromHtml(context.getResources().getString(R.string.descrizione_mancante)));
        }


        picture = (ImageView) convertView.findViewById(R.id.itemPoiGroupImage);
        imageLoader  =(LinearLayout)convertView.findViewById(R.id.imageLoader);
        // The placeholder is group id 8 to noname_luoghi and any other id to noname_trasporti. The
        // previous row's pending load is cancelled and the placeholder set before the URL check, so
        // a recycled row never shows the previous row's image.
        Picasso.with(context).cancelRequest(picture);
        if(item.id==CoffeeTypesProperties.POI_PUNTI_CONSIGLIATI){
        		picture.setImageDrawable(this.context.getResources().getDrawable(R.drawable.noname_luoghi));
        }else{
        		picture.setImageDrawable(this.context.getResources().getDrawable(R.drawable.noname_trasporti));
        }
        // The loader becomes visible here, and each branch below hides it again before the row is
        // returned.
        imageLoader.setVisibility(View.VISIBLE);
		picture.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // An empty or "n.d." path means there is no remote image, so the placeholder stays and the
        // loader is hidden.
        if (item.pictureUrl.equals("")||item.pictureUrl.equals("n.d.")) {
        	if(item.id==CoffeeTypesProperties.POI_PUNTI_CONSIGLIATI){
        		picture.setImageDrawable(this.context.getResources().getDrawable(R.drawable.noname_luoghi));
        	}else{
        		picture.setImageDrawable(this.context.getResources().getDrawable(R.drawable.noname_trasporti));
        	}
        	imageLoader.setVisibility(View.GONE);
        }else{ 
			// A cache hit wraps the stored Bitmap in a BitmapDrawable, so no network request is
			// made.
			if (this.bitmaps.containsKey(item)) {
				Drawable drawable = new BitmapDrawable(this.bitmaps.get(item));
				picture.setImageDrawable(drawable);		
				imageLoader.setVisibility(View.GONE);
        	}else{              
        		// The relative path is appended to the host prefix; the loader is hidden as soon
        		// as the request is queued, not when it completes.
        		Picasso.with(context)
        		.load("http://images.example/"+item.pictureUrl)				
				.into(picture);
				imageLoader.setVisibility(View.GONE);
        	}
        }
        
    	return convertView;
    }
    
    
	/**
	 * Downloads and decodes param[0]. A non-null result is cached under group and the list is
	 * refreshed, so getView then takes the cached branch.
	 */
	private class ImageLoadTask extends AsyncTask<String, String, Bitmap> {
		
		/**
		 * The key under which the decoded bitmap is stored in bitmaps.
		 */
		private GeopointGroup group;

		public ImageLoadTask(GeopointGroup group) {
			this.group = group;
		}

		@Override
		protected void onPreExecute() {
			Log.i("ImageLoadTask", "Loading image...");
		}

		@Override
		protected Bitmap doInBackground(String... param) {
			Log.i("ImageLoadTask", "Attempting to load image URL: " + param[0]);

			String urldisplay = param[0];
			Bitmap bitmap = null;
			try {
				// RGB_565 uses 2 bytes per pixel instead of 4, so a 100x100 image takes 20000
				// bytes rather than 40000; dithering smooths the reduced colour depth.
				InputStream in = new URL(urldisplay).openStream();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inDither = true;
				// decodeStream returns null for data it cannot decode, which onPostExecute logs as
				// a failure.
				bitmap = BitmapFactory.decodeStream(in, null, options);
				in.close();
			} catch (Exception e) {
				Log.e("Error", String.valueOf(e.getMessage()));
				e.printStackTrace();
				// On any exception the bundled noname_luoghi drawable is decoded instead, so a
				// failed download still caches a picture.
				bitmap =  BitmapFactory.decodeResource(context.getResources(), R.drawable.noname_luoghi);
			}
			return bitmap;
		}

		/**
		 * Runs on the UI thread after doInBackground, so writing to bitmaps here does not race
		 * with getView.
		 */
		protected void onPostExecute(Bitmap ret) {
			if (ret != null) {
				Log.i("ImageLoadTask", "Successfully loaded  image");
				bitmaps.put(group, ret);
				context.runOnUiThread(new Runnable() {
					public void run() {
						notifyDataSetChanged();
					}
				});
			} else {
				Log.e("ImageLoadTask", "Failed to load  image");
			}
		}
	}
    
    
    
}
