/*
 * Shows shops in a filterable list where each row has the name, description, address or city,
 * distance, category icons, picture and favorite mark. A shop with a picture URL is downloaded
 * once on a four-thread pool by ImageLoadTask, and the bitmap is cached in bitmaps under that
 * shop. The list is then redrawn, so getView finds the cached bitmap. The filter replaces
 * shopItems with one of three lists: the full shopItemsOriginal, a category subset, or a text
 * match. shopItemsQueryCopy keeps the category subset so that text queries run within it.
 * setCategory must come before the empty-query filter that should apply it.
 */
package it.notesas.noteeeventi.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.notesas.noteeeventi.R;
import it.notesas.noteeeventi.db.Favorites;
import it.notesas.noteeeventi.item.Category;
import it.notesas.noteeeventi.item.Shop;
import it.notesas.noteeeventi.utility.CoffeeTypesProperties;

import java.io.InputStream;
import java.math.RoundingMode;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * List adapter for shops. An empty filter query keeps the shops in the chosen category (all of
 * them when none is chosen). A non-empty query then searches text within that category subset.
 */
public class ShopListAdapter extends BaseAdapter {

    /**
     * The rows on screen; each published filter result replaces this list.
     */
    private ArrayList<Shop> shopItems;
    /**
     * The unfiltered list from the constructor, read by both empty-query branches of the filter.
     */
    private ArrayList<Shop> shopItemsOriginal;
    /**
     * The base for text searches: the full list, or the subset left by the last empty query with a
     * category set.
     */
    private ArrayList<Shop> shopItemsQueryCopy;
    /**
     * Pictures keyed by shop, written in ImageLoadTask.onPostExecute on the UI thread and read by
     * getView.
     */
    private Map<Shop, Bitmap> bitmaps;
    private Activity context;
    private ExecutorService executor;
    private LayoutInflater mInflater;
    private Typeface myTypeface;
    private Typeface myTypefaceTitle;
    private Typeface myTypefaceSubTitle;
    private int inputCat = -1;

    public ShopListAdapter(ArrayList<Shop> shopItems, Activity context) {
        this.context = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        myTypeface = Typeface.createFromAsset(context.getAssets(),
                "Got720Bt.ttf"); // typeface
        myTypefaceTitle = Typeface.createFromAsset(context.getAssets(),
                "Goth725k.ttf"); // typeface
        myTypefaceSubTitle = Typeface.createFromAsset(context.getAssets(),
                "Got725Bd.ttf");
        if (shopItems == null) {
            this.shopItems = new ArrayList<Shop>();
        } else {
            this.shopItems = shopItems;
        }

        // Both fields point at the caller's list itself, not a copy, and hold null when no list
        // was given.
        this.shopItemsOriginal = shopItems;
        this.shopItemsQueryCopy = shopItems;
        if (bitmaps == null) {
            bitmaps = new HashMap<Shop, Bitmap>();
        }

        // Four worker threads, so up to four pictures download at once and the rest wait in the
        // pool's queue.
        executor = Executors.newFixedThreadPool(4);
    }

    @Override
    public int getCount() {

        // shopItems becomes null when a published result has no values set, and that case counts
        // as zero rows.
        return shopItems == null ? 0 : this.shopItems.size();
    }

