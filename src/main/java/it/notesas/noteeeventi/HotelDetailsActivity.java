/*
 * Shows the detail screen for one accommodation, which arrives as a serialized extra or from saved
 * state, and lets the user call, email, open the website or the map, share and mark it as a
 * favourite. onCreate does all the work: it resolves the accommodation, fills each row, hides rows
 * whose value is missing, and wires a click listener per action. Throughout, the strings "n.d.",
 * "" and " " are treated as no value. Favouriting writes a database row, updates the in-memory
 * Favorites list and saves the picture to a local file, and later visits show the header from that
 * file. onSaveInstanceState stores the accommodation so a recreated activity can find it again.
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.squareup.picasso.Picasso;

import it.notesas.noteeeventi.db.CoffeeTypesDatabaseHelperSingleton;
import it.notesas.noteeeventi.db.CoffeeeTypesDatabaseHelper;
import it.notesas.noteeeventi.db.Favorites;
import it.notesas.noteeeventi.item.Accomodation;
import it.notesas.noteeeventi.utility.PhotoManager;

public class HotelDetailsActivity extends TrackingActivity {

	/**
	 * Log tag for this screen.
	 */
	private String tag = "HotelDetailsActivity";
	/**
	 * The local picture file is this prefix, then the accommodation id, then ".jpg". For id 42
	 * that gives "accomodation_42.jpg", the name both written on favouriting and read on display.
	 */
	private String IMAGE_PREFIX = "accomodation_";

	private ProgressBar imageLoader;
	/**
	 * Set once in onCreate; every listener reads this same instance.
	 */
	private Accomodation accomodation;
	private LinearLayout activityAccDetailActions;
	private AlertDialog alertMsg;
	private LinearLayout callLayout;
	private LinearLayout shareLinearLayout;
	private LinearLayout headerImageView;
	private LinearLayout favLinearLayout;

	private TextView descriptionTextView;
	private TextView webSiteTextView;
	private TextView addressTextView;
	private TextView titleTextView;
	private TextView mailTextView;

	private TextView subtitleTextView;

	private Typeface myTypeface;
	private Typeface myTypefaceTitle;
	private Typeface myTypefaceSubTitle;
	private ImageView imageTop;
	private Bitmap topImage;
	private TextView favouriteLabel;
	private ImageView favouriteIconView;
	private CoffeeeTypesDatabaseHelper dbHelper;

	ShareDialog shareDialog;
	CallbackManager callbackManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.hotel_details);

		// FB stuff

		FacebookSdk.sdkInitialize(this.getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		shareDialog = new ShareDialog(this);

		this.myTypeface = Typeface
				.createFromAsset(this.getAssets(), "Got720Bt.ttf");
		this.myTypefaceTitle = Typeface.createFromAsset(this.getAssets(),
				"Goth725k.ttf");
		this.myTypefaceSubTitle = Typeface.createFromAsset(this.getAssets(),
				"Got725Bd.ttf");

		this.descriptionTextView = (TextView) this
				.findViewById(R.id.activityAccDetailMainText);

		// Saved state comes first, so a recreated activity keeps the accommodation it had. The
		// intent extra is only a fallback.
		if (savedInstanceState != null) {
			// restore Data
			this.accomodation = (Accomodation) savedInstanceState
					.getSerializable("accomodation");

		}
		if (this.accomodation == null) {
			// obtain info from Activity Call
			Intent intent = this.getIntent();
			// One of the two sources must supply a non-null accommodation, because the very next
			// lines dereference it.
			this.accomodation = (Accomodation) intent
					.getSerializableExtra("accomodation");
		}

		titleTextView = (TextView) this
				.findViewById(R.id.activityAccDetailTitle);
		titleTextView.setText(accomodation.name);

		favouriteIconView = (ImageView) findViewById(R.id.favouriteClickIcon);

		imageTop = (ImageView) this.findViewById(R.id.image_top);

		// The button's listener is empty, so pressing it only gives the dialog's default
		// dismissal.
		this.alertMsg = new AlertDialog.Builder(this).create();
		this.alertMsg.setButton("CHIUDI",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});

		final String phoneNoDisp = this
				.getString(R.string.label_phone_not_available);

		this.activityAccDetailActions = (LinearLayout) this
				.findViewById(R.id.activityAccDetailActions);

		this.callLayout = (LinearLayout) this.findViewById(R.id.callLayout);
		this.shareLinearLayout = (LinearLayout) this
				.findViewById(R.id.shareLayout);

		// Telefono
		if (this.accomodation.phoneNumber.equals("n.d.")
				|| this.accomodation.phoneNumber.equals("")
				|| this.accomodation.phoneNumber.equals(" ")) {
			// A missing number keeps the row clickable but shows a plain "No number" dialog
			// instead of calling.
			this.callLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AlertDialog.Builder builder1 = new AlertDialog.Builder(
							HotelDetailsActivity.this);
					builder1.setMessage("No number");
					builder1.setCancelable(true);
					builder1.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
					AlertDialog alert11 = builder1.create();
					alert11.show();
				}
			});
		} else {
			this.callLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// ACTION_CALL dials straight away instead of opening the dialer, and the
					// platform allows that only when the app holds the call-phone permission.
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					callIntent.setData(Uri
							.parse("tel:" + accomodation.phoneNumber));
					startActivity(callIntent);
				}
			});
		}

		// Filled from ranking.tipology. For example, 6 gives the hotel label. A null ranking or a
		// value outside 1 to 9 leaves it empty.
		String categories = "";

		if (this.accomodation.ranking != null) {
			switch (this.accomodation.ranking.tipology) {
			case 1:
				categories += getResources().getString(
						R.string.cat_acc_agriturismo);
				break;
			case 2:
				categories += getResources().getString(
						R.string.cat_acc_affittacamere);
				break;
			case 3:
				categories += getResources().getString(
						R.string.cat_acc_appartamento_vacanza);
				break;
			case 4:
				categories += getResources().getString(R.string.cat_acc_bb);
				break;
			case 5:
				categories += getResources().getString(
						R.string.cat_acc_casa_vacanza);
				break;
			case 6:
				categories += getResources().getString(R.string.cat_acc_hotel);
				break;
			case 7:
				categories += getResources().getString(
						R.string.cat_acc_ostelli);
				break;
			case 8:
				categories += getResources().getString(
						R.string.cat_acc_residence);
				break;
			case 9:
				categories += getResources().getString(
						R.string.cat_acc_residenze_epoca);
				break;
			}

		}


		// email
		this.mailTextView = (TextView) this
				.findViewById(R.id.activityAccDetailMail);
		LinearLayout mailLL = (LinearLayout) this
				.findViewById(R.id.activityAccDetailMailLL);
		// Email is the only field here checked for null before the sentinel strings. A missing
		// email hides the whole row.
		if (this.accomodation.email == null
				|| this.accomodation.email.equals(" ")
				|| this.accomodation.email.equals("")
				|| this.accomodation.email.equals("n.d.")) {
			mailLL.setVisibility(View.GONE);
		} else {
			this.mailTextView
					.setText(this.accomodation.email);
		}
		// The listener is attached even when the row is hidden, but a GONE view gets no clicks.
		// The trim removes stray spaces before the mailto: URI is built.
		mailLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				if (!HotelDetailsActivity.this.accomodation.email
						.equals("n.d.")
						&& !HotelDetailsActivity.this.accomodation.email
								.equals("")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri data = Uri
							.parse("mailto:"
									+ HotelDetailsActivity.this.accomodation.email
											.trim());
					intent.setData(data);
					startActivity(intent);
				}
			}
		});

		// Website

		this.webSiteTextView = (TextView) this
				.findViewById(R.id.activityAccDetailLinkWebSite);
		LinearLayout websiteLL = (LinearLayout) this
				.findViewById(R.id.activityAccDetailLinkWebSiteLL);
		// When a website exists, the row shows the generic website label, not the URL itself.
		if (this.accomodation.website.equals("")
				|| this.accomodation.website.equals("n.d.")
				|| this.accomodation.website.equals(" ")) {
			websiteLL.setVisibility(View.GONE);
		} else {
			this.webSiteTextView
					.setText(this
							.getString(R.string.website_label));
		}

		final String chooseBrowserText = this
				.getString(R.string.choose_browser);

		websiteLL.setOnClickListener(new View.OnClickListener() {
					public void onClick(View clickedView) {
						if (!HotelDetailsActivity.this.accomodation.website
								.equals("n.d.")
								&& !HotelDetailsActivity.this.accomodation.website
										.equals("")) {
							String url = HotelDetailsActivity.this.accomodation.website;
							if (!url.startsWith("http://")
									&& !url.startsWith("https://")) {
								url = "http://" + url;
							}
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(url));
							// The chooser forces a pick dialog titled with the choose-browser
							// text, even when a default browser is set.
							startActivity(Intent.createChooser(i,
									chooseBrowserText));
						}
					}
				});

		this.addressTextView = (TextView) this
				.findViewById(R.id.activityAccDetailAddress);
		LinearLayout addressLL = (LinearLayout) this
				.findViewById(R.id.activityAccDetailAddressLL);

		// The label falls back in steps: address (with " - city" when a city exists, e.g. "Via
		// Roma 1 - Pisa"), then the city alone, then a go-to-map label when a latitude exists.
		// With none of these the row is hidden.
		if (this.accomodation.address.equals("")
				|| this.accomodation.address.equals("n.d.")
				|| this.accomodation.address.equals(" ")) {
			if (this.accomodation.city.equals("")
					|| this.accomodation.city.equals("n.d.")
					|| this.accomodation.city.equals(" ")) {

				if (this.accomodation.lat.equals("")
						|| this.accomodation.lat.equals("n.d.")
						|| this.accomodation.lat.equals(" ")) {
					this.addressTextView
							.setText(Html.fromHtml(
									this.getResources().getString(
											R.string.indirizzo_mancante)));
					addressLL.setVisibility(View.GONE);
				} else {
					this.addressTextView.setText(R.string.title_go_to_map);
				}
			} else {
				this.addressTextView.setText(this.accomodation.city);
			}

		} else {
			String addressText = this.accomodation.address;
			if (!this.accomodation.city.equals("")
					&& !this.accomodation.city.equals("n.d.")
					&& !this.accomodation.city.equals(" ")) {
				addressText += " - " + this.accomodation.city;
			}
			this.addressTextView.setText(addressText);
		}
		// Opens the map on the raw lat and lng strings with type "comune", whichever label the row
		// shows.
		addressLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HotelDetailsActivity.this,
						MapActivity.class);
				intent.putExtra("latitude",
						HotelDetailsActivity.this.accomodation.lat);
				intent.putExtra("longitude",
						HotelDetailsActivity.this.accomodation.lng);
				intent.putExtra("type", "comune");
				startActivity(intent);
			}
		});

		String moreInfoText = this.getResources().getString(R.string.label_info)
				+ "<br /><br />";
		// The description view is set only when a description exists; otherwise it keeps its
		// layout text. The info label and two HTML line breaks come before the description, and
		// Html.fromHtml renders the result.
		if (this.accomodation.description.equals("")
				|| this.accomodation.description.equals("n.d.")
				|| this.accomodation.description.equals(" ")) {
		} else {
			moreInfoText += this.accomodation.description;
			this.descriptionTextView.setText(Html.fromHtml(moreInfoText));
		}

		this.imageLoader = (ProgressBar) this.findViewById(R.id.imageLoader);
		this.imageLoader.setVisibility(View.GONE);

		this.headerImageView = (LinearLayout) this
				.findViewById(R.id.activityAccDetailHeader);
		// Any non-null ranking gets the same header background. The tipology value does not change
		// the drawable.
		if (accomodation.ranking != null) {
			int tipology = this.accomodation.ranking.tipology;
			Drawable drawableCat = getResources().getDrawable(
					R.drawable.detail_hotel);
			headerImageView.setBackgroundDrawable(drawableCat);
		}

		// A favourite shows the picture saved locally when it was favourited, with no network
		// load. A null bitmap leaves the earlier background in place.
		if (accomodation.isFavourite) {
			PhotoManager photoManager = new PhotoManager();
			Bitmap bitmap = photoManager.readImageFromLocalPath(
					this.getApplicationContext(), this.IMAGE_PREFIX
							+ accomodation.id + ".jpg");
			if (bitmap != null) {
				Drawable drawable = new BitmapDrawable(bitmap);
				headerImageView.setBackgroundDrawable(drawable);
			}
		} else {
			if (!accomodation.pictureUrl.equals("") && !accomodation.pictureUrl
							.equals("n.d.")) {
				// Picasso loads the remote picture into the top image asynchronously. The base URL
				// plus pictureUrl must match what the favourite path downloads.
				Picasso.with(this)
						.load("http://images.example/"
								+ accomodation.pictureUrl).into(imageTop);
			} else {
				// With no picture, the header container shrinks to its content so that no empty
				// image area remains.
				RelativeLayout activityAccDetailHeaderRR  = (RelativeLayout) findViewById(R.id.activityAccDetailHeaderRR);
				// remove image from header by changing height
				activityAccDetailHeaderRR.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
		}

		TextView callTextView = (TextView) findViewById(R.id.activityDetailAccCall);


		TextView shareTextView = (TextView) findViewById(R.id.activityDetailAccShare);

		favLinearLayout = (LinearLayout) findViewById(R.id.favouriteClick);

		// LISTENER

		this.shareLinearLayout.setOnClickListener(new View.OnClickListener() {
			// The share description is built from the address part and the phone part. With both,
			// e.g. "Via Roma 1 - Pisa | Tel: 050123"; with no address it is just "Tel: 050123".
			public void onClick(View v) {
				String indirizzo = "";
				String telefono = "";
				if (!accomodation.address.equals("n.d.")
						&& !accomodation.address.equals("")
						&& !accomodation.address.equals(" ")) {
					indirizzo = accomodation.address;
					if (!accomodation.city.equals("")
							&& !accomodation.city.equals("n.d.")
							&& !accomodation.city.equals(" ")) {
						indirizzo += " - " + accomodation.city;
					}
				}
				if (!accomodation.phoneNumber.equals("n.d.")
						&& !accomodation.phoneNumber.equals("")) {
					telefono = "Tel: " + accomodation.phoneNumber;
					if (!indirizzo.equals("")) {
						// The separator is added only when an address precedes it, so a phone-only
						// description has no leading bar.
						telefono = " | " + telefono;
					}
				}

				// The content URL is the accommodation website when known, otherwise a fixed page.
				// The image is the remote picture when known, otherwise the app logo. For a
				// favourite, the click also reloads the header from the local file.
				if (!accomodation.website.equals("n.d.")
						&& !accomodation.website.equals("")) {

					if (accomodation.isFavourite) {
						PhotoManager photoManager = new PhotoManager();
						Bitmap bitmap = photoManager.readImageFromLocalPath(
								getApplicationContext(), IMAGE_PREFIX
										+ accomodation.id + ".jpg");
						if (bitmap != null) {
							Drawable drawable = new BitmapDrawable(bitmap);
							headerImageView.setBackgroundDrawable(drawable);
						}
					}
						if (!accomodation.pictureUrl.equals("")
								&& !accomodation.pictureUrl.equals("n.d.")) {
							// canShow guards each share. When it returns false, the click does
							// nothing at all.
							if (ShareDialog.canShow(ShareLinkContent.class)) {
								ShareLinkContent linkContent = new ShareLinkContent.Builder()
										.setContentTitle(accomodation.name)
										.setContentDescription(
												indirizzo + telefono)
										.setImageUrl(
												Uri.parse("http://share.example"
														+ accomodation.pictureUrl))
										.setContentUrl(
												Uri.parse(accomodation.website))
										.build();

								shareDialog.show(linkContent);
							}
						} else {
							if (ShareDialog.canShow(ShareLinkContent.class)) {
								ShareLinkContent linkContent = new ShareLinkContent.Builder()
										.setContentTitle(accomodation.name)
										.setContentDescription(
												indirizzo + telefono)
										.setImageUrl(
												Uri.parse("http://www.municipality.example/files/app_logo.png"))
										.setContentUrl(
												Uri.parse(accomodation.website))
										.build();
								shareDialog.show(linkContent);
							}
						}
				} else {
					if (accomodation.isFavourite) {
						PhotoManager photoManager = new PhotoManager();
						Bitmap bitmap = photoManager.readImageFromLocalPath(
								getApplicationContext(), IMAGE_PREFIX
										+ accomodation.id + ".jpg");
						if (bitmap != null) {
							Drawable drawable = new BitmapDrawable(bitmap);
							headerImageView.setBackgroundDrawable(drawable);
						}
					}
						if (!accomodation.pictureUrl.equals("")
								&& !accomodation.pictureUrl.equals("n.d.")) {
							if (ShareDialog.canShow(ShareLinkContent.class)) {
								ShareLinkContent linkContent = new ShareLinkContent.Builder()
										.setContentTitle(accomodation.name)
										.setContentDescription(
												indirizzo + telefono)
										.setImageUrl(
												Uri.parse("http://share.example"
														+ accomodation.pictureUrl))
										.setContentUrl(
												Uri.parse("http://www.municipality.example/node/15666"))
										.build();

								shareDialog.show(linkContent);
							}
						} else {
							if (ShareDialog.canShow(ShareLinkContent.class)) {
								ShareLinkContent linkContent = new ShareLinkContent.Builder()
										.setContentTitle(accomodation.name)
										.setContentDescription(
												indirizzo + telefono)
										.setImageUrl(
												Uri.parse("http://www.municipality.example/files/app_logo.png"))
										.setContentUrl(
												Uri.parse("http://www.municipality.example/node/15666"))
										.build();
								shareDialog.show(linkContent);
							}
						}
				}

			}
		});

		this.favouriteLabel = (TextView) findViewById(R.id.activityDetailPoiAddPreferiti);
		// The star and label start from the in-memory Favorites list, looked up by id.
		if (Favorites.isFavoriteAccomodation(accomodation.id)) {
			favouriteLabel.setText(R.string.remove_from_favourite);
			favouriteIconView.setBackground(this.getApplicationContext()
					.getResources()
					.getDrawable(android.R.drawable.btn_star_big_on));
		} else {
			favouriteLabel.setText(R.string.add_to_favourite);
			favouriteIconView.setBackground(this.getApplicationContext()
					.getResources()
					.getDrawable(android.R.drawable.btn_star_big_off));
		}

		favLinearLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// State is checked again at click time, so repeated clicks toggle between adding
				// and removing.
				if (!Favorites.isFavoriteAccomodation(accomodation.id)) {
					CoffeeeTypesDatabaseHelper dbHelper = CoffeeTypesDatabaseHelperSingleton
							.getDbHelper(HotelDetailsActivity.this);
					// The favourite is written to the database first, then to the in-memory list,
					// and then the picture is downloaded under the same file name that onCreate
					// reads for favourites.
					SQLiteDatabase db = dbHelper.getWritableDatabase();

					// se per caso ce l'abbiamo gia scartiamo l'exception
					try {
						dbHelper.addAccomodation(db, accomodation);
						Favorites.addAccomodation(accomodation);
						// Unlike the display path, this check also guards against a null
						// pictureUrl before building the download URL.
						if (accomodation.pictureUrl != null
								&& (!accomodation.pictureUrl.equals("") && !accomodation.pictureUrl
										.equals("n.d."))) {
							PhotoManager photoManager = new PhotoManager();
							photoManager.writeFromUrl(getApplicationContext(),
									"http://images.example/" + accomodation.pictureUrl,
									IMAGE_PREFIX + accomodation.id + ".jpg");
						}
					} catch (SQLiteException sqle) {
						Log.d("Exception", sqle.toString());
					} catch (Exception exc) {
						Log.d("Exception", exc.toString());
					}
					// These UI updates run after the try block, so the label, star and toast
					// switch to the favourite state even when an exception was caught and logged.
					favouriteLabel.setText(R.string.remove_from_favourite);
					favouriteIconView.setBackground(HotelDetailsActivity.this
							.getApplicationContext()
							.getResources()
							.getDrawable(android.R.drawable.btn_star_big_on));
					Toast.makeText(HotelDetailsActivity.this,
							"Aggiunto ai preferiti", Toast.LENGTH_LONG).show();

				} else {

					CoffeeeTypesDatabaseHelper dbHelper = CoffeeTypesDatabaseHelperSingleton
							.getDbHelper(new HotelDetailsActivity());
					SQLiteDatabase db = dbHelper.getWritableDatabase();
					try {
						// The database row is removed before the in-memory entry. If the delete
						// throws, both keep the entry and the UI stays as it is.
						dbHelper.deleteAccomodation(db, accomodation);
						Favorites.removeAccomodation(accomodation.id);
					} catch (SQLiteException sqle) {
						Log.d("Exception", sqle.toString());
						return;
					} catch (Exception exc) {
						Log.d("Exception", exc.toString());
						return;
					}
					favouriteLabel.setText(R.string.add_to_favourite);

					Toast.makeText(HotelDetailsActivity.this,
							"Rimosso dai preferiti", Toast.LENGTH_LONG).show();
					favouriteIconView.setBackground(HotelDetailsActivity.this
							.getApplicationContext()
							.getResources()
							.getDrawable(
									android.R.drawable.btn_star_big_off));
				}
			}
		});

		// prepara il back nell'action bar
		getActionBar().setDisplayHomeAsUpEnabled(true);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Only the action bar's home item, enabled at the end of onCreate, is handled here. It
		// behaves like the back key.
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			onBackPressed();
			return true;
		}

		// Every other item goes to the default handling.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// Save the current accomodation and the top image
		super.onSaveInstanceState(savedInstanceState);
		// The key "accomodation" matches the one onCreate reads back from saved state.
		if (this.accomodation != null) {
			savedInstanceState.putSerializable(
					"accomodation", accomodation);
		}

		// The bitmap is stored only when one is set, under "acc_topimage".
		if (this.topImage != null) {
			savedInstanceState.putParcelable("acc_topimage", topImage);
		}
	}
}
