/*
 * Shows the details of one event and lets the user act on it. onCreate fills each section from the
 * Event, hiding a row or block when its fields fail isValid, and sets up the click actions: dial,
 * favourites, mail, website, map and Facebook share. The favourite toggle writes the database
 * first, then the in-memory Favorites, then hands the changed event to CacheEvent for tracking;
 * sharing also reports to CacheEvent. The event is kept across recreation through
 * onSaveInstanceState and read back first in onCreate.
 */
package it.notesas.noteeeventi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import it.notesas.noteeeventi.item.Event;
import it.notesas.noteeeventi.item.Geopoint;
import it.notesas.noteeeventi.item.tracking.CacheEvent;
import it.notesas.noteeeventi.utility.CoffeeTypesProperties;
import it.notesas.noteeeventi.utility.CoffeeTypesUtilities;
import it.notesas.noteeeventi.utility.PhotoManager;

/**
 * Detail screen for one Event passed in as the Serializable extra "event". As in the other detail
 * screens, "", " " and "n.d." mean a missing field.
 */
public class EventDetailsActivity extends TrackingActivity {

	/**
	 * The one event every section and click listener reads; the listeners read it when clicked,
	 * and the favourite and share actions change its isFavourite and sharedCounter before passing
	 * it to CacheEvent.
	 */
	private Event event;
	private TextView titleTextView;
	private TextView categoriesTextView;
	private TextView datesTextView;
	private TextView hoursTextView;
	private TextView ticketTextView;
	private TextView mailTextView;
	private TextView webSiteTextView;
	private TextView addressTextView;
	private TextView descriptionTextView;
	private TextView plannerTextView;
	private TextView phoneTextView;
	private TextView mobileTextView;
	private ImageView favouriteIconView;
	private TextView favouriteLabel;
	private ImageView imageTop;
	private ProgressBar imageLoader;
	private LinearLayout headerImageView;
	private LinearLayout callLayout;
	private LinearLayout shareLinearLayout;
	private LinearLayout favLinearLayout;
	private Typeface myTypeface;
	private Typeface myTypefaceTitle;
	private Typeface myTypefaceSubTitle;

	/**
	 * The saved picture is IMAGE_PREFIX + id + ".jpg", the name EventListAdapter reads for
	 * favourite events, e.g. id 42 gives "event_42.jpg".
	 */
	private String IMAGE_PREFIX = "event_";