    @Override
    public Object getItem(int position) {
        return this.shopItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.shop_list_item, parent, false);
        }
        final Shop item = shopItems.get(position);

        TextView title = ((TextView) convertView.findViewById(R.id.itemShopTitle));
        title.setText(item.name);

        TextView description = ((TextView) convertView.findViewById(R.id.itemShopDescriptionText));
        // Empty text, a single space, "n.d." or text containing no_descrizione counts as missing
        // and shows descrizione_mancante.
        if (item.description.equals("") || item.description.equals("n.d.") || item.description.equals(" ") || item.description.contains(context.getResources().getString(R.string.no_descrizione))) {
            description.setText(Html.fromHtml(context.getResources().getString(R.string.descrizione_mancante)));
        } else {
            description.setText(Html.fromHtml(item.description).toString());
        }

        TextView address = ((TextView) convertView.findViewById(R.id.itemShopAddress));
        // A missing address falls back to the city, and when the city is missing too,
        // indirizzo_mancante is shown; the missing markers are the same as for the description.
        if (item.address.equals("") || item.address.equals("n.d.") || item.address.equals(" ")) {
            if (item.city.equals("") || item.city.equals("n.d.") || item.city.equals(" ")) {
                address.setText(Html.fromHtml(context.getResources().getString(R.string.indirizzo_mancante)));
            } else {
                address.setText(Html.fromHtml(item.city));
            }
        } else {
            address.setText(Html.fromHtml(item.address));
        }

        //distanza
        TextView distance = ((TextView) convertView.findViewById(R.id.itemShopDistance));
        if (item.distance != null) {
            distance.setVisibility(View.VISIBLE);
            // Under one kilometre the value is shown in metres and truncated: 0.4567 becomes 456.7
            // and then "456 m".
            if (item.distance < 1) {
                Double distanceMt = item.distance * 1000;
                int dist = Integer.valueOf(distanceMt.intValue());
                distance.setText(String.valueOf(dist) + " m");

            } else {
                // From one kilometre up, at most two decimals are kept and the rest is cut, not
                // rounded: 2.349 shows as "2.34 km" and 3.0 as "3 km".
                DecimalFormat df = new DecimalFormat("#.##");
                df.setRoundingMode(RoundingMode.DOWN);
                distance.setText(df.format(item.distance) + " km");
            }

            // When a distance is shown, the address is narrowed to a fixed width to leave room
            // beside it.
            int newWidthAddress = (int) context.getResources().getDimension(R.dimen.restorationListItem_mainLabel_address_width);

            address.setWidth(newWidthAddress);

        } else {
            distance.setVisibility(View.GONE);
        }

        //CATEGORIE

        final TextView categoriesTextView = ((TextView) convertView.findViewById(R.id.itemShopCategory));

        LinearLayout categoryIconLayout = (LinearLayout) convertView.findViewById(R.id.itemShopCategoryL);

        // The icon for category c is child c+1 of the layout, because child 0 is not an icon slot.
        // The layout needs at least size+1 children. An unknown id keeps the slot's existing
        // background. Every slot is hidden first, so a recycled row keeps no icon of its last shop.
        for (int c = 1; c < categoryIconLayout.getChildCount(); c++) {
            categoryIconLayout.getChildAt(c).setVisibility(View.GONE);
        }
        for (int c = 0; c < item.categories.size(); c++) {

            ImageView iconLayout = (ImageView) categoryIconLayout.getChildAt(c + 1);

            switch (item.categories.get(c).id) {

                case CoffeeTypesProperties.CLOTES_SHP:
                    iconLayout.setBackground(context.getResources().getDrawable(R.drawable.cat_shop_clothing));
                    break;
                case CoffeeTypesProperties.FOOD_SHP:
                    iconLayout.setBackground(context.getResources().getDrawable(R.drawable.cat_shop_alim));
                    break;
                case CoffeeTypesProperties.ELECTRO_IT_SHP:
                    iconLayout.setBackground(context.getResources().getDrawable(R.drawable.cat_shop_elettr));
                    break;
                case CoffeeTypesProperties.MUSIC_SHP:
                    iconLayout.setBackground(context.getResources().getDrawable(R.drawable.cat_shop_music));
                    break;

                default:
                    break;
            }

            iconLayout.setVisibility(View.VISIBLE);

        }

        // Group names are joined with ", ", so groups named A and B give "A, B"; a null list gives
        // an empty string.
        String groups = "";
        if (item.gruppi != null) {
            for (int i = 0; i < item.gruppi.size(); i++) {
                groups = groups + item.gruppi.get(i).name;
                if (i < item.gruppi.size() - 1) {
                    groups += ", ";
                }
            }
        }

        categoriesTextView.setText(groups);
        // The joined names are set, but the view itself stays hidden.
        categoriesTextView.setVisibility(View.GONE);
        final ImageView picture = ((ImageView) convertView.findViewById(R.id.itemShopImage));

        LinearLayout imageLoader = (LinearLayout) convertView.findViewById(R.id.imageLoader);
        imageLoader.setVisibility(View.VISIBLE);

        // With no picture URL, the first category picks the icon and unknown ids get
        // cat_shop_generic; with no categories, the picture and the visible loader are left as
        // they were.
        if (item.picture.equals("") || item.picture.equals("n.d.")) {
            Drawable drawable;

            if (item.categories.size() > 0) {
                int first_cat_id = item.categories.get(0).id;

                switch (first_cat_id) {
                    case CoffeeTypesProperties.CLOTES_SHP:
                        drawable = context.getResources().getDrawable(R.drawable.cat_shop_clothing);
                        break;
                    case CoffeeTypesProperties.FOOD_SHP:
                        drawable = context.getResources().getDrawable(R.drawable.cat_shop_alim);
                        break;
                    case CoffeeTypesProperties.ELECTRO_IT_SHP:
                        drawable = context.getResources().getDrawable(R.drawable.cat_shop_elettr);
                        break;
                    case CoffeeTypesProperties.MUSIC_SHP:
                        drawable = context.getResources().getDrawable(R.drawable.cat_shop_music);
                        break;
                    default:
                        drawable = context.getResources().getDrawable(R.drawable.cat_shop_generic);
                        break;
                }
                picture.setBackgroundDrawable(drawable);
                imageLoader.setVisibility(View.GONE);
            }

        } else {

            // An uncached shop shows white and starts a download, and the loader stays up until
            // the redraw after the download finds the bitmap cached.
            if (!bitmaps.containsKey(item)) {
                picture.setBackgroundColor(Color.WHITE);
                ImageLoadTask loader = new ImageLoadTask(item);
                loader.executeOnExecutor(executor, "http://images.example/" + item.pictureUrl);
            } else {
                Drawable drawable = new BitmapDrawable(bitmaps.get(item));
                picture.setBackgroundDrawable(drawable);
                imageLoader.setVisibility(View.GONE);
            }
        }

        ImageView favIcon = (ImageView) convertView.findViewById(R.id.itemShopPreferitoIcon);

        // INVISIBLE rather than GONE keeps the icon's space, so the rows line up whether or not a
        // shop is a favorite.
        if (Favorites.isFavoriteShop(item.id)) {
            favIcon.setVisibility(View.VISIBLE);
        } else {
            favIcon.setVisibility(View.INVISIBLE);
        }


        return convertView;
    }

    /**
     * The category is applied on the next empty-query filter. The default -1 keeps every shop.
     */
    public void setCategory(int category) {
        inputCat = category;
    }

    /**
     * Builds a new Filter on each call: performFiltering runs on a worker thread, and
     * publishResults swaps shopItems and redraws on the UI thread.
     */
    public Filter getFilter() {

        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                shopItems = (ArrayList<Shop>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                final ArrayList<Shop> resultFiltered = new ArrayList<Shop>();
                FilterResults result = new FilterResults();
                // Matching ignores case: the query is lowered here, and each shop field is lowered
                // before the substring test.
                String condition = constraint.toString().toLowerCase();

                // With no category chosen (-1) an empty query keeps the whole list, the very list the
                // fragment's task fills, so an empty query that comes before the shops hides none.
                if (condition.length() == 0 && inputCat == -1) {
                    shopItemsQueryCopy = shopItemsOriginal;
                    result.values = shopItemsOriginal;
                    result.count = shopItemsOriginal.size();
                } else if (condition.length() == 0) {

                    // Runs on the filter's background thread, so the shown shopItems is left to
                    // publishResults. The subset is saved in shopItemsQueryCopy so that later text
                    // searches narrow within the category.
                    ArrayList<Shop> shops = shopItemsOriginal;
                    //Cicla anche su categorie dell'ogg e controlla qualli con la categoria inserita
                    for (Shop shp : shops) {
                        for (Category category : shp.categories) {
                            if (category.id == inputCat) {
                                resultFiltered.add(shp);
                            }
                        }

                        // The result is set again after each shop, so it holds the whole subset
                        // once the loop ends; an empty original list leaves it unset.
                        shopItemsQueryCopy = resultFiltered;
                        result.count = resultFiltered.size();
                        result.values = resultFiltered;
                    }
                } else {

                    // The query is searched in name, address, city and description, so "bar" keeps
                    // a shop named "Sushi Bar" or one whose description mentions a bar.
                    ArrayList<Shop> shops = shopItemsQueryCopy;
                    for (Shop shop : shops) {
                        if (shop.name.toLowerCase().contains(condition) || shop.address.toLowerCase().contains(condition) || shop.city.toLowerCase().contains(condition) || shop.description.toLowerCase().contains(condition)) {
                            resultFiltered.add(shop);
                        }

                    }

                    result.count = resultFiltered.size();
                    result.values = resultFiltered;
                }

                return result;
            }
        };
        return filter;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    private class ImageLoadTask extends AsyncTask<String, String, Bitmap> {

        private Shop shop;

        public ImageLoadTask(Shop shop) {
            this.shop = shop;
        }

        @Override
        protected void onPreExecute() {
            Log.i("ImageLoadTask", "Loading image...");
        }

        @Override
        protected Bitmap doInBackground(String... param) {
            // The URL is the images host followed by the shop's pictureUrl, as built in getView.
            Log.i("ImageLoadTask", "Attempting to load image URL: " + param[0]);

            String urldisplay = param[0];
            Bitmap bitmap = null;
            try {
                // On any failure to open, read or close the stream, the bundled detail_generica
                // picture is decoded instead and then cached like a real one, so that shop is not
                // fetched again.
                InputStream in = new URL(urldisplay).openStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();

                //try again loading the default image
                bitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.detail_generica);
            }

            return bitmap;
        }

        protected void onPostExecute(Bitmap ret) {
            // A null bitmap, such as a stream that does not decode, is only logged, so the shop
            // stays uncached and the next getView for it starts another download.
            if (ret != null) {
                Log.i("ImageLoadTask", "Successfully loaded  image");
                bitmaps.put(shop, ret);
                context.runOnUiThread(new Runnable() {
                    @Override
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
