/*
 * Fills a list of favourite places with rows whose layout and fields depend on each item's runtime
 * type. getView chooses a layout for Restoration, Accomodation, Shop or Geopoint items. It writes
 * the name, the description, the address or else the city, a formatted distance and a picture.
 * Where a field holds "", "n.d." or a single space, it falls back to resource strings or a
 * placeholder image. Pictures for the first three types are downloaded by ImageLoadTask on a
 * four-thread pool and stored in the bitmaps map, and the adapter is then told to redraw, so the
 * next getView for that item finds the cached bitmap. Geopoint pictures are read from local
 * storage into the same map.
 */
package it.notesas.noteeeventi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.notesas.noteeeventi.HomeActivity;
import it.notesas.noteeeventi.R;
import it.notesas.noteeeventi.item.Accomodation;
import it.notesas.noteeeventi.item.Event;
import it.notesas.noteeeventi.item.Geopoint;
import it.notesas.noteeeventi.item.Restoration;
import it.notesas.noteeeventi.item.Route;
import it.notesas.noteeeventi.item.Shop;
import it.notesas.noteeeventi.utility.PhotoManager;

import java.io.InputStream;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the list passed to the constructor by reference, so changes the caller makes to that list
 * appear once the list view asks the adapter again.
 */
public class FavouriteListAdapter extends BaseAdapter
{
    /**
     * Host activity, used for resources, font assets and runOnUiThread in ImageLoadTask.
     */
    private HomeActivity context;
    private LayoutInflater mInflater;
    /**
     * Mixed list of favourites whose elements are told apart with instanceof in getView.
     */
    private ArrayList<Object> favItems;
    /**
     * Picture cache keyed by the item object. getView and ImageLoadTask.onPostExecute both write
     * it and both run on the main thread; a HashMap is not synchronized, so any access from
     * another thread would need its own locking.
     */
    private Map<Geopoint, Bitmap> bitmaps;
    /**
     * Runs the download tasks; with four threads at most four downloads run at once and later ones
     * wait in the pool's queue.
     */
    private ExecutorService executor;

    private String tag = "FavouriteListAdapter";

    /**
     * Fonts loaded from the app's assets in the constructor.
     */
    private Typeface myTypefaceTitle;
    private Typeface myTypefaceSubTitle;
    private Typeface myTypeface;

    /**
     * A null list is replaced by an empty one, so getCount returns 0 instead of failing.
     */
    public FavouriteListAdapter(ArrayList<Object> favItems,HomeActivity context)
    {
        this.context = context;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // createFromAsset throws when the named file is missing from the assets folder, so these
        // names must match the packaged font files exactly.
        this.myTypeface = Typeface.createFromAsset(context.getAssets(), "Got720Bt.ttf");
        this.myTypefaceTitle = Typeface.createFromAsset(context.getAssets(), "Goth725k.ttf");
        this.myTypefaceSubTitle = Typeface.createFromAsset(context.getAssets(), "Got725Bd.ttf");

        if(favItems == null)
        {
            this.favItems = new ArrayList<>();
        }
        else
        {
            this.favItems = favItems;
        }
        // The field is still null in a new instance, so this branch always runs and starts an
        // empty cache.
        if(bitmaps == null)
        {
            bitmaps = new HashMap<>();
        }

        executor = Executors.newFixedThreadPool(4);
    }

    @Override
    public int getCount()
    {
        // The row count is the current size of the shared list; an empty list gives no rows.
        return this.favItems.size();
    }

    @Override
    public Object getItem(int position)
    {
        // A position outside 0 to size-1 throws IndexOutOfBoundsException from the ArrayList.
        return this.favItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the position itself, so it follows the slot rather than the item when the list
        // changes.
        return position;
    }

