/*
 * Shows the details of one Restoration and wires each detail row to an action. onCreate takes the
 * Restoration from the saved state or the launching intent, both under the key "restoration". It
 * then fills the name, address, mail, website, closing days and description, and hides rows that
 * have no usable value. Click listeners toggle the favourite state (database row, in-memory
 * Favorites set and a locally saved picture), place a call, open mail, the browser or MapActivity,
 * and share through a Facebook ShareDialog. onSaveInstanceState writes the Restoration back under
 * the same key so a recreated activity shows the same item.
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
import it.notesas.noteeeventi.item.Restoration;
import it.notesas.noteeeventi.utility.PhotoManager;

public class RestorationDetailsActivity extends TrackingActivity{

	/**
	 * The item on screen. It is set once in onCreate and is read by every click listener, so the
	 * listeners always act on the same object that was saved and restored.
	 */
	private Restoration restoration;
	private TextView titleTextView;
	private TextView addressTextView;
	private TextView descriptionTextView;
	private TextView mailTextView;
	private TextView webSiteTextView;
	private TextView categoriesTextView;
	private ImageView favouriteIconView;
	private Typeface myTypeface;
	private Typeface myTypefaceTitle;
	private Typeface myTypefaceSubTitle;
	private ProgressBar imageLoader;
	private LinearLayout headerImageView;
	private LinearLayout shareLinearLayout;
	private ImageView imageTop;
	private LinearLayout callLayout;
	private AlertDialog alertMsg;
	private LinearLayout favLinearLayout;
	private TextView favouriteLabel;
    /**
     * File-name prefix for a favourite's saved picture. The add-favourite listener and the header
     * code both build prefix + id + ".jpg", so id 42 gives "restoration_42.jpg" in both places.
     */
    private String IMAGE_PREFIX = "restoration_";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.restoration_details);
		// The Facebook SDK is initialised before the ShareDialog is created; the share listener
		// further down uses that dialog.
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		shareDialog = new ShareDialog(this);
		
		myTypeface = Typeface.createFromAsset(getAssets(), "Got720Bt.ttf");
		myTypefaceTitle = Typeface.createFromAsset(getAssets(), "Goth725k.ttf");
		myTypefaceSubTitle = Typeface.createFromAsset(getAssets(), "Got725Bd.ttf");
		
		// restore the state if it was saved
		if (savedInstanceState != null) {
			restoration = (Restoration)savedInstanceState.getSerializable("restoration");
		} 
		// otherwise read it from the intent
		if (restoration == null) {
			// When there is no saved state, the intent must carry a Restoration under
			// "restoration", because every step below dereferences it.
			Intent intent = getIntent();
			restoration = (Restoration)intent.getSerializableExtra("restoration");
		}

		titleTextView = (TextView) findViewById(R.id.activityRestDetailTitle);
		titleTextView.setText(restoration.name);
		
		favouriteIconView = (ImageView) findViewById(R.id.favouriteClickIcon);
		imageTop =  (ImageView) findViewById(R.id.image_top);
		// The close button's handler is empty, so pressing it only dismisses the dialog.
		alertMsg = new AlertDialog.Builder(this).create();
		alertMsg.setButton("CHIUDI", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
			}
		});
		String noPhoneNumberTitle = getString(R.string.label_phone_not_available);
		callLayout = (LinearLayout) findViewById(R.id.callLayout);
		favLinearLayout = (LinearLayout) findViewById(R.id.favouriteClick);
		shareLinearLayout = (LinearLayout) findViewById(R.id.shareLayout);
		// set "add to favourites" label
		favouriteLabel = (TextView) findViewById(R.id.activityDetailPoiAddPreferiti);
		// The initial label and star come from the in-memory Favorites set, not from the database;
		// the click listener flips both after each toggle.
		if (!Favorites.isFavoriteRestoration(restoration.id)) {
			favouriteLabel.setText(R.string.add_to_favourite);
			favouriteIconView.setBackground(getApplicationContext().getResources().getDrawable(android.R.drawable.btn_star_big_off));
		} else {
			favouriteLabel.setText(R.string.remove_from_favourite);
			favouriteIconView.setBackground(getApplicationContext().getResources().getDrawable(android.R.drawable.btn_star_big_on));
		}

		/**
		 * set listener to Favourites LinearLayout 
		 */
		favLinearLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// add POI to the favourites
				if (!Favorites.isFavoriteRestoration(restoration.id)) {
					// add POI to favourites to the database
					CoffeeeTypesDatabaseHelper helper = CoffeeTypesDatabaseHelperSingleton.getDbHelper(RestorationDetailsActivity.this);
					SQLiteDatabase db = helper.getWritableDatabase();
					// The database row is written first, then the in-memory set, then the picture.
					// Any exception is only logged, and the steps after it inside the try are
					// skipped.
					try {
						helper.addRestoration(db, restoration);
						// add the ID to the in-memory favourites IDs
						Favorites.addRestoration(restoration);
						// save picture
						if (restoration.pictureUrl != null &&  (!restoration.pictureUrl.equals("") && !restoration.pictureUrl.equals("n.d."))) {
							// The file name must stay IMAGE_PREFIX + id + ".jpg", because the
							// header reads back exactly that name for favourites.
							PhotoManager photoManager = new PhotoManager();
							// save image in local filesystem
							photoManager.writeFromUrl(getApplicationContext(),"http://media.example/"+restoration.pictureUrl,IMAGE_PREFIX+restoration.id+".jpg");
						}
					} catch (SQLiteException e) {
						Log.d("Exception", e.toString());
					} catch (Exception e) {
						Log.d("Exception", e.toString());
					}
					// change texts
					favouriteLabel.setText(R.string.remove_from_favourite);
					favouriteIconView.setBackground(getApplicationContext().getResources().getDrawable(android.R.drawable.btn_star_big_on));
				} else {
                    // "remove from favourites"
                    CoffeeeTypesDatabaseHelper helper = CoffeeTypesDatabaseHelperSingleton.getDbHelper(new RestorationDetailsActivity());
                    SQLiteDatabase db = helper.getWritableDatabase();
                    try {
                        // The row is deleted before the id is dropped from the in-memory set, so a
                        // failed delete leaves the in-memory state unchanged.
                        helper.deleteRestoration(db, restoration);
                        Favorites.removeRestoration(restoration.id);
                    } catch (SQLiteException e) {
                        Log.d("Exception", e.toString());
                    } catch (Exception e) {
                        Log.d("Exception", e.toString());
                    }

                    favouriteLabel.setText(R.string.add_to_favourite);
                    favouriteIconView.setBackground(getApplicationContext().getResources().getDrawable(android.R.drawable.btn_star_big_off));
				}
			}});

        // A phone number counts as present unless it is "n.d.", empty or a single space. It must
        // be non-null, because equals is called on it directly.
        if (!restoration.phoneNumber.equals("n.d.") && !restoration.phoneNumber.equals("") && !restoration.phoneNumber.equals(" ")) {
            callLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // make the call
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + restoration.phoneNumber));
                    // ACTION_CALL dials straight away without showing the dialer, which Android
                    // allows only when the CALL_PHONE permission is held.
                    startActivity(callIntent);
                }
            });
        }else{
            // show message that there is no number
            callLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A new dialog is built on each tap. Both setCancelable and the OK button let
                    // the user dismiss it.
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(RestorationDetailsActivity.this);
                    builder1.setMessage("No number");
                    builder1.setCancelable(true);
                    builder1.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert11 = builder1.create();
                    alert11.show();
                }
            });
        }

		mailTextView = (TextView) findViewById(R.id.activityRestDetailMail);
		LinearLayout mailLL = (LinearLayout) findViewById(R.id.activityRestDetailMailLL);
		// Unlike the other fields, email is null-checked here. A missing value hides the whole row
		// instead of showing blank text.
		if (restoration.email != null && !restoration.email.equals("") && !restoration.email.equals("n.d.") && !restoration.email.equals(" ")) {
			mailTextView.setText(restoration.email);
		} else {
			mailLL.setVisibility(View.GONE);
		}
		// The listener is attached even when the row is hidden, but a GONE view receives no taps.
		// The inner check then only repeats part of the visibility test.
		mailLL.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!restoration.email.equals("n.d.") && !restoration.email.equals("")) {
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
					Uri data = Uri.parse("mailto:"+restoration.email); 
					intent.setData(data);
					startActivity(intent);
				}
			}});
		webSiteTextView = (TextView) findViewById(R.id.activityRestDetailLinkWebSite);
		LinearLayout websiteLL = (LinearLayout) findViewById(R.id.activityRestDetailLinkWebSiteLL);
		if (!restoration.website.equals("") && !restoration.website.equals("n.d.") && !restoration.website.equals(" ")) {
			// The row shows a fixed label rather than the URL; the URL is used only when the row
			// is tapped.
			webSiteTextView.setText(getString(R.string.website_label));
		} else {
			websiteLL.setVisibility(View.GONE);
		}
		final String chooseBrowserText = getString(R.string.choose_browser);
		websiteLL.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// open the browser
				if (!restoration.website.equals("n.d.") && !restoration.website.equals("")) {
					String url = restoration.website;
					if (!url.startsWith("http://") && !url.startsWith("https://")) { url = "http://" + url; }
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					// The chooser asks for a browser on every tap instead of using a remembered
					// default.
					startActivity(Intent.createChooser(i, chooseBrowserText));
				}
			}});

		addressTextView = (TextView) findViewById(R.id.activityRestDetailAddress);
		LinearLayout addressLL = (LinearLayout) findViewById(R.id.activityRestDetailAddressLL);
		// The fallback order is address plus city, then city alone, then a map prompt if a
		// latitude exists, and otherwise the row is hidden. For example, address "Via Roma 1" with
		// city "Bari" shows "Via Roma 1 - Bari", and an empty address with city "Bari" shows
		// "Bari".
		if (!restoration.address.equals("") && !restoration.address.equals("n.d.") && !restoration.address.equals(" ")) {
			String addressText = restoration.address;
			if (!restoration.city.equals("") && !restoration.city.equals("n.d.") && !restoration.city.equals(" ")) {
				addressText += " - " + restoration.city;
			} 
			addressTextView.setText(addressText);
		} else if (!restoration.city.equals("") && !restoration.city.equals("n.d.") && !restoration.city.equals(" ")) {
			addressTextView.setText(restoration.city);
		} else if (!restoration.lat.equals("") && !restoration.lat.equals("n.d.") && !restoration.lat.equals(" ")) {
			addressTextView.setText(R.string.title_go_to_map);
		} else {
			addressTextView.setText(Html.fromHtml(getResources().getString(R.string.indirizzo_mancante)));
			addressLL.setVisibility(View.GONE);
		}
		addressLL.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The map always receives the raw lat and lng strings and the type "ristorante",
				// whichever text the row shows.
				Intent intent = new Intent(RestorationDetailsActivity.this, MapActivity.class);
				intent.putExtra("latitude",restoration.lat);
				intent.putExtra("longitude", restoration.lng);
				intent.putExtra("type","ristorante");
				startActivity(intent);
			}});

		descriptionTextView = (TextView) findViewById(R.id.activityRestDetailMainText);
		// The text is assembled as HTML and parsed with Html.fromHtml below, so the tags added
		// here are rendered rather than shown.
		String descriptionText = getResources().getString(R.string.label_info) + "<br /><br />";
		// append description to the details text
		// first append the closing days
		if (restoration.closedDays[0] || 
			restoration.closedDays[1] ||
			restoration.closedDays[2] ||
			restoration.closedDays[3] ||
			restoration.closedDays[4] ||
			restoration.closedDays[5] ||
			restoration.closedDays[6]) {
			// The closing-days block is added only when at least one of the seven flags is true.
			// Indexes 0 to 6 map to the Monday to Sunday labels.
			descriptionText = descriptionText + "<div><strong>Giorni di chiusura: </strong>";
			String days = "";
			if (restoration.closedDays[0]) {
				days += getString(R.string.label_monday);
			}
			if (restoration.closedDays[1]) {
				// A separator is added only when a day already precedes it. With flags 0 and 2
				// set, the result is the Monday label, ", ", then the Wednesday label.
				if (!days.equals("")) { days+= ", "; }
				days += getString(R.string.label_tuesday);
			}
			if (restoration.closedDays[2]) {
				if (!days.equals("")) { days+= ", "; }
				days += getString(R.string.label_wednesday);
			}
			if (restoration.closedDays[3]) {
				if (!days.equals("")) { days+= ", "; }
				days += getString(R.string.label_thursday);
			}
			if (restoration.closedDays[4]) {
				if (!days.equals("")) { days+= ", "; }
				days += getString(R.string.label_friday);

			}
			if (restoration.closedDays[5]) {
				if (!days.equals("")) { days+= ", "; }
				days += getString(R.string.label_saturday);
			}
			if (restoration.closedDays[6]) {
				if (!days.equals("")) { days+= ", "; }
				days += getString(R.string.label_sunday);
			}
			descriptionText += days + "</div>";
		}
		if (!restoration.description.equals("") && !restoration.description.equals("n.d.") && !restoration.description.equals(" ")) {
			// setText runs only inside this branch. With no description, the view keeps its layout
			// text even when closing days were built above.
			descriptionText = descriptionText + restoration.description;
			descriptionTextView.setText(Html.fromHtml(descriptionText));
		}

		imageLoader = (ProgressBar) findViewById(R.id.imageLoader);
		imageLoader.setVisibility(View.GONE);
			headerImageView = (LinearLayout) findViewById(R.id.activityRestDetailHeader);
			// Any item with at least one category gets the same default header drawable; the
			// header code below may replace it.
			if (restoration.categories.size() > 0) {
				int categoryId = restoration.categories.get(0).id;
				Drawable drawable = getResources().getDrawable(R.drawable.noname_mangiare);
		    	headerImageView.setBackgroundDrawable(drawable);
			}
			// A favourite uses its locally saved picture. A non-favourite without a picture gets a
			// shorter header. Any other item loads the remote picture into imageTop while the
			// spinner shows.
			if (restoration.isFavourite) {
				PhotoManager photoManager = new PhotoManager();
				Bitmap bitmap = photoManager.readImageFromLocalPath(getApplicationContext(),IMAGE_PREFIX+restoration.id+".jpg");
				// If the local file cannot be read, the bitmap is null and the default header set
				// above stays in place.
				if (bitmap != null) {
					Drawable drawable = new BitmapDrawable(bitmap);
					headerImageView.setBackgroundDrawable(drawable);
				}
			} else if((restoration.pictureUrl.equals("") || restoration.pictureUrl.equals("n.d."))) {
				// not favourite and no photo, set a small header
				RelativeLayout activityRestDetailHeaderRR = (RelativeLayout) findViewById(R.id.activityRestDetailHeaderRR);
				// WRAP_CONTENT shrinks the header to its children, because there is no picture to
				// fill it.
				activityRestDetailHeaderRR.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			} else {
				// The spinner is made visible only on this branch; it was set to GONE above for
				// the other branches.
				imageLoader.setVisibility(View.VISIBLE);
				// Remote pictures go into imageTop, while the local favourite picture is set as
				// the header background instead. The picture, once in, covers the spinner; a
				// failed load hides it.
				Picasso.with(this).load("http://media.example/"+restoration.pictureUrl).into(imageTop, new Callback() {
					public void onSuccess() {
					}

					public void onError() {
						imageLoader.setVisibility(View.GONE);
					}
				});
			} 

		shareLinearLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// share in social networks
				String indirizzo = "";
				String telefono = "";
				// The share description joins address and phone. For example, "Via Roma 1 - Bari"
				// with phone "080123" gives "Via Roma 1 - Bari | Tel: 080123", and with no address
				// gives "Tel: 080123".
				if (!restoration.address.equals("n.d.") && !restoration.address.equals("")) {
					indirizzo = restoration.address;
					if (!restoration.city.equals("") && !restoration.city.equals("n.d.") && !restoration.city.equals(" ")) {
						indirizzo += " - " + restoration.city;
					}
				}
				if (!restoration.phoneNumber.equals("n.d.") && !restoration.phoneNumber.equals("")) {
					telefono = "Tel: " + restoration.phoneNumber;
					if (!indirizzo.equals("")) {
						telefono = " | " + telefono;
					}
				}
				// Four cases follow from whether a website and a picture exist. The content URL is
				// the item's website or the site home page, and the image is the item's remote
				// picture or the app icon.
				if (!restoration.website.equals("n.d.") && !restoration.website.equals("")) {
					// open dialog
					if (!restoration.pictureUrl.equals("") && !restoration.pictureUrl.equals("n.d.")) {
						if (ShareDialog.canShow(ShareLinkContent.class)) {
						    ShareLinkContent linkContent = new ShareLinkContent.Builder()
						            .setContentTitle(restoration.name)

						            .setContentDescription(indirizzo+telefono)
						            .setImageUrl(Uri.parse("http://media.example/"+restoration.pictureUrl))
						            .setContentUrl(Uri.parse(restoration.website))
						            .build();
						    // The dialog is shown only when ShareDialog.canShow reports that link
						    // content can be shared.
						    shareDialog.show(linkContent);
						}
					} else {
						ShareLinkContent linkContent = new ShareLinkContent.Builder()
						        .setContentTitle(restoration.name)

						        .setContentDescription(indirizzo+telefono)
						        .setImageUrl(Uri.parse("http://www.site.example/icona_app.png"))
						        .setContentUrl(Uri.parse(restoration.website))
						        .build();
						shareDialog.show(linkContent);
					}
				} else {
					// open dialog
					if (!restoration.pictureUrl.equals("") && !restoration.pictureUrl.equals("n.d.")) {
							if (ShareDialog.canShow(ShareLinkContent.class)) {
							    ShareLinkContent linkContent = new ShareLinkContent.Builder()
							            .setContentTitle(restoration.name)

							            .setContentDescription(indirizzo+telefono)
							            .setImageUrl(Uri.parse("http://media.example/"+restoration.pictureUrl))
							            .setContentUrl(Uri.parse("http://www.site.example"))
							            .build();
							    shareDialog.show(linkContent);
							}
					} else {
						if (ShareDialog.canShow(ShareLinkContent.class)) {
							    ShareLinkContent linkContent = new ShareLinkContent.Builder()
							            .setContentTitle(restoration.name)

							            .setContentDescription(indirizzo+telefono)
							            .setImageUrl(Uri.parse("http://www.site.example/icona_app.png"))
							            .setContentUrl(Uri.parse("http://www.site.example"))
							            .build();
							    shareDialog.show(linkContent);
						}
					}
				}
			}});
		TextView callTextView = (TextView) findViewById(R.id.activityDetailRestCall);
		TextView shareTextView = (TextView) findViewById(R.id.activityDetailRestShare);

		// The action bar must exist; its Up arrow is then handled in onOptionsItemSelected.
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	CallbackManager callbackManager;
	/**
	 * Created in onCreate with this activity and used by the share listener to show link content.
	 */
	ShareDialog shareDialog;
    
    /**
     * Handle the touch event for up and back
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {  
    	boolean result;   
        switch (item.getItemId()) {   
                // Respond to the action bar's Up/Home button   
                case android.R.id.home:   
                	// Up is treated exactly like Back, so it returns to whatever screen launched
                	// this one rather than to a fixed parent.
                	onBackPressed();
                	result = true;
                	break;
                default: 
                	// Every other item is left to the superclass, which decides the returned flag.
                	result = super.onOptionsItemSelected(item); 
        }   
         
        return result;   
    }
    
	/**
	 * The counterpart of the restore step in onCreate, using the same "restoration" key. A null
	 * item is simply not written.
	 */
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// save the shown restoration
		if (restoration != null) savedInstanceState.putSerializable("restoration", restoration);
	}

	
}
