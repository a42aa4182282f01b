/*
 * Shows the details of one geopoint, taken from saved instance state or else from the launching
 * intent, and lets the user act on it. The header image comes from a locally stored file for
 * favourites, from a Picasso download for other points, or from a drawable chosen by group. A
 * favourite toggle writes to the SQLite helper and the in-memory Favorites store, downloading the
 * picture when adding. Call, mail, website, map and Facebook share rows each read the same
 * geopoint field when clicked, and onSaveInstanceState stores it so a recreated activity finds it
 * before the intent.
 */
package it.notesas.noteeeventi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import it.notesas.noteeeventi.db.CoffeeTypesDatabaseHelperSingleton;
import it.notesas.noteeeventi.db.CoffeeeTypesDatabaseHelper;
import it.notesas.noteeeventi.db.Favorites;
import it.notesas.noteeeventi.item.Geopoint;
import it.notesas.noteeeventi.utility.CoffeeTypesProperties;
import it.notesas.noteeeventi.utility.PhotoManager;

public class PoiDetailsActivity extends TrackingActivity {
	private TextView titleTextView;
	private TextView addressTextView;
	private TextView mailTextView;
	private TextView webSiteTextView;
	private TextView descriptionTextView;
	private LinearLayout callLayout;
	private LinearLayout shareLinearLayout;
	private LinearLayout favLinearLayout;
	/**
	 * Combined with the point id and ".jpg" it gives the local image name, e.g. id 42 gives
	 * "geopoint_42.jpg". The same name is used when the favourite toggle downloads the image and
	 * when onCreate reads it back.
	 */
	private String IMAGE_PREFIX = "geopoint_";

	private RelativeLayout headerImageView;
	
	private ImageView favouriteIconView;

	private TextView favouriteLabel;

	private String tag = "HotelDetailsActivity";

	private AlertDialog alertMsg;
	/**
	 * Set once in onCreate before any view is filled. Every click listener reads this field at
	 * click time, and onSaveInstanceState persists it.
	 */
	private Geopoint geopoint;

	private Typeface myTypeface;

	private ProgressBar imageLoader;
	private Typeface myTypefaceTitle;
	private Typeface myTypefaceSubTitle;
	CallbackManager callbackManager;
	ShareDialog shareDialog;
	private CoffeeeTypesDatabaseHelper dbHelper;
	
