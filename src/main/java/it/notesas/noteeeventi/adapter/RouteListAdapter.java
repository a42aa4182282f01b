/*
 * Fills a list of routes where each row shows the route's name, its description as plain text, its
 * start address and the bundled sentieri_avatar picture. A null list given to the constructor
 * becomes an empty one. A recycled row has every field set again on each getView call.
 * ImageLoadTask decodes a bitmap on a worker thread, caches it in bitmaps under its route and then
 * asks the list to redraw on the UI thread.
 */
package it.notesas.noteeeventi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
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

import it.notesas.noteeeventi.HomeActivity;
import it.notesas.noteeeventi.R;
import it.notesas.noteeeventi.item.Route;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RouteListAdapter extends BaseAdapter {

    private String tag = "RouteListAdapter";
    private ArrayList<Route> routeItems;
    private Map<Route, Bitmap> bitmaps;
    private HomeActivity context;
    private ExecutorService executor;
    private LayoutInflater mInflater;
    private Typeface myTypeface;
    private Typeface myTypefaceTitle;
    private Typeface myTypefaceSubTitle;

    public RouteListAdapter(ArrayList<Route> routeItems, HomeActivity context) {
        this.context = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.myTypeface = Typeface.createFromAsset(context.getAssets(),
                "Got720Bt.ttf"); // typeface
        this.myTypefaceTitle = Typeface.createFromAsset(context.getAssets(),
                "Goth725k.ttf"); // typeface
        this.myTypefaceSubTitle = Typeface.createFromAsset(context.getAssets(),
                "Got725Bd.ttf");
        // Replacing a null list with an empty one lets getCount return 0, so getItem is never
        // reached on a missing list.
        if (routeItems == null) {
            this.routeItems = new ArrayList<Route>();
        } else {
            this.routeItems = routeItems;
        }
        if (bitmaps == null) {
            bitmaps = new HashMap<Route, Bitmap>();
        }

        executor = Executors.newFixedThreadPool(4);
    }

    @Override
    public int getCount() {
        return this.routeItems.size();
    }

    @Override
    public Object getItem(int position) {
        return this.routeItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order and shift when routes are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still holds its former route's text, so every field below is written on
        // each call.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.route_list_item, parent, false);
        }
        Route item = (Route) getItem(position);

        TextView title = ((TextView) convertView.findViewById(R.id.itemRouteTitle));
        title.setText(item.name);

        TextView descTextView = ((TextView) convertView
                .findViewById(R.id.itemRouteDescriptionText));
        // Empty text, a single space, "n.d." or any text containing the no_descrizione string
        // counts as missing and shows descrizione_mancante instead.
        if (item.description == null || item.description.equals("")
                || item.description.equals("n.d.") || item.description.equals(" ") || item.description.contains(context.getResources().getString(R.string.no_descrizione))) {
            descTextView.setText(context.getString(R.string.descrizione_mancante));
        } else {
            // The HTML is parsed and then flattened with toString, so tags are dropped and
            // entities such as &amp; show as their characters.
            descTextView.setText(Html.fromHtml(item.description).toString());
        }

        TextView startAddress = ((TextView) convertView
                .findViewById(R.id.itemRouteAddress));
        Log.d("START ADDRESS", String.valueOf(item.startAddress));
        // The start address uses the same missing markers except the no_descrizione check, and it
        // keeps its HTML styling because the Spanned is set directly.
        if (item.startAddress == null || item.startAddress.equals("") ||
                item.startAddress.equals("n.d.") || item.startAddress.equals(" ")) {
            startAddress.setText(Html.fromHtml(context.getString(R.string.indirizzo_mancante)));
        } else {
            startAddress.setText(Html.fromHtml(item.startAddress));
        }


        /**
         * Image
         */
        ImageView picture = ((ImageView) convertView
                .findViewById(R.id.itemRouteImage));
        LinearLayout imageLoader = (LinearLayout) convertView.findViewById(R.id.imageLoader);

        imageLoader.setVisibility(View.VISIBLE);

        // Each row gets the same bundled avatar as background, and the loader is shown and hidden
        // within this call, so it ends hidden.
        Drawable drawable = context.getResources().getDrawable(R.drawable.sentieri_avatar);
        picture.setBackgroundDrawable(drawable);

        imageLoader.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * Produces a bitmap off the UI thread and, when one results, stores it under its route and
     * redraws the list.
     */
    private class ImageLoadTask extends AsyncTask<String, String, Bitmap> {

        private Route route;

        public ImageLoadTask(Route route) {
            this.route = route;
        }

        @Override
        protected void onPreExecute() {
            Log.i("ImageLoadTask", "Loading image...");
        }

        @Override
        protected Bitmap doInBackground(String... param) {
            // param[0] appears only in this log line; the bitmap is decoded from the bundled
            // sentieri_avatar drawable, and the catch repeats that same decode.
            Log.i("ImageLoadTask", "Attempting to load image URL: " + param[0]);

            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.sentieri_avatar);

            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();

                //try again loading the default image
                bitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.sentieri_avatar);
            }

            return bitmap;
        }

        protected void onPostExecute(Bitmap ret) {
            // A null bitmap is only logged and leaves the cache as it was.
            if (ret != null) {
                Log.i("ImageLoadTask", "Successfully loaded  image");
                bitmaps.put(route, ret);
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            } else {
                Log.e("ImageLoadTask", "Failed to load image");
            }
        }
    }
}
