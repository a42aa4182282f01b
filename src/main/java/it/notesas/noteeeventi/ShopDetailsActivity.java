/*
 * Shows the details of one Shop, taken from saved state or from the launching intent's "shop"
 * extra. It fills the title, contact rows, address, an HTML info block and a header image, and
 * wires the call, favourite, mail, website, map and share actions. Almost every optional text
 * field counts as absent when it is empty, a single space or the placeholder "n.d.", and an absent
 * field usually hides its row. Adding a favourite writes the shop to the database through the
 * shared helper, adds it to the in-memory Favorites set and saves its picture to a local file,
 * which a later open of a favourite reads back instead of the network. All wiring happens in
 * onCreate, and the click listeners read the shop field when they fire.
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
import it.notesas.noteeeventi.item.Shop;
import it.notesas.noteeeventi.utility.CoffeeTypesProperties;
import it.notesas.noteeeventi.utility.PhotoManager;

public class ShopDetailsActivity extends TrackingActivity {

    private Typeface myTypeface;
    private Typeface myTypefaceTitle;
    private TextView titleTextView;
    private LinearLayout favLinearLayout;
    private ImageView favouriteIconView;
    private TextView favouriteLabel;

    private ImageView imageTop;
    private TextView addressTextView;
    private TextView descriptionTextView;
    private TextView mailTextView;
    private LinearLayout headerImageView;
    private TextView webSiteTextView;
    private LinearLayout shareLinearLayout;
    private LinearLayout callLayout;

    /**
     * Set once in onCreate and read by every listener; it must be non-null by the end of the
     * restore steps or the first field access below throws.
     */
    private Shop shop;
    /**
     * Facebook share dialog tied to this activity; it is created in onCreate after the SDK is
     * initialised and is used only by the share row.
     */
    ShareDialog shareDialog;
    CallbackManager callbackManager;

    private AlertDialog alertMsg;

    private ProgressBar imageLoader;

    /**
     * Prefix of the local file name for a favourite's picture: shop id 42 gives "shop_42.jpg". The
     * same name is written when the shop is added and read back when a favourite is opened, so
     * both sides must keep it identical.
     */
    private String IMAGE_PREFIX = "shop_";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.shop_details);

        // The SDK is initialised before the ShareDialog is built, because the dialog depends on
        // it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);

        myTypeface = Typeface.createFromAsset(getAssets(), "Got720Bt.ttf");
        myTypefaceTitle = Typeface.createFromAsset(getAssets(), "Goth725k.ttf");

        // Saved state is tried first, under the key "shop"; the intent is consulted only if that
        // yields nothing.
        if (savedInstanceState != null) {
            shop = (Shop) savedInstanceState.getSerializable("shop");
        }

        if (shop == null) {
            Intent intent = getIntent();
            shop = (Shop) intent.getSerializableExtra("shop");
        }

        //TITOLO
        titleTextView = (TextView) findViewById(R.id.activityShopDetailTitle);
        // Throws NullPointerException if neither the saved state nor the intent supplied a Shop.
        titleTextView.setText(shop.name);

        // FAVOURITE
        favouriteIconView = (ImageView) findViewById(R.id.favouriteClickIcon);

        //IMMAGINE ESPOSIZIONE POI
        imageTop = (ImageView) findViewById(R.id.image_top);

        alertMsg =  new AlertDialog.Builder(ShopDetailsActivity.this).create();
        // The button's listener has an empty body, so pressing it only dismisses the dialog.
        alertMsg.setButton("CHIUDI", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });


        //--------------------------------------------------------------------------
        // AZIONI PRINCIPALI
        //--------------------------------------------------------------------------

        getString(R.string.label_phone_not_available);
        callLayout = (LinearLayout) findViewById(R.id.shopCallLayout);

        favLinearLayout = (LinearLayout) findViewById(R.id.shopFavouriteClick);
        shareLinearLayout = (LinearLayout) findViewById(R.id.shopShareLayout);


        favouriteLabel = (TextView) findViewById(R.id.activityDetailShopAddPreferiti);

        // The starting label and star come from the in-memory Favorites set, not from a database
        // query.
        if (!Favorites.isFavoriteShop(shop.id)) {
            favouriteLabel.setText(R.string.add_to_favourite);
            favouriteIconView.setBackground(getApplicationContext().getResources().getDrawable(android.R.drawable.btn_star_big_off));
        } else {
            favouriteLabel.setText(R.string.remove_from_favourite);
            favouriteIconView.setBackground(getApplicationContext().getResources().getDrawable(android.R.drawable.btn_star_big_on));
        }



        favLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Membership is checked again on every tap, so successive taps alternate between
                // adding and removing.
                if (!Favorites.isFavoriteShop(shop.id)) {

                    // AGGIUNGERE A PREFERITI
                    CoffeeeTypesDatabaseHelper helper = CoffeeTypesDatabaseHelperSingleton.getDbHelper(ShopDetailsActivity.this);
                    SQLiteDatabase db = helper.getWritableDatabase();
                    try {
                        // The database row is written before the in-memory set is updated. Both
                        // exception types are only logged, and the label and icon below change
                        // whether or not these calls succeeded.
                        helper.addShop(db, shop);
                        Favorites.addShop(shop);
                        // The picture is saved only when it has a real path; null is tested first
                        // so the equals calls cannot throw. The path is appended to the media base
                        // URL, and the file name is IMAGE_PREFIX + id + ".jpg".
                        if (shop.pictureUrl != null && (!shop.pictureUrl.equals("") && !shop.pictureUrl.equals("n.d."))) {
                            Log.d("IMAGE", shop.pictureUrl);
                            PhotoManager photoManager = new PhotoManager();
                            photoManager.writeFromUrl(getApplicationContext(), "http://media.example/" + shop.pictureUrl, IMAGE_PREFIX + shop.id + ".jpg");
                        }
                    } catch (SQLiteException e) {
                        Log.d("Exception", e.toString());
                    } catch (Exception e) {
                        Log.d("Exception", e.toString());
                    }

                    favouriteLabel.setText(R.string.remove_from_favourite);
                    favouriteIconView.setBackground(getApplicationContext().getResources().getDrawable(android.R.drawable.btn_star_big_on));
                } else {

                    // TOGLIERE DA PREFERITI
                    CoffeeeTypesDatabaseHelper helper = CoffeeTypesDatabaseHelperSingleton.getDbHelper(new ShopDetailsActivity());

                    SQLiteDatabase db = helper.getWritableDatabase();
                    try {
                        // Mirrors the add branch: the database row goes first, then the id is
                        // removed from Favorites, and any exception is logged.
                        helper.deleteShop(db, shop);
                        Favorites.removeShop(shop.id);
                    } catch (SQLiteException e) {
                        Log.d("Exception", e.toString());
                    } catch (Exception e) {
                        Log.d("Exception", e.toString());
                    }
                    favouriteLabel.setText(R.string.add_to_favourite);
                    favouriteIconView.setBackground(getApplicationContext().getResources().getDrawable(android.R.drawable.btn_star_big_off));
                }

            }
        });

        // No null check here, so phoneNumber must be non-null. ACTION_CALL places the call
        // directly instead of opening the dialer, which on Android needs the CALL_PHONE
        // permission.
        if (!shop.phoneNumber.equals("n.d.") && !shop.phoneNumber.equals("") && !shop.phoneNumber.equals(" ")) {
            callLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + shop.phoneNumber));
                    startActivity(callIntent);
                }
            });
        } else {
            callLayout.setVisibility(View.GONE);

            // When the call row is hidden, the share row takes twice the standard action width to
            // fill the space. The cast applies before the multiplication, so a dimension of 120.6
            // px becomes 120 and then 240.
            int new_width = (int) getResources().getDimension(R.dimen.activityDetail_actionLinearLayout_width) * 2;
            shareLinearLayout.getLayoutParams().width = new_width;
        }

        //--------------------------------------------------------------------------
        // MAIL
        //--------------------------------------------------------------------------
        mailTextView = (TextView) findViewById(R.id.activityShopDetailMail);
        LinearLayout mailLL = (LinearLayout) findViewById(R.id.activityShopDetailMailLL);

        // Unlike the other fields, email is tested for null here. The click listener below only
        // matters when the row is visible, which means email passed these checks.
        if (shop.email == null || shop.email.equals("") || shop.email.equals("n.d.") || shop.email.equals(" ")) {
            mailLL.setVisibility(View.GONE);
        } else {
            mailTextView.setText(shop.email);
        }

        mailLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!shop.email.equals("n.d.") && !shop.email.equals("")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // A mailto URI opened with ACTION_VIEW lets the user's mail app compose to
                    // this address.
                    Uri data = Uri.parse("mailto:" + shop.email);
                    intent.setData(data);
                    startActivity(intent);
                }
            }
        });

        //--------------------------------------------------------------------------
        // SITO WEB
        //--------------------------------------------------------------------------
        webSiteTextView = (TextView) findViewById(R.id.activityShopDetailLinkWebSite);

        LinearLayout websiteLL = (LinearLayout) findViewById(R.id.activityShopDetailLinkWebSiteLL);

        // website has no null check, so it must be non-null. When present, the row shows a fixed
        // label instead of the URL itself.
        if (shop.website.equals("") || shop.website.equals("n.d.") || shop.website.equals(" ")) {
            websiteLL.setVisibility(View.GONE);
        } else {
            webSiteTextView.setText(getString(R.string.website_label));
        }

        // Read once here so the listener can use it later without another resource lookup.
        final String chooseBrowserText = getString(R.string.choose_browser);
        websiteLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!shop.website.equals("n.d.") && !shop.website.equals("")) {
                    String url = shop.website;
                    if (!url.startsWith("http://") && !url.startsWith("https://"))
                        url = "http://" + url;
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    // The chooser forces a picker titled with chooseBrowserText instead of using a
                    // default browser.
                    startActivity(Intent.createChooser(i, chooseBrowserText));
                }
            }


        });

        //--------------------------------------------------------------------------
        // INDIRIZZO
        //--------------------------------------------------------------------------

        addressTextView = (TextView) findViewById(R.id.activityShopDetailAddress);
        LinearLayout addressLL = (LinearLayout) findViewById(R.id.activityShopDetailAddressLL);

        //CONTROLLO SE ESISTE INDIRIZZO
        if (shop.address.equals("") || shop.address.equals("n.d.") || shop.address.equals(" ")) {
            if (shop.city.equals("") || shop.city.equals("n.d.") || shop.city.equals(" ")) {
                if (shop.lat.equals("") || shop.lat.equals("n.d.") || shop.lat.equals(" ")) {
                    // The text is set even though the row is hidden on the next line.
                    addressTextView.setText(Html.fromHtml(getResources().getString(R.string.indirizzo_mancante)));
                    addressLL.setVisibility(View.GONE);
                } else {
                    addressTextView.setText(R.string.title_go_to_map);
                }
            } else {
                addressTextView.setText(shop.city);
            }
        } else {
            //INSERISCO L'INDIRIZZO NEL TEXTVIEW
            String addressText = shop.address;
            if (!shop.city.equals("") && !shop.city.equals("n.d.") && !shop.city.equals(" ")) {
                addressText += " - " + shop.city;
            }
            addressTextView.setText(addressText);
        }

        // The listener is attached regardless of the branch above. Coordinates are passed as
        // strings under "latitude" and "longitude", and the type extra is always "ristorante".
        addressLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShopDetailsActivity.this, MapActivity.class);
                intent.putExtra("latitude", shop.lat);
                intent.putExtra("longitude", shop.lng);
                intent.putExtra("type", "ristorante");
                startActivity(intent);
            }
        });

        //--------------------------------------------------------------------------
        // DESCRIZIONE
        //--------------------------------------------------------------------------

        descriptionTextView = (TextView) findViewById(R.id.activityShopDetailMainText);

        //CONTROLLO GIORNI DI CHIUSURA
        String descriptionText = "<h1>" + getResources().getString(R.string.label_info) + "</h1>";
        // closedDays is read at indexes 0 to 6, Monday to Sunday, so it needs at least seven
        // entries. The block is added only when at least one day is set.
        if (shop.closedDays[0] || shop.closedDays[1] || shop.closedDays[2] || shop.closedDays[3] || shop.closedDays[4] || shop.closedDays[5] || shop.closedDays[6]) {
            descriptionText += "<div><strong>Giorni di chiusura: </strong>";
            String days = "";
            if (shop.closedDays[0])
                days += getString(R.string.label_monday);

            if (shop.closedDays[1]) {
                // A separator goes in only when a day is already listed, so no list starts with a
                // comma. With indexes 0 and 6 set, days becomes the Monday label, ", " and the
                // Sunday label.
                if (!days.equals(""))
                    days += ", ";
                days += getString(R.string.label_tuesday);
            }

            if (shop.closedDays[2]) {
                if (!days.equals(""))
                    days += ", ";
                days += getString(R.string.label_wednesday);
            }

            if (shop.closedDays[3]) {
                if (!days.equals(""))
                    days += ", ";

                days += getString(R.string.label_thursday);
            }

            if (shop.closedDays[4]) {
                if (!days.equals(""))
                    days += ", ";
                days += getString(R.string.label_friday);
            }

            if (shop.closedDays[5]) {
                if (!days.equals(""))
                    days += ", ";
                days += getString(R.string.label_saturday);
            }

            if (shop.closedDays[6]) {
                if (!days.equals(""))
                    days += ", ";
                days += getString(R.string.label_sunday);
            }

            descriptionText += days + "</div>";
        }

        // setText happens only inside this branch, so the info title and closing days reach the
        // view only together with a description.
        if (!shop.description.equals("") && !shop.description.equals("n.d.") && !shop.description.equals(" ")) {
            descriptionText += "<div>" + shop.description + "</div>";
            descriptionTextView.setText(Html.fromHtml(descriptionText));
        }


        //--------------------------------------------------------------------------
        // IMMAGINE
        //--------------------------------------------------------------------------
        //IMMAGINE DI ESPOSIZIONE
        imageLoader = (ProgressBar) findViewById(R.id.imageLoader);
        // The spinner stays hidden unless a network image load actually starts below.
        imageLoader.setVisibility(View.GONE);

        headerImageView = (LinearLayout) findViewById(R.id.activityShopDetailHeader);

        Drawable drawable;
        // The header background comes from the first category's id, and ids not listed fall to the
        // generic drawable. With an empty list the layout's own background stays.
        if (shop.categories.size() > 0) {
            switch(shop.categories.get(0).id) {
                case CoffeeTypesProperties.CLOTES_SHP:
                    drawable = getResources().getDrawable(R.drawable.cat_shop_clothing);
                    break;
                case CoffeeTypesProperties.FOOD_SHP:
                    drawable = getResources().getDrawable(R.drawable.cat_shop_alim);
                    break;
                case CoffeeTypesProperties.ELECTRO_IT_SHP:
                    drawable = getResources().getDrawable(R.drawable.cat_shop_elettr);
                    break;
                case CoffeeTypesProperties.MUSIC_SHP:
                    drawable = getResources().getDrawable(R.drawable.cat_shop_music);
                    break;
                default:
                    drawable = getResources().getDrawable(R.drawable.cat_shop_generic);
            }
            headerImageView.setBackgroundDrawable(drawable);
        }

        // The choice here uses the Shop's own isFavourite flag, not the Favorites set. If the
        // cached file cannot be read, the bitmap is null and the category background stays.
        if (shop.isFavourite){
            PhotoManager photoManager = new PhotoManager();
            Bitmap bitmap = photoManager.readImageFromLocalPath(getApplicationContext(), IMAGE_PREFIX + shop.id + ".jpg");
            if (bitmap != null){
                drawable = new BitmapDrawable(bitmap);
                headerImageView.setBackgroundDrawable(drawable);
            }
        } else {
            // pictureUrl is not checked for null on this path. With no picture, the header
            // container shrinks to wrap its content instead of keeping its fixed height.
            if (shop.pictureUrl.equals("") || shop.pictureUrl.equals("n.d.")) {
                RelativeLayout activityShopDetailHeaderRR = (RelativeLayout) findViewById(R.id.activityShopDetailHeaderRR);
                activityShopDetailHeaderRR.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            } else {
                // The progress bar is shown only when a network load actually starts. The picture,
                // once in, covers it; a failed load hides it.
                imageLoader.setVisibility(View.VISIBLE);
                // Picasso loads the image asynchronously into imageTop from the media base URL
                // plus the picture path; only the error callback changes the spinner.
                Picasso.with(this).load("http://media.example/" + shop.pictureUrl).into(imageTop, new Callback() {
                    public void onSuccess() {
                    }

                    public void onError() {
                        imageLoader.setVisibility(View.GONE);
                    }
                });
            }
        }

        //--------------------------------------------------------------------------
        // AZIONI PRINCIPALI
        //--------------------------------------------------------------------------
        //CONDIVIDI
        shareLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The description joins the address (with " - city") and the phone. For example,
                // address "Via Roma 1", city "Milano" and phone "123" give "Via Roma 1 - Milano |
                // Tel: 123", and a phone alone gives "Tel: 123".
                String indirizzo = "";
                String telefono = "";

                if ( !shop.address.equals("n.d.") && !shop.address.equals("") ) {
                    indirizzo = shop.address;
                    if ( !shop.city.equals("") && !shop.city.equals("n.d.") && !shop.city.equals(" ") ) {
                        indirizzo += " - " + shop.city;
                    }
                }

                if ( !shop.phoneNumber.equals("n.d.") && !shop.phoneNumber.equals("")  ) {
                    telefono = "Tel: " + shop.phoneNumber;
                    if ( !indirizzo.equals("") ) {
                        telefono = " | " + telefono;
                    }
                }

                // Four cases follow from whether a website and a picture exist. A missing website
                // falls back to the app's home URL, and a missing picture falls back to the app
                // icon URL. The website-without-picture case calls show without first checking
                // canShow.
                if ( !shop.website.equals("n.d.") && !shop.website.equals("") ) {
                    if (!shop.pictureUrl.equals("") && !shop.pictureUrl.equals("n.d.")){
                        // canShow reports whether the dialog can display link content on this
                        // device; if not, nothing happens on tap.
                        if (ShareDialog.canShow (ShareLinkContent.class)) {

                            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                    .setContentTitle(shop.name)
                                    .setContentDescription(indirizzo + telefono)
                                    .setImageUrl(Uri.parse("http://media.example/" + shop.pictureUrl))
                                    .setContentUrl(Uri.parse(shop.website))
                                    .build();

                            shareDialog.show(linkContent);
                        }
                    } else {
                        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                .setContentTitle(shop.name)
                                .setContentDescription(indirizzo + telefono)
                                .setImageUrl(Uri.parse("http://www.site.example/icona_app.png"))
                                .setContentUrl(Uri.parse(shop.website))
                                .build();

                        shareDialog.show(linkContent);
                    }
                } else {
                    if (!shop.pictureUrl.equals("") && !shop.pictureUrl.equals("n.d.")){
                        if (ShareDialog.canShow (ShareLinkContent.class)) {

                            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                    .setContentTitle(shop.name)
                                    .setContentDescription(indirizzo + telefono)
                                    .setImageUrl(Uri.parse("http://media.example/" + shop.pictureUrl))
                                    .setContentUrl(Uri.parse("http://www.site.example"))
                                    .build();

                            shareDialog.show(linkContent);
                        }
                    } else {
                        if (ShareDialog.canShow (ShareLinkContent.class)) {

                            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                    .setContentTitle(shop.name)
                                    .setContentDescription(indirizzo + telefono)
                                    .setImageUrl(Uri.parse("http://www.site.example/icona_app.png"))
                                    .setContentUrl(Uri.parse("http://www.site.example"))
                                    .build();

                            shareDialog.show(linkContent);
                        }
                    }
                }
            }
        });

        TextView callTextView = (TextView) findViewById(R.id.activityDetailShopCall);
        TextView shareTextView = (TextView) findViewById(R.id.activityDetailShopShare);

        // The up arrow shown here is handled in onOptionsItemSelected.
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home (up) item behaves like the back key, so it returns to whatever screen is
            // below in the back stack.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The shop is stored under the key "restoration", and only when one was loaded.
        if (shop != null)
            outState.putSerializable("restoration", shop);
    }

}