	private ImageView imageTop;
 	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poi_details);
		
		// The SDK is initialized before the ShareDialog is built, because the dialog relies on the
		// initialized SDK.
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		shareDialog = new ShareDialog(this);
		
		favLinearLayout = (LinearLayout) findViewById(R.id.favouriteClick); 
		myTypeface = Typeface.createFromAsset(getAssets(), "Got720Bt.ttf");
		myTypefaceTitle = Typeface.createFromAsset(getAssets(), "Goth725k.ttf");
		myTypefaceSubTitle = Typeface.createFromAsset(getAssets(), "Got725Bd.ttf");
		favouriteLabel = (TextView) findViewById(R.id.activityDetailPoiAddPreferiti);
		favouriteIconView = (ImageView) findViewById(R.id.favouriteClickIcon);
		imageTop = (ImageView) findViewById(R.id.image_top);

		// Saved state is checked first so a recreated activity reuses the stored point. The intent
		// extra is only read when nothing was saved.
		if (savedInstanceState != null) {
			geopoint = (Geopoint) savedInstanceState.getSerializable("geopoint");
		}

		if (geopoint == null) {
			Intent intent = getIntent();
			geopoint = (Geopoint) intent.getSerializableExtra("geopoint");
		}
		
		// The intent must carry a serializable "geopoint" extra, since this line and everything
		// after it dereference the field without checks. The label and star show the current
		// Favorites state; the click listener checks it again on each tap.
		if(!Favorites.isFavoriteGeopoint(geopoint.id)){
        	favouriteLabel.setText(R.string.add_to_favourite);
        	favouriteIconView.setBackground(getApplicationContext().getResources().getDrawable(android.R.drawable.btn_star_big_off));
        }else{
        	favouriteLabel.setText(R.string.remove_from_favourite);
        	favouriteIconView.setBackground(getApplicationContext().getResources().getDrawable(android.R.drawable.btn_star_big_on));
        }
		
		imageLoader = (ProgressBar) findViewById(R.id.imageLoader);
		// The spinner is hidden by default and only shown while a remote image load is running.
		imageLoader.setVisibility(View.GONE);
		
		headerImageView = (RelativeLayout) findViewById(R.id.activityPoiDetailHeader);
		
		

		// visualizza immagine per geopunti preferiti oppure la imposta
		if(geopoint.isFavourite){
			// Caricamento immagine da memoria
			PhotoManager photoManager = new PhotoManager();
			// Reads the file stored when the point was made a favourite. A null bitmap (file
			// missing or unreadable) falls through to the group drawable.
			Bitmap bitmap = photoManager.readImageFromLocalPath(getApplicationContext(), IMAGE_PREFIX + geopoint.id + ".jpg");
			 
			 if (bitmap !=null){
				 Drawable drawable = new BitmapDrawable(bitmap);
				 headerImageView.setBackgroundDrawable(drawable);
			 } else {
				 // Points in the POI_PUNTI_CONSIGLIATI group get detail_luoghi; every other group
				 // gets detail_trasporti. The image view and spinner are hidden so the background
				 // shows.
				 if(geopoint.group_id == CoffeeTypesProperties.POI_PUNTI_CONSIGLIATI){
					 imageTop.setVisibility(View.GONE);
					 imageLoader.setVisibility(View.GONE);
					 headerImageView.setBackground(getResources().getDrawable(R.drawable.detail_luoghi));
				 } else {
					 imageTop.setVisibility(View.GONE);
					 imageLoader.setVisibility(View.GONE);
					 headerImageView.setBackground(getResources().getDrawable(R.drawable.detail_trasporti));
				 }
			 }
		} else {
			// Null, empty and "n.d." all count as no picture; the spinner is shown until Picasso
			// reports success or failure.
			if(geopoint.pictureUrl!= null && !geopoint.pictureUrl.equals("") && !geopoint.pictureUrl.equals("n.d.")){
				// Both Picasso callbacks hide the spinner, so it never stays visible after a
				// success or an error.
				imageLoader.setVisibility(View.VISIBLE);
				
				Picasso.with(this)
			    .load("http://media.example/"+geopoint.pictureUrl)
			    .into(imageTop, new Callback() { 

			        @Override
			        public void onSuccess() {
						imageLoader.setVisibility(View.GONE);
			        }

			        @Override
			        public void onError() { 
						imageLoader.setVisibility(View.GONE);
			        }
			    });
			}else if(geopoint.pictureUrl != null && !geopoint.pictureUrl.equals("") && !geopoint.pictureUrl.equals("n.d.")){ // visualizza immagine se proprio non la trova da server
				RelativeLayout activityPoiDetailHeaderRR = (RelativeLayout) findViewById(R.id.activityPoiDetailHeaderRR);
				activityPoiDetailHeaderRR.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
				imageLoader.setVisibility(View.VISIBLE);
				Picasso.with(this)
			    .load("http://media.example/"+geopoint.pictureUrl)
			    .into(imageTop, new Callback() { 

			        @Override
			        public void onSuccess() {
						imageLoader.setVisibility(View.GONE);
			        }

			        @Override
			        public void onError() { 
						imageLoader.setVisibility(View.GONE);
			        }
			    });
			} else {
				// Reached when pictureUrl is null, empty or "n.d."; the same group-based fallback
				// as for favourites is used.
				if(geopoint.group_id == CoffeeTypesProperties.POI_PUNTI_CONSIGLIATI){
					 imageTop.setVisibility(View.GONE);
					 imageLoader.setVisibility(View.GONE);
					 headerImageView.setBackground(getResources().getDrawable(R.drawable.detail_luoghi));
				 } else {
					 imageTop.setVisibility(View.GONE);
					 imageLoader.setVisibility(View.GONE);
					 headerImageView.setBackground(getResources().getDrawable(R.drawable.detail_trasporti));
				 }
			}
		}
		

		favLinearLayout.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {

            	
            	
            	// The state is queried again on each click, so taps alternate between add and
            	// remove. The database row is written first; if addGeopoint throws, the catch
            	// skips the Favorites update and the label change, so the UI keeps saying "add".
            	if(!Favorites.isFavoriteGeopoint(geopoint.id)){
	            	CoffeeeTypesDatabaseHelper dbHelper = CoffeeTypesDatabaseHelperSingleton.getDbHelper(new RestorationDetailsActivity());
	        		SQLiteDatabase db = dbHelper.getWritableDatabase();
	            	try{
	            		// Aggiunge geopunto al database
	            		dbHelper.addGeopoint(db,geopoint); // salva in preferenze
	            		Favorites.addGeopoint(geopoint);
	            		// cambia stile
		            	favouriteLabel.setText(R.string.remove_from_favourite);
		            	favouriteIconView.setBackground(getApplicationContext().getResources().getDrawable(android.R.drawable.btn_star_big_on));
		            	// acquisisce immagine dal server e la memorizza nel file
		            	if(geopoint.pictureUrl != null && !geopoint.pictureUrl.equals("")){
			            	PhotoManager photoManager = new PhotoManager();
							photoManager.writeFromUrl(getApplicationContext(), 
											"http://media.example/"+geopoint.pictureUrl,
											IMAGE_PREFIX+geopoint.id+ ".jpg");
		            	}
	            	}catch (SQLiteException e) {
	            		Log.d("Exception",e.toString());
					}
	            	catch(Exception e){
	            		Log.d("Exception",e.toString());
					}
            	}else{
	            	
	            	CoffeeeTypesDatabaseHelper dbHelper = CoffeeTypesDatabaseHelperSingleton.getDbHelper(new RestorationDetailsActivity());
	        		SQLiteDatabase db = dbHelper.getWritableDatabase();
	            	// Elimina geopunto dai preferiti
	            	try{
	            		// The database delete comes first; an exception there leaves the point in
	            		// Favorites and leaves the UI showing "remove".
	            		dbHelper.deleteGeopoint(db,geopoint);
	            		
	            		Favorites.removeGeopoint(geopoint.id);
		            	favouriteLabel.setText(R.string.add_to_favourite);
		            	favouriteIconView.setBackground(getApplicationContext().getResources().getDrawable(android.R.drawable.btn_star_big_off));

	            	}catch (SQLiteException e) {
	            		Log.d("Exception",e.toString());
					}catch(Exception e){
	            		Log.d("Exception",e.toString());
					}
            		
            	}
    		}
    	});
		
		shareLinearLayout = (LinearLayout) findViewById(R.id.shareLayout);
		
		//Setting Poi Details
		titleTextView = (TextView) findViewById(R.id.activityPoiDetailTitle);
				
		titleTextView.setText(geopoint.name);
		
		
		alertMsg = new AlertDialog.Builder(this).create();
		alertMsg.setButton("CHIUDI", new CloseButtonListener());

		
		String no_phone = getString(R.string.label_phone_not_available);
		
		callLayout = (LinearLayout) findViewById(R.id.callLayout);
		
		// Controlla se numero di telefono abilitato
		if(geopoint.phoneNumber.equals("n.d.") || geopoint.phoneNumber.equals("") || geopoint.phoneNumber.equals(" ")){
			callLayout.setOnClickListener(new View.OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
	        		AlertDialog.Builder builder1 = new AlertDialog.Builder(PoiDetailsActivity.this);
	        		builder1.setMessage("No number");
	        		builder1.setCancelable(true);
	        		builder1.setPositiveButton("OK",
	        		new DialogInterface.OnClickListener(){
	        		public void onClick(DialogInterface dialog, int id) {
	        		dialog.cancel();
	        		}
	        		});
	        		AlertDialog alert11 = builder1.create();
	        		alert11.show();
	    		}
	    	});
			
		} else {
		    callLayout.setOnClickListener(new View.OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
	                // ACTION_DIAL opens the dialer with the number filled in but does not place
	                // the call, so no call permission is needed.
	                Intent callIntent = new Intent(Intent.ACTION_DIAL);
	                callIntent.setData(Uri.parse("tel:"+geopoint.phoneNumber));
	                PoiDetailsActivity.this.startActivity(callIntent);
	    		}
	    	});
		}


		// Impostazione email
		
		mailTextView=(TextView) findViewById(R.id.activityPoiDetailMail);
		LinearLayout mailLL = (LinearLayout) findViewById(R.id.activityPoiDetailMailLL);
		
		// The mail row is hidden when the email is missing. A hidden view takes no clicks, so the
		// listener only fires for a shown address.
		if(geopoint.email!= null && !geopoint.email.equals("") && !geopoint.email.equals("n.d.") && !geopoint.email.equals(" ")) {
			mailTextView.setText(geopoint.email);
		} else {
			mailLL.setVisibility(View.GONE);
		}


		// aggiunge listener al mail
		mailLL.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View arg0) {
            	if(!geopoint.email.equals("n.d.") && !geopoint.email.equals("")) {
    				// The mailto: URI is handed to whatever app handles it; no subject or body is
    				// added.
    				Intent intent = new Intent(Intent.ACTION_VIEW);
    				Uri data = Uri.parse("mailto:"+geopoint.email);
    				intent.setData(data);
    				startActivity(intent);
    			}
    		}     		
    	});


		// Link al sito web
    	webSiteTextView=(TextView) findViewById(R.id.activityPoiDetailLinkWebSite);
		LinearLayout websiteLL = (LinearLayout) findViewById(R.id.activityPoiDetailLinkWebSiteLL);
		// The row shows the fixed website_label string, not the URL itself.
		if(geopoint.website != null && !geopoint.website.equals("") && !geopoint.website.equals("n.d.") && !geopoint.website.equals(" ")) {
			webSiteTextView.setText(getString(R.string.website_label));
		} else {
			 websiteLL.setVisibility(View.GONE);
		 }

		// aggiunge listener al website
    	String chooseBrowserText = getString(R.string.choose_browser);
    	websiteLL.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View arg0) {
            	if(!geopoint.website.equals("n.d.") && !geopoint.website.equals("")) {
				   String url = geopoint.website;
	               if (!url.startsWith("http://") && !url.startsWith("https://"))
	                  url = "http://" + url;
	               Intent i = new Intent(Intent.ACTION_VIEW);
	               i.setData(Uri.parse(url));
	               startActivity(Intent.createChooser(i, chooseBrowserText));
    			}
    		}     		
    	});

		//Impostazione indirizzo

		addressTextView=(TextView) findViewById(R.id.activityPoiDetailAddress);
		LinearLayout addressLL = (LinearLayout) findViewById(R.id.activityPoiDetailAddressLL);

		// Order of preference: the address with " - city" appended when a city exists, then the
		// city alone, then a "go to map" label when a latitude exists. When none applies, the row
		// is hidden. For example "Main St 1" and "Springfield" give "Main St 1 - Springfield".
		if(!geopoint.address.equals("") && !geopoint.address.equals("n.d.") && !geopoint.address.equals(" ")) {
			String addressText = geopoint.address;
			if(geopoint.city!= null && !geopoint.city.equals("") && !geopoint.city.equals("n.d.") && !geopoint.city.equals(" ")) {
				addressText+=  " - " + geopoint.city;
			}
			addressTextView.setText(addressText);
		} else if(geopoint.city!= null && !geopoint.city.equals("") && !geopoint.city.equals("n.d.") && !geopoint.city.equals(" ")) {
			addressTextView.setText(geopoint.city);
		} else if(!geopoint.lat.equals("") && !geopoint.lat.equals("n.d.") && !geopoint.lat.equals(" ")) {
			addressTextView.setText(R.string.title_go_to_map);
		} else {
			addressTextView.setText(Html.fromHtml(getResources().getString(R.string.indirizzo_mancante)));
			addressLL.setVisibility(View.GONE);
		}

		// sets Mappa
		addressLL.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    				// The map gets the raw latitude and longitude strings and always the type
    				// "comune", whichever address text was shown.
    				Intent intent = new Intent(PoiDetailsActivity.this, MapActivity.class);
    	    	    intent.putExtra("latitude", geopoint.lat);
    	    		intent.putExtra("longitude", geopoint.lng);
    	    		intent.putExtra("type", "comune");
    	    	    startActivity(intent);
    	    	
    		}
    	});
		
		descriptionTextView=(TextView) findViewById(R.id.activityPoiDetailMainText);

		String descriptionText = "";
		// The description is skipped when missing or when it contains the no_descrizione text.
		// Otherwise it is prefixed by label_info and two HTML line breaks, and rendered with
		// Html.fromHtml so markup in the description is interpreted.
		if(geopoint.description!= null && !geopoint.description.equals("") && !geopoint.description.equals("n.d.") && !geopoint.description.equals(" ") &&
				!geopoint.description.contains(getResources().getString(R.string.no_descrizione))) {
			descriptionText = getResources().getString(R.string.label_info)+"<br /><br />";
			descriptionText+=  geopoint.description;

			descriptionTextView.setText(Html.fromHtml(descriptionText));
			

		}
		


		TextView callText = (TextView) findViewById(R.id.activityDetailPoiChiama);
		
		TextView shareText = (TextView) findViewById(R.id.activityDetailPoiShare);

		shareLinearLayout.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {

    			// Builds the share description. The address carries the city suffix when one
    			// exists, and " | " is put before the phone only when an address is present, e.g.
    			// "Main St 1 - Springfield | Tel: 555" or just "Tel: 555".
    			String indirizzo = "";
    			String telefono = "";

    			if(!geopoint.address.equals("n.d.") && !geopoint.address.equals("")) {
    				indirizzo = geopoint.address;
    				if(geopoint.city!= null && !geopoint.city.equals("") && !geopoint.city.equals("n.d.") && !geopoint.city.equals(" ")) {
    					indirizzo +=  " - " + geopoint.city;
    				}
    			}

    			if(!geopoint.phoneNumber.equals("n.d.") && !geopoint.phoneNumber.equals("")){
    				telefono = "Tel: " + geopoint.phoneNumber;

    				if(!indirizzo.equals("")){
    					telefono = " | " + telefono;
    				}
    			}
    			
    			// Four cases combine two choices: the content URL is the website if present, else
    			// the app site; the image is the remote picture if present, else the app icon.
    			// Each case shows the dialog only when ShareDialog.canShow allows link content;
    			// otherwise the tap does nothing.
    			if(geopoint.website != null && !geopoint.website.equals("n.d.") && !geopoint.website.equals("")) {
					   
    				if(geopoint.pictureUrl!= null && !geopoint.pictureUrl.equals("") && !geopoint.pictureUrl.equals("n.d.")){   			
		    		    if (ShareDialog.canShow(ShareLinkContent.class)) {
		    		        ShareLinkContent linkContent = new ShareLinkContent.Builder()
		    		                .setContentTitle(geopoint.name)
		    		                .setContentDescription(
		    		                        indirizzo + telefono)
		    		                .setImageUrl(Uri.parse("http://media.example"+geopoint.pictureUrl))
		    		                .setContentUrl(Uri.parse(geopoint.website))
		    		                .build();
		
		    		        shareDialog.show(linkContent);  // Show facebook Share sdialog
		    		    }
				   
    				}else{
    					if (ShareDialog.canShow(ShareLinkContent.class)) {
		    		        ShareLinkContent linkContent = new ShareLinkContent.Builder()
		    		                .setContentTitle(geopoint.name)
		    		                .setContentDescription(
		    		                        indirizzo + telefono)
		    		                .setImageUrl(Uri.parse("http://www.app.example/icona_app.png"))
		    		                .setContentUrl(Uri.parse(geopoint.website))
		    		                .build();
		
		    		        shareDialog.show(linkContent);  // Show facebook Share sdialog
		    		    }
				   
    				}
    				
    			}else if(geopoint.pictureUrl!= null && !geopoint.pictureUrl.equals("") && !geopoint.pictureUrl.equals("n.d.")){   			
    				if (ShareDialog.canShow(ShareLinkContent.class)) {
	    		        ShareLinkContent linkContent = new ShareLinkContent.Builder()
	    		                .setContentTitle(geopoint.name)
	    		                .setContentDescription(
	    		                        indirizzo + telefono)
	    		                .setImageUrl(Uri.parse("http://media.example"+geopoint.pictureUrl))
	    		                .setContentUrl(Uri.parse("http://www.app.example"))
	    		                .build();
	
	    		        shareDialog.show(linkContent);  // Show facebook Share sdialog
	    		    }
			   
    			}else{
    				if (ShareDialog.canShow(ShareLinkContent.class)) {
	    		        ShareLinkContent linkContent = new ShareLinkContent.Builder()
	    		                .setContentTitle(geopoint.name)
	    		                .setContentDescription(
	    		                        indirizzo + telefono)
	    		                .setImageUrl(Uri.parse("http://www.app.example/icona_app.png"))
	    		                .setContentUrl(Uri.parse("http://www.app.example"))
	    		                .build();
			        shareDialog.show(linkContent);  // Show facebook Share sdialog
	    		    }
			   
				}            	
    		}
    	});
		
		// enable ActionBar app icon as up navigation
		getActionBar().setDisplayHomeAsUpEnabled(true);


	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// the action bar app icon goes back
		boolean returnValue;
		// The action-bar home item, enabled as up navigation at the end of onCreate, acts like the
		// back button, returning to the previous screen. Other items go to the superclass.
		switch (item.getItemId()) {
			case android.R.id.home:
					onBackPressed();
					returnValue = true;
			    	break;
		default:
			returnValue =super.onOptionsItemSelected(item);
		}
		return returnValue;
    }
	
	/**
	 * Its onClick has no body, so pressing the button does nothing beyond what the dialog does by
	 * itself.
	 */
	private class CloseButtonListener implements DialogInterface.OnClickListener {
        public CloseButtonListener() {
        }

        public void onClick(DialogInterface dialog, int which) {
        }
    }
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Stored under the same "geopoint" key that onCreate reads first, so after rotation the
		// point is restored without relying on the intent.
		if (geopoint != null) {
			outState.putSerializable("geopoint", geopoint);
		}
	}
	

}