	CallbackManager callbackManager;
	/**
	 * Made once here and reused on each share click.
	 */
	ShareDialog shareDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_details);
		// The Facebook SDK is initialised before the ShareDialog is created.
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		shareDialog = new ShareDialog(this);

		// The three fonts: body text for the description, title for the event name, subtitle for
		// the categories line.
		myTypeface = Typeface.createFromAsset(getAssets(), "Got720Bt.ttf");
		myTypefaceTitle = Typeface.createFromAsset(getAssets(), "Goth725k.ttf");
		myTypefaceSubTitle = Typeface.createFromAsset(getAssets(), "Got725Bd.ttf");

		// the saved state wins over the intent extra
		if (savedInstanceState != null) {
			// After a recreation the bundle copy is used, so changes to isFavourite or
			// sharedCounter made before it survive.
			event = (Event) savedInstanceState.getSerializable("event");
		}
		// On first launch nothing was saved, so the intent extra is read.
		if (event == null) {
			Intent intent = getIntent();
			event = (Event) intent.getSerializableExtra("event");
		}

		//TITOLO e CATEGORIE
		titleTextView = (TextView) findViewById(R.id.activityEventDetailTitle);
		titleTextView.setTypeface(myTypefaceTitle);
		titleTextView.setText(event.name);

		categoriesTextView = (TextView) findViewById(R.id.activityEventDetailCategories);
		categoriesTextView.setTypeface(myTypefaceSubTitle);
		// Labels are joined with ", " and null labels are skipped, e.g. labels "Musica", null,
		// "Teatro" give "Musica, Teatro"; the separator is added only once something is already
		// collected.
		String categories = "";
		if (event.categories != null) {
			for (int i = 0; i < event.categories.size(); i++) {
				if (event.categories.get(i).label == null) { continue; }
				if (!categories.equals("")) { categories += ", "; }
				categories += event.categories.get(i).label;
			}
		}
		// No categories list, or only null labels, leaves the string empty and the row is hidden.
		if (categories.equals("")) {
			categoriesTextView.setVisibility(View.GONE);
		} else {
			categoriesTextView.setText(categories);
		}

		//IMMAGINE
		imageTop = (ImageView) findViewById(R.id.image_top);
		imageLoader = (ProgressBar) findViewById(R.id.imageLoader);
		// The spinner stays hidden unless a server picture is being fetched below.
		imageLoader.setVisibility(View.GONE);
		headerImageView = (LinearLayout) findViewById(R.id.activityEventDetailHeader);
		// The default event background is set first and stays unless a saved picture replaces it.
		headerImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.detail_eventi));
		// A favourite shows its saved picture; without one (not a favourite, or not saved yet)
		// the picture comes from the server, and with no picture at all the header shrinks.
		Bitmap bitmap = null;
		if (Favorites.isFavoriteEvent(event.id)) {
			PhotoManager photoManager = new PhotoManager();
			// Same name that the favourite click writes, so a saved favourite shows its picture
			// without the network.
			bitmap = photoManager.readImageFromLocalPath(getApplicationContext(), IMAGE_PREFIX + event.id + ".jpg");
		}
		if (bitmap != null) {
			Drawable drawable = new BitmapDrawable(bitmap);
			headerImageView.setBackgroundDrawable(drawable);
		} else if (!isValid(event.pictureUrl)) {
			RelativeLayout activityEventDetailHeaderRR = (RelativeLayout) findViewById(R.id.activityEventDetailHeaderRR);
			// With neither a saved nor a server picture the header wraps its content instead of
			// keeping its fixed height.
			activityEventDetailHeaderRR.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		} else {
			imageLoader.setVisibility(View.VISIBLE);
			// The picture is loaded into imageTop over the header background; both callbacks hide
			// the spinner, so it stops after a failure too.
			Picasso.with(this)
				.load("http://media.example/" + event.pictureUrl)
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
		}

		//DATE
		datesTextView = (TextView) findViewById(R.id.activityEventDatesText);
		// A missing date becomes "n.d.", which isValid rejects, so the branches below treat it as
		// absent.
		String startDate = isValid(event.startDate) ? CoffeeTypesUtilities.formatUTCDate(event.startDate, "dd/MM/yyyy") : "n.d.";
		String endDate = isValid(event.endDate) ? CoffeeTypesUtilities.formatUTCDate(event.endDate, "dd/MM/yyyy") : "n.d.";
		// 1 postponed, 2 cancelled, as in EventListAdapter
		if (event.deferred == 1) {
			datesTextView.setText("Rimandato");
			datesTextView.setTextColor(Color.RED);
		} else if (event.deferred == 2) {
			datesTextView.setText("ANNULLATO");
			datesTextView.setTextColor(Color.RED);
		} else if (!isValid(startDate)) {
			findViewById(R.id.activityEventDates).setVisibility(View.GONE);
		} else if (startDate.equals(endDate) || !isValid(endDate)) {
			datesTextView.setText(getString(R.string.label_the) + " " + startDate);
		} else {
			datesTextView.setText(getString(R.string.label_dataInizio) + ": " + startDate + "\n"
					+ getString(R.string.label_dataFine) + ": " + endDate);
		}

		//ORARI: e.g. 2030-04-20T10:00:00.000Z to 2030-04-21T20:00:00.000Z gives "dalle 10:00 alle 20:00"
		hoursTextView = (TextView) findViewById(R.id.activityEventHoursText);
		String startHour = isValid(event.startDate) ? CoffeeTypesUtilities.formatUTCDate(event.startDate, "HH:mm") : "n.d.";
		String endHour = isValid(event.endDate) ? CoffeeTypesUtilities.formatUTCDate(event.endDate, "HH:mm") : "n.d.";
		// Hours come from the same timestamps as the dates: no start hides the row, and a start
		// without an end shows only the "from" part.
		if (!isValid(startHour)) {
			findViewById(R.id.activityEventHours).setVisibility(View.GONE);
		} else if (!isValid(endHour)) {
			hoursTextView.setText(getString(R.string.label_from_hour) + " " + startHour);
		} else {
			hoursTextView.setText(getString(R.string.label_from_hour) + " " + startHour + " "
					+ getString(R.string.label_to_hour) + " " + endHour);
		}

		//BIGLIETTO
		ticketTextView = (TextView) findViewById(R.id.activityEventTicketText);
		if (isValid(event.ticketPrice)) {
			ticketTextView.setText(event.ticketPrice);
		} else {
			findViewById(R.id.activityEventTicket).setVisibility(View.GONE);
		}

		//--------------------------------------------------------------------------
		// AZIONI PRINCIPALI
		//--------------------------------------------------------------------------

		// CHIAMA: the phone number, or else the mobile one
		callLayout = (LinearLayout) findViewById(R.id.callButton);
		// The phone number wins over the mobile one; the value is final because both the call and
		// the share listeners use it.
		final String number = isValid(event.phoneNumber) ? event.phoneNumber : event.mobileNumber;
		if (isValid(number)) {
			callLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// ACTION_DIAL opens the dialer with the number; the user places the call.
					Intent callIntent = new Intent(Intent.ACTION_DIAL);
					callIntent.setData(Uri.parse("tel:" + number));
					startActivity(callIntent);
				}
			});
		} else {
			// With no usable number the button stays active but only shows a dialog.
			callLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AlertDialog.Builder builder1 = new AlertDialog.Builder(EventDetailsActivity.this);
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

		// PREFERITI
		favLinearLayout = (LinearLayout) findViewById(R.id.favouriteClick);
		favouriteIconView = (ImageView) findViewById(R.id.favouriteClickIcon);
		favouriteLabel = (TextView) findViewById(R.id.activityDetailPoiAddPreferiti);
		// Label and star show the favourite state the event has when the screen opens.
		if (!Favorites.isFavoriteEvent(event.id)) {
			favouriteLabel.setText(R.string.add_to_favourite);
			favouriteIconView.setBackground(getApplicationContext().getResources().getDrawable(android.R.drawable.btn_star_big_off));
		} else {
			favouriteLabel.setText(R.string.remove_from_favourite);
			favouriteIconView.setBackground(getApplicationContext().getResources().getDrawable(android.R.drawable.btn_star_big_on));
		}

		favLinearLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The state is checked again on each click, so successive clicks alternate between
				// add and remove.
				if (!Favorites.isFavoriteEvent(event.id)) {
					// aggiunge l'evento ai preferiti: database, then the in-memory Favorites
					CoffeeeTypesDatabaseHelper helper = CoffeeTypesDatabaseHelperSingleton.getDbHelper(EventDetailsActivity.this);
					SQLiteDatabase db = helper.getWritableDatabase();
					try {
						// Row written first, then the in-memory list; an exception is only logged,
						// and the lines after the try still flip the label and report to
						// CacheEvent.
						helper.addEvent(db, event);
						Favorites.addEvent(event);
						if (isValid(event.pictureUrl)) {
							PhotoManager photoManager = new PhotoManager();
							// The picture is stored under the name read back when the screen
							// opens, e.g. id 42 is written as "event_42.jpg".
							photoManager.writeFromUrl(getApplicationContext(), "http://media.example/" + event.pictureUrl, IMAGE_PREFIX + event.id + ".jpg");
						}
					} catch (SQLiteException e) {
						Log.d("Exception", e.toString());
					} catch (Exception e) {
						Log.d("Exception", e.toString());
					}
					// tracking of the favourite
					event.isFavourite = true;
					// CacheEvent receives the event with isFavourite set, for tracking.
					CacheEvent.addEvent(event);

					favouriteLabel.setText(R.string.remove_from_favourite);
					favouriteIconView.setBackground(getApplicationContext().getResources().getDrawable(android.R.drawable.btn_star_big_on));
				} else {
					// toglie l'evento dai preferiti
					CoffeeeTypesDatabaseHelper helper = CoffeeTypesDatabaseHelperSingleton.getDbHelper(EventDetailsActivity.this);
					SQLiteDatabase db = helper.getWritableDatabase();
					try {
						// Row deleted first, then the in-memory entry by id.
						helper.deleteEvent(db, event);
						Favorites.removeEvent(event.id);
					} catch (SQLiteException e) {
						Log.d("Exception", e.toString());
					} catch (Exception e) {
						Log.d("Exception", e.toString());
					}
					event.isFavourite = false;
					CacheEvent.addEvent(event);

					favouriteLabel.setText(R.string.add_to_favourite);
					favouriteIconView.setBackground(getApplicationContext().getResources().getDrawable(android.R.drawable.btn_star_big_off));
				}
			}
		});

		//--------------------------------------------------------------------------
		// MAIL
		//--------------------------------------------------------------------------
		mailTextView = (TextView) findViewById(R.id.activityEventEmailText);
		LinearLayout mailLL = (LinearLayout) findViewById(R.id.activityEventEmail);
		// A hidden row gets no clicks, so the listener runs only with a real address.
		if (isValid(event.email)) {
			mailTextView.setText(event.email);
		} else {
			mailLL.setVisibility(View.GONE);
		}
		// Set even on a hidden row, because a hidden view receives no clicks.
		mailLL.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Surrounding spaces are trimmed so the mailto URI holds only the address.
				Uri data = Uri.parse("mailto:" + event.email.trim());
				intent.setData(data);
				startActivity(intent);
			}
		});

		//--------------------------------------------------------------------------
		// SITO WEB
		//--------------------------------------------------------------------------
		webSiteTextView = (TextView) findViewById(R.id.activityEventDetailLinkWebSite);
		LinearLayout websiteLL = (LinearLayout) findViewById(R.id.activityEventDetailLinkWebSiteLL);
		if (isValid(event.webSite)) {
			webSiteTextView.setText(getString(R.string.website_label));
		} else {
			websiteLL.setVisibility(View.GONE);
		}
		// The chooser title is read once here rather than on every click.
		final String chooseBrowserText = getString(R.string.choose_browser);
		websiteLL.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String url = event.webSite;
				if (!url.startsWith("http://") && !url.startsWith("https://")) { url = "http://" + url; }
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(Intent.createChooser(i, chooseBrowserText));
			}
		});

		//--------------------------------------------------------------------------
		// INDIRIZZO e MAPPA
		//--------------------------------------------------------------------------
		addressTextView = (TextView) findViewById(R.id.activityEventDetailAddress);
		LinearLayout addressLL = (LinearLayout) findViewById(R.id.activityEventDetailAddressLL);
		// One line per place of the event: address - city, or the city, or the place's name.
		if (event.geopoints != null && event.geopoints.size() > 0) {
			String addressText = "";
			for (Geopoint geopoint : event.geopoints) {
				String line = "";
				if (isValid(geopoint.address)) {
					line = geopoint.address;
					if (isValid(geopoint.city)) { line += " - " + geopoint.city; }
				} else if (isValid(geopoint.city)) {
					line = geopoint.city;
				} else if (isValid(geopoint.name)) {
					line = geopoint.name;
				}
				if (line.equals("")) { continue; }
				if (!addressText.equals("")) { addressText += "\n"; }
				addressText += line;
			}
			// If every place was skipped, the row still opens the map and shows the go-to-map
			// text.
			if (addressText.equals("")) {
				addressTextView.setText(R.string.title_go_to_map);
			} else {
				addressTextView.setText(addressText);
			}
			// The map shows a marker for each place of the event.
			addressLL.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(EventDetailsActivity.this, MapActivity.class);
					intent.putExtra("type", "evento");
					intent.putExtra("evento", event);
					startActivity(intent);
				}
			});
		} else {
			addressLL.setVisibility(View.GONE);
		}

		//DESCRIZIONE
		descriptionTextView = (TextView) findViewById(R.id.activityEventDetailMainText);
		descriptionTextView.setTypeface(myTypeface);
		// A description containing the no_descrizione text counts as missing; otherwise it is
		// rendered as HTML after the info label and two line breaks.
		if (isValid(event.description) && !event.description.contains(getString(R.string.no_descrizione))) {
			String descriptionText = getString(R.string.label_info) + "<br /><br />" + event.description;
			descriptionTextView.setText(Html.fromHtml(descriptionText));
		} else {
			descriptionTextView.setText(Html.fromHtml(getString(R.string.descrizione_mancante)));
		}

		//ORGANIZZATORE e CONTATTI
		plannerTextView = (TextView) findViewById(R.id.activityEventPlanner);
		if (isValid(event.organizer)) {
			plannerTextView.setText(getString(R.string.label_planner) + ": " + event.organizer);
		} else {
			plannerTextView.setVisibility(View.GONE);
		}
		phoneTextView = (TextView) findViewById(R.id.activityEventContactsPhone);
		mobileTextView = (TextView) findViewById(R.id.activityEventContactsMobile);
		if (isValid(event.phoneNumber)) {
			phoneTextView.setText(getString(R.string.label_telefono) + ": " + event.phoneNumber);
		} else {
			phoneTextView.setVisibility(View.GONE);
		}
		if (isValid(event.mobileNumber)) {
			mobileTextView.setText(getString(R.string.label_cellulare) + ": " + event.mobileNumber);
		} else {
			mobileTextView.setVisibility(View.GONE);
		}
		// the divider only stands between two numbers
		if (!isValid(event.phoneNumber) || !isValid(event.mobileNumber)) {
			findViewById(R.id.activityEventContactsDivider).setVisibility(View.GONE);
		}
		// With neither number the contacts block hides; with no organizer as well, the whole
		// bottom info area hides.
		if (!isValid(event.phoneNumber) && !isValid(event.mobileNumber)) {
			findViewById(R.id.activityEventContacts).setVisibility(View.GONE);
			if (!isValid(event.organizer)) {
				findViewById(R.id.activityEventBottomInfo).setVisibility(View.GONE);
			}
		}

		//--------------------------------------------------------------------------
		// CONDIVIDI
		//--------------------------------------------------------------------------
		shareLinearLayout = (LinearLayout) findViewById(R.id.shareLayout);
		shareLinearLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The description joins the dates and the phone, e.g. "Il 20/04/2030 | Tel: +39 0583 428111".
				String date = datesTextView.getText().toString().replace("\n", " ");
				String telefono = "";
				if (isValid(number)) {
					telefono = "Tel: " + number;
					// The " | " separator is added only when there is a date part before it.
					if (!date.equals("")) { telefono = " | " + telefono; }
				}
				// the event's website or the app's one; the event's picture or the app icon
				String contentUrl = "http://" + CoffeeTypesProperties.DEFAULT_WEB_SITE;
				if (isValid(event.webSite)) {
					contentUrl = event.webSite;
					if (!contentUrl.startsWith("http://") && !contentUrl.startsWith("https://")) { contentUrl = "http://" + contentUrl; }
				}
				String imageUrl = "http://" + CoffeeTypesProperties.DEFAULT_WEB_SITE + "/icona_app.png";
				if (isValid(event.pictureUrl)) {
					imageUrl = "http://media.example/" + event.pictureUrl;
				}
				// The counter rises and CacheEvent is told only when the dialog can show link
				// content.
				if (ShareDialog.canShow(ShareLinkContent.class)) {
					ShareLinkContent linkContent = new ShareLinkContent.Builder()
							.setContentTitle(event.name)
							.setContentDescription(date + telefono)
							.setImageUrl(Uri.parse(imageUrl))
							.setContentUrl(Uri.parse(contentUrl))
							.build();
					shareDialog.show(linkContent);
					// tracking of the share
					event.sharedCounter++;
					CacheEvent.addEvent(event);
				}
			}
		});

		// Shows the Up arrow handled in onOptionsItemSelected.
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * False for null, "", " " and "n.d.".
	 */
	private boolean isValid(String value) {
		// A field counts as present only if it is none of these, e.g. "n.d." gives false and
		// "10:00" gives true.
		return value != null && !value.equals("") && !value.equals(" ") && !value.equals("n.d.");
	}

	/**
	 * Handle the touch event for up and back
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any other item goes to the default handling.
		switch (item.getItemId()) {
			// Up behaves like Back
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// saved under the key onCreate reads first
		if (event != null) {
			// Read back first in onCreate, ahead of the intent extra.
			outState.putSerializable("event", event);
		}
	}
}