    /**
     * Builds one row for the item at position in a freshly inflated layout. Event and Route items
     * are not filled in.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Every branch below replaces convertView with a fresh inflation, so a recycled view never
        // keeps the previous item's content.
        if (convertView == null)
        {
            // This row survives only when the item is of none of the types tested below; for such
            // an item a recycled view passed in is returned unchanged.
            convertView = mInflater.inflate(R.layout.restoration_list_item, parent, false);
        }

        // Read once for the type test; each branch reads and casts it again.
        Object fav_item = this.favItems.get(position);

        // Geopoint is tested last, so a Restoration, Accomodation or Shop that is also a Geopoint
        // gets its own layout rather than the point-of-interest one.
        if(fav_item instanceof Restoration)
        {
            convertView = mInflater.inflate(R.layout.restoration_list_item, parent, false);
            final Restoration item = (Restoration) this.favItems.get(position);
            // A null category list is replaced on the item itself, so the join loop below runs
            // zero times and the label text becomes "".
            if(item.categories==null)
            {
                item.categories = new ArrayList<>();
            }

            TextView title = (TextView) convertView.findViewById(R.id.itemRestorationTitle);
            title.setText(item.name);
            TextView description = (TextView)convertView.findViewById(R.id.itemRestorationDescriptionText);
            String descrizione;
            // A description counts as present unless it is "", "n.d.", a single space, or contains
            // the no-description resource text. Html.fromHtml followed by toString strips markup
            // so only plain text is shown. Each of description, address, city and pictureUrl must
            // be non-null, since equals is called on it.
            if(!item.description.equals("") && !item.description.equals("n.d.") && !item.description.equals(" ")
                    && !item.description.contains(this.context.getResources().getString(R.string.no_descrizione)) )
            {
                descrizione = Html.fromHtml(item.description).toString();
                // Capped at two lines; unlike the hotel and shop rows, no ellipsis is set here.
                description.setMaxLines(2);
                description.setMinLines(1);
                description.setText(descrizione);

            }
            else
            {
                description.setText(Html.fromHtml(this.context.getResources().getString(R.string.descrizione_mancante)));
            }
            TextView address =  (TextView)convertView.findViewById(R.id.itemRestorationAddress);
            // The address takes precedence over the city; when both are placeholders the
            // missing-address resource string is shown.
            if(!item.address.equals("") && !item.address.equals("n.d.") && !item.address.equals(" "))
            {
                address.setText(Html.fromHtml(item.address));
            }
            else if(!item.city.equals("") && !item.city.equals("n.d.") && !item.city.equals(" "))
            {
                address.setText(Html.fromHtml(item.city));
            }
            else
            {
                address.setText(Html.fromHtml(this.context.getResources().getString(R.string.indirizzo_mancante)));
            }
            TextView distanceTextView = (TextView)convertView.findViewById(R.id.itemRestorationDistance);
            // The distance is treated as kilometres and is optional: null hides the label and
            // leaves the address at its layout width.
            if(item.distance!=null)
            {
                // Below 1 km the value is shown in whole metres, truncated by intValue: 0.4567
                // becomes 456.7 and then "456 m".
                if(item.distance < 1)
                {
                    Double distanceMt = item.distance*1000;
                    int dist = Integer.valueOf(distanceMt.intValue());
                    distanceTextView.setText(String.valueOf(dist)+" m");
                }
                else
                {
                    // At most two decimals, rounded toward zero, using the default locale's
                    // separator: 2.349 shows as "2.34 km" and 3.0 as "3 km".
                    DecimalFormat df = new DecimalFormat("#.##");
                    df.setRoundingMode(RoundingMode.DOWN);
                    distanceTextView.setText(df.format(item.distance)+" km");
                }
                // When a distance is shown the address gets the fixed width from this dimension;
                // the hotel, shop and point branches reuse the same restoration dimension.
                int newWidthAddress = (int) this.context.getResources().getDimension(R.dimen.restorationListItem_mainLabel_address_width);
                address.setWidth(newWidthAddress);
            }
            else
            {
                distanceTextView.setVisibility(View.GONE);
            }
            TextView categoriesTextView = (TextView)convertView.findViewById(R.id.restorationItemCategory);

            ImageView categoryIconRistorante = (ImageView) convertView.findViewById(R.id.restorationItemCategoryIconRistorante);
            ImageView categoryIconPizzeria = (ImageView) convertView.findViewById(R.id.restorationItemCategoryIconPizzeria);
            ImageView categoryIconBar = (ImageView) convertView.findViewById(R.id.restorationItemCategoryIconBar);
            ImageView categoryIconPub = (ImageView) convertView.findViewById(R.id.restorationItemCategoryIconPub);
            // All four category icons are hidden and nothing in this method shows them again.
            categoryIconRistorante.setVisibility(View.GONE);
            categoryIconPizzeria.setVisibility(View.GONE);
            categoryIconBar.setVisibility(View.GONE);
            categoryIconPub.setVisibility(View.GONE);

            String categories = "";
            // Joins labels with ", " and no trailing separator: the labels Pizza and Bar give
            // "Pizza, Bar".
            for (int i = 0; i < item.categories.size(); i++)
            {
                categories += item.categories.get(i).label;
                if (i < item.categories.size() - 1)
                {
                    categories += ", ";
                }
            }
            categoriesTextView.setText(categories);
            // The joined text is set, but the label is hidden, so the categories do not appear in
            // the row.
            categoriesTextView.setVisibility(View.GONE);

            ImageView picture = (ImageView)convertView.findViewById(R.id.itemRestorationImage);
            LinearLayout  imageLoader = (LinearLayout)convertView.findViewById(R.id.imageLoader);
            // The loading indicator and a placeholder background show first, and the indicator
            // stays until a cached bitmap is used or the picture is known to be absent.
            imageLoader.setVisibility(View.VISIBLE);
            picture.setBackground(this.context.getResources().getDrawable(R.drawable.noname_preferiti));

            // A pictureUrl of "", "n.d." or " " means no picture and goes straight to the
            // placeholder.
            if (!(item.pictureUrl.equals("") || item.pictureUrl.equals("n.d.") || item.pictureUrl.equals(" ")))
            {
                // An uncached item starts a download and the row keeps its loader. When the task
                // finishes it caches the bitmap and calls notifyDataSetChanged, which rebuilds
                // this row through the else branch.
                if(!bitmaps.containsKey(item))
                {
                    ImageLoadTask loader = new ImageLoadTask(item);
                    // pictureUrl is appended to the fixed base address as a relative path.
                    loader.executeOnExecutor(executor,"http://images.example/" + item.pictureUrl);
                }
                else
                {
                    // Each build wraps the shared cached bitmap in a new drawable; the bitmap
                    // itself is not copied here.
                    Drawable drawable = new BitmapDrawable(bitmaps.get(item));
                    picture.setImageDrawable(drawable);
                    imageLoader.setVisibility(View.GONE);
                }
            }
            else
            {
                Drawable drawable = this.context.getResources().getDrawable(R.drawable.noname_preferiti);
                picture.setImageDrawable(drawable);
                imageLoader.setVisibility(View.GONE);

            }

        }
        else if(fav_item instanceof Accomodation)
        {
            // Hotel rows repeat the restoration steps with hotel layout ids. They differ in two
            // ways: there is no check for the no-description text, and an end ellipsis is set.
            convertView = mInflater.inflate(R.layout.hotel_list_item, parent, false);
            final Accomodation item = (Accomodation) this.favItems.get(position);


            TextView title = (TextView) convertView.findViewById(R.id.itemHotelTitle);
            title.setText(item.name);
            TextView description = (TextView)convertView.findViewById(R.id.itemHotelDescriptionText);
            String descrizione;
            // Only the three placeholder values count as missing for this type.
            if(!item.description.equals("") && !item.description.equals("n.d.") && !item.description.equals(" "))
            {
                descrizione = Html.fromHtml(item.description).toString();
                description.setMaxLines(2);
                // Text beyond the two lines is cut off with an ellipsis at the end.
                description.setEllipsize(TextUtils.TruncateAt.END);


                description.setText(descrizione);

            }
            else
            {
                description.setText(Html.fromHtml(this.context.getResources().getString(R.string.descrizione_mancante)));
            }
            TextView address =  (TextView)convertView.findViewById(R.id.itemHotelAddress);
            if(!item.address.equals("") && !item.address.equals("n.d.") && !item.address.equals(" "))
            {
                address.setText(Html.fromHtml(item.address));
            }
            else if(!item.city.equals("") && !item.city.equals("n.d.") && !item.city.equals(" "))
            {
                address.setText(Html.fromHtml(item.city));
            }
            else
            {
                address.setText(Html.fromHtml(this.context.getResources().getString(R.string.indirizzo_mancante)));
            }
            TextView distanceTextView = (TextView)convertView.findViewById(R.id.itemHotelDistance);
            if(item.distance!=null)
            {

                if(item.distance < 1)
                {
                    // Same metre conversion as for restorations: 0.25 km becomes "250 m".
                    Double distanceMt = 1000*item.distance;
                    int distance = Integer.valueOf(distanceMt.intValue());
                    distanceTextView.setText(String.valueOf(distance)+" m");
                }
                else
                {
                    DecimalFormat df = new DecimalFormat("#.##");
                    df.setRoundingMode(RoundingMode.DOWN);
                    distanceTextView.setText(df.format(item.distance)+" km");
                }

                // The hotel row borrows the restoration address width.
                int newWidthAddress = (int) this.context.getResources().getDimension(R.dimen.restorationListItem_mainLabel_address_width);
                address.setWidth(newWidthAddress);
            }
            else
            {
                distanceTextView.setVisibility(View.GONE);
            }
            TextView categoriesTextView = (TextView)convertView.findViewById(R.id.itemHotelCategory);
            ImageView categoryIconAgriturismo = (ImageView) convertView.findViewById(R.id.eventItemCategoryIconAgriturismi);
            ImageView categoryIconAffittacamere = (ImageView) convertView.findViewById(R.id.hotelItemCategoryIconAffittacamere);
            ImageView categoryIconAppartamentoVacanza = (ImageView) convertView.findViewById(R.id.hotelItemCategoryIconAppartamentiVacanze);
            ImageView categoryIconBB = (ImageView) convertView.findViewById(R.id.hotelItemCategoryIconBandB);
            ImageView categoryIconCasaVacanza = (ImageView) convertView.findViewById(R.id.hotelItemCategoryIconCaseVacanza);
            ImageView categoryIconHotel = (ImageView) convertView.findViewById(R.id.hotelItemCategoryIconHotel);
            ImageView categoryIconOstelli = (ImageView) convertView.findViewById(R.id.hotelItemCategoryIconOstelli);
            ImageView categoryIconResidence = (ImageView) convertView.findViewById(R.id.hotelItemCategoryIconResidence);
            ImageView categoryIconResidenzeEpoca = (ImageView) convertView.findViewById(R.id.hotelItemCategoryIconResidenzeEpoca);

            // All nine category icons are hidden, and no category text is built for hotels; the
            // label is hidden as well.
            categoryIconAgriturismo.setVisibility(View.GONE);
            categoryIconAffittacamere.setVisibility(View.GONE);
            categoryIconAppartamentoVacanza.setVisibility(View.GONE);
            categoryIconBB.setVisibility(View.GONE);
            categoryIconCasaVacanza.setVisibility(View.GONE);
            categoryIconHotel.setVisibility(View.GONE);
            categoryIconOstelli.setVisibility(View.GONE);
            categoryIconResidence.setVisibility(View.GONE);
            categoryIconResidenzeEpoca.setVisibility(View.GONE);

            categoriesTextView.setVisibility(View.GONE);

            ImageView picture = (ImageView)convertView.findViewById(R.id.itemHotelImage);
            LinearLayout  imageLoader = (LinearLayout)convertView.findViewById(R.id.imageLoader);
            imageLoader.setVisibility(View.VISIBLE);
            picture.setBackground(this.context.getResources().getDrawable(R.drawable.noname_preferiti));

            if (!(item.pictureUrl.equals("") || item.pictureUrl.equals("n.d.") || item.pictureUrl.equals(" ")))
            {
                // The hotel item itself is the cache key and the task's target, the same as in the
                // restoration branch.
                if(!bitmaps.containsKey(item))
                {
                    ImageLoadTask loader = new ImageLoadTask(item);
                    loader.executeOnExecutor(executor,"http://images.example/" + item.pictureUrl);
                }
                else
                {
                    Drawable drawable = new BitmapDrawable(bitmaps.get(item));
                    picture.setImageDrawable(drawable);
                    imageLoader.setVisibility(View.GONE);
                }
            }
            else
            {
                Drawable drawable = this.context.getResources().getDrawable(R.drawable.noname_preferiti);
                picture.setImageDrawable(drawable);
                imageLoader.setVisibility(View.GONE);

            }
        }
        else if (fav_item instanceof Shop)
        {
            // Shop rows mirror the hotel rows, using the shop layout ids and four numbered
            // category icons.
            convertView = mInflater.inflate(R.layout.shop_list_item, parent, false);
            final Shop item = (Shop) this.favItems.get(position);


            TextView title = (TextView) convertView.findViewById(R.id.itemShopTitle);
            title.setText(item.name);
            TextView description = (TextView)convertView.findViewById(R.id.itemShopDescriptionText);
            String descrizione;
            if(!item.description.equals("") && !item.description.equals("n.d.") && !item.description.equals(" "))
            {
                descrizione = Html.fromHtml(item.description).toString();
                description.setMaxLines(2);
                // Two lines with an end ellipsis, the same as hotels.
                description.setEllipsize(TextUtils.TruncateAt.END);


                description.setText(descrizione);

            }
            else
            {
                description.setText(Html.fromHtml(this.context.getResources().getString(R.string.descrizione_mancante)));
            }
            TextView address =  (TextView)convertView.findViewById(R.id.itemShopAddress);
            if(!item.address.equals("") && !item.address.equals("n.d.") && !item.address.equals(" "))
            {
                address.setText(Html.fromHtml(item.address));
            }
            else if(!item.city.equals("") && !item.city.equals("n.d.") && !item.city.equals(" "))
            {
                address.setText(Html.fromHtml(item.city));
            }
            else
            {
                address.setText(Html.fromHtml(this.context.getResources().getString(R.string.indirizzo_mancante)));
            }
            TextView distanceTextView = (TextView)convertView.findViewById(R.id.itemShopDistance);
            if(item.distance!=null)
            {

                // Same thresholds as the other branches: values under 1 become metres, and
                // anything else becomes truncated kilometres.
                if(item.distance < 1)
                {
                    Double distanceMt = 1000*item.distance;
                    int distance = Integer.valueOf(distanceMt.intValue());
                    distanceTextView.setText(String.valueOf(distance)+" m");
                }
                else
                {
                    DecimalFormat df = new DecimalFormat("#.##");
                    df.setRoundingMode(RoundingMode.DOWN);
                    distanceTextView.setText(df.format(item.distance)+" km");
                }

                int newWidthAddress = (int) this.context.getResources().getDimension(R.dimen.restorationListItem_mainLabel_address_width);
                address.setWidth(newWidthAddress);
            }
            else
            {
                distanceTextView.setVisibility(View.GONE);
            }
            TextView categoriesTextView = (TextView)convertView.findViewById(R.id.itemShopCategory);
            ImageView CategoryIcon1 = (ImageView) convertView.findViewById(R.id.itemShopCategory1);
            ImageView CategoryIcon2 = (ImageView) convertView.findViewById(R.id.itemShopCategory2);
            ImageView CategoryIcon3 = (ImageView) convertView.findViewById(R.id.itemShopCategory3);
            ImageView CategoryIcon4 = (ImageView) convertView.findViewById(R.id.itemShopCategory4);
            // The four numbered icons and the category label are all hidden; no category text is
            // built for shops.
            CategoryIcon1.setVisibility(View.GONE);
            CategoryIcon2.setVisibility(View.GONE);
            CategoryIcon3.setVisibility(View.GONE);
            CategoryIcon4.setVisibility(View.GONE);

            categoriesTextView.setVisibility(View.GONE);

            ImageView picture = (ImageView)convertView.findViewById(R.id.itemShopImage);
            LinearLayout  imageLoader = (LinearLayout)convertView.findViewById(R.id.imageLoader);
            imageLoader.setVisibility(View.VISIBLE);
            picture.setBackground(this.context.getResources().getDrawable(R.drawable.noname_preferiti));

            if (!(item.pictureUrl.equals("") || item.pictureUrl.equals("n.d.") || item.pictureUrl.equals(" ")))
            {
                if(!bitmaps.containsKey(item))
                {
                    // A download is started only when the item has no cache entry yet.
                    ImageLoadTask loader = new ImageLoadTask(item);
                    loader.executeOnExecutor(executor,"http://images.example/" + item.pictureUrl);
                }
                else
                {
                    Drawable drawable = new BitmapDrawable(bitmaps.get(item));
                    picture.setImageDrawable(drawable);
                    imageLoader.setVisibility(View.GONE);
                }
            }
            else
            {
                Drawable drawable = this.context.getResources().getDrawable(R.drawable.noname_preferiti);
                picture.setImageDrawable(drawable);
                imageLoader.setVisibility(View.GONE);

            }
        }
        else if (fav_item instanceof Event)
        {
            // Events are not filled in; the row is an empty restoration row.
            convertView = mInflater.inflate(R.layout.restoration_list_item, parent, false);
        }
        else  if (fav_item instanceof Route)
        {
            // Routes are not filled in; the row is an empty restoration row.
            convertView = mInflater.inflate(R.layout.restoration_list_item, parent, false);
        }
        else if(fav_item instanceof Geopoint)
        {
            // Points of interest use their own layout and differ from the other branches. The
            // description has no line limit and there are no category views. A single space is not
            // treated as a missing picture, and the picture comes from a local file rather than a
            // download.
            convertView = mInflater.inflate(R.layout.poi_list_item, parent, false);
            final Geopoint item = (Geopoint) this.favItems.get(position);


            TextView title = (TextView) convertView.findViewById(R.id.itemPoiTitle);
            title.setText(item.name);

            TextView description = (TextView)convertView.findViewById(R.id.itemPoiDescriptionText);
            if(!item.description.equals("") && !item.description.equals("n.d.") && !item.description.equals(" "))
            {
                // No line cap or ellipsis is set, so the layout alone limits the description's
                // height.
                description.setText(Html.fromHtml(item.description).toString());

            }
            else
            {
                description.setText(Html.fromHtml(this.context.getResources().getString(R.string.descrizione_mancante)));

            }

            TextView address =  (TextView)convertView.findViewById(R.id.itemPoiAddress);
            if(!item.address.equals("") && !item.address.equals("n.d.") && !item.address.equals(" "))
            {
                address.setText(Html.fromHtml(item.address));
            }
            else if(!item.city.equals("") && !item.city.equals("n.d.") && !item.city.equals(" "))
            {
                address.setText(Html.fromHtml(item.city));
            }
            else
            {
                address.setText(Html.fromHtml(this.context.getResources().getString(R.string.indirizzo_mancante)));
            }

            TextView distanceTextView = (TextView)convertView.findViewById(R.id.itemPoiDistance);
            if(item.distance!=null)
            {
                if(item.distance < 1)
                {
                    Double distanceMt = 1000*item.distance;
                    int distance = Integer.valueOf(distanceMt.intValue());
                    distanceTextView.setText(String.valueOf(distance)+" m");
                }
                else
                {
                    DecimalFormat df = new DecimalFormat("#.##");
                    df.setRoundingMode(RoundingMode.DOWN);
                    distanceTextView.setText(df.format(item.distance)+" km");
                }

                // Same restoration dimension as in the other branches.
                int newWidthAddress = (int) this.context.getResources().getDimension(R.dimen.restorationListItem_mainLabel_address_width);
                address.setWidth(newWidthAddress);
            }
            else
            {
                distanceTextView.setVisibility(View.GONE);
            }

            ImageView picture = (ImageView)convertView.findViewById(R.id.itemPoiImage);
            LinearLayout  imageLoader = (LinearLayout)convertView.findViewById(R.id.imageLoader);
            imageLoader.setVisibility(View.VISIBLE);
            picture.setBackground(this.context.getResources().getDrawable(R.drawable.noname_preferiti));

            // Only "" and "n.d." count as missing here; any other value, including " ", leads to a
            // local file lookup.
            if (!(item.pictureUrl.equals("") || item.pictureUrl.equals("n.d.")))
            {
                if(!bitmaps.containsKey(item))
                {
                    // Points of interest read their picture from local storage
                    PhotoManager photoManager = new PhotoManager();
                    // The file name comes from the id, not from pictureUrl: id 42 reads
                    // "geopoint_42.jpg".
                    Bitmap bitmap = photoManager.readImageFromLocalPath(context,"geopoint_"+item.id +".jpg");
                    // On a null read nothing is cached, so the next build of this row tries the
                    // file again, and the placeholder background and the loader remain.
                    if(bitmap!=null)
                    {
                        Drawable drawable = new BitmapDrawable(bitmap);
                        picture.setImageDrawable(drawable);
                        // The file is read on the main thread during getView. Caching it lets
                        // later builds take the else branch, which hides the loader; this first
                        // pass leaves the loader visible.
                        bitmaps.put(item,bitmap);
                    }
                }
                else
                {
                    Drawable drawable = new BitmapDrawable(bitmaps.get(item));
                    picture.setImageDrawable(drawable);
                    imageLoader.setVisibility(View.GONE);
                }
            }
            else
            {
                Drawable drawable = this.context.getResources().getDrawable(R.drawable.noname_preferiti);
                picture.setImageDrawable(drawable);
                imageLoader.setVisibility(View.GONE);

            }
        }
        // Each handled type returns a freshly inflated row; an unhandled type returns whatever
        // view was chosen at the top.
        return convertView;
    }

    /**
     * Downloads one picture in the background and records it under the item that asked for it. The
     * result is tied to the item rather than to a row view, so a row recycled in the meantime is
     * never written to directly; the redraw picks up the bitmap from the cache.
     */
    private class ImageLoadTask extends AsyncTask<String, String, Bitmap>
    {
        /**
         * Key under which the downloaded bitmap is cached.
         */
        private Geopoint geopoint;

        public ImageLoadTask(Geopoint geopoint)
        {
            this.geopoint = geopoint;
        }
        @Override
        protected Bitmap doInBackground(String... param)
        {
            // param[0] is the full address built in getView; no other argument is read.
            Log.i("ImageLoadTask", "Attempting to load image URL: " + param[0]);
            String urldisplay = param[0];
            Bitmap bitmap = null;
            try
            {
                // decodeStream returns null when the received bytes cannot be decoded as an image;
                // that null passes on to onPostExecute.
                InputStream in = new java.net.URL(urldisplay).openStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();

            }
            catch (Exception e)
            {
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
                // Any failure, such as no network or a malformed address, yields the placeholder
                // bitmap instead. The item is then cached with the placeholder, and because cache
                // entries are never removed in this class, this adapter does not download it
                // again.
                bitmap =  BitmapFactory.decodeResource(FavouriteListAdapter.this.context.getResources(), R.drawable.noname_preferiti);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap ret)
        {
            // Runs on the main thread after doInBackground; a null result is not cached, so the
            // next getView for the item starts another download.
            if(ret!=null)
            {
                Log.i("ImageLoadTask", "Successfully loaded "+  " image");
                // This write happens on the main thread, the same thread as every read in getView.
                FavouriteListAdapter.this.bitmaps.put(geopoint, ret);
                // notifyDataSetChanged makes the list call getView again for the visible rows,
                // which now find the bitmap. runOnUiThread runs the action at once because
                // onPostExecute is already on the main thread.
                FavouriteListAdapter.this.context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });

            }
        }
    }
}
