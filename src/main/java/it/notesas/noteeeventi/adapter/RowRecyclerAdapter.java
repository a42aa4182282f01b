/*
 * Binds one carousel row of RecyclerViewItems, where the row index given at construction sets the
 * cell size and the item's image URI chooses where its picture comes from. An empty or "n.d." URI
 * gives the noname_eventi drawable, and the TAGMAIN and TAGHL markers take the picture from the
 * event stored in Favorites under the item id. That picture is a saved bitmap if there is one,
 * otherwise a Picasso download shown with a progress loader. Any other URI names a drawable
 * resource. Highlight items also get a date badge, and clicks reach the listener with the holder's
 * current position.
 */
package it.notesas.noteeeventi.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import it.notesas.noteeeventi.R;
import it.notesas.noteeeventi.db.Favorites;
import it.notesas.noteeeventi.item.Event;
import it.notesas.noteeeventi.item.RecyclerViewItem;
import it.notesas.noteeeventi.utility.CoffeeTypesProperties;
import it.notesas.noteeeventi.utility.CoffeeTypesUtilities;
import it.notesas.noteeeventi.utility.CustomItemClickListener;

import java.util.Date;
import java.util.List;

public class RowRecyclerAdapter extends RecyclerView.Adapter<RowRecyclerAdapter.ViewHolder> {

    /**
     * Holds only the root layout of the most recently created holder; each onCreateViewHolder call
     * overwrites it.
     */
    private RelativeLayout itemrv = null;
    private RecyclerView row = null;
    /**
     * The carousel row this adapter fills, read in onCreateViewHolder to size every cell of the
     * row.
     */
    private int myrow = -1;
    Context mContext;

    private List<RecyclerViewItem> mItems;

    CustomItemClickListener mlistener;

    public RowRecyclerAdapter(Context context, List<RecyclerViewItem> objects, CustomItemClickListener listener, int myRow) {
        mContext = context;
        // The list is kept by reference, so the caller's changes show once a notify call is made.
        mItems = objects;
        mlistener = listener;
        myrow = myRow;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        RecyclerViewItem item = mItems.get(position);
        // A recycled holder still shows its previous item: its picture or pending download, its
        // loader and its date badge are cleared first.
        Picasso.with(mContext).cancelRequest(holder.mImageView);
        holder.mImageView.setImageDrawable(null);
        holder.progress.setVisibility(View.GONE);
        holder.dateTextView.setVisibility(View.GONE);

        // Empty or "n.d." means no picture: the noname_eventi drawable, looked up by name in this
        // package, becomes the background.
        if (item.getImageUri().equals("") || item.getImageUri().equals("n.d.")) {
            int drawableResourceId = mContext.getResources().getIdentifier("noname_eventi", "drawable", mContext.getPackageName());
            holder.mImageView.setBackground(ContextCompat.getDrawable(mContext, drawableResourceId));
        } else {

            // TAGMAIN is a marker rather than a resource name: the picture belongs to the stored
            // main event with this item id.
            if (item.getImageUri().equals(CoffeeTypesProperties.TAGMAIN)) {


                Event e = Favorites.getMainEvent(item.getItemId());

                //MAKE AN IMAGE ASKING TO THE DB

                if (Favorites.isMainEventImage(item.getItemId())) {
                    // A stored bitmap is used directly and no download starts, so the loader stays
                    // hidden.
                    holder.mImageView.setBackground(new BitmapDrawable(Favorites.getMainEventImage(item.getItemId())));
                } else {
                    //GET THE IMAGE FROM THE INTERNET
                    holder.progress.setVisibility(View.VISIBLE);
                    // Picasso loads into the image itself, not the background, and puts
                    // noname_eventi there if the download fails; both callbacks hide the loader
                    // shown just above.
                    Picasso.with(mContext).load("http://images.example/" + e.mainPictureUrl)
                            .error(R.drawable.noname_eventi)
                            .into(holder.mImageView, new Callback() {
                                @Override
                                public void onSuccess() {

                                    holder.progress.setVisibility(View.GONE);

                                }

                                @Override
                                public void onError() {
                                    holder.progress.setVisibility(View.GONE);
                                }
                            });
                }

            } else if (item.getImageUri().equals(CoffeeTypesProperties.TAGHL)) {

                // TAGHL marks a stored highlight event, which adds a date badge to the picture.
                Event e = Favorites.getHighlightsEvent(item.getItemId());

                //MAKE AN IMAGE ASKING TO THE DB
                //SHOW THE DATE OF THE EVENT TOO..
                holder.dateTextView.setVisibility(View.VISIBLE);
                Date dateEvent = CoffeeTypesUtilities.formatUTC(e.startDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                CoffeeTypesUtilities.isToday(dateEvent);
                // An event that is today or has already begun gets the today badge, one starting
                // tomorrow gets the tomorrow badge, and any later one shows its start as day,
                // short month and year, turned to capitals by setAllCaps below.
                if (CoffeeTypesUtilities.isToday(dateEvent) || new Date().after(CoffeeTypesUtilities.dateFromString(e.startDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"))) {
                    holder.dateTextView.setText(R.string.today);
                    holder.dateTextView.setBackgroundResource(R.color.today_color);
                } else {
                    if (CoffeeTypesUtilities.isTomorrow(dateEvent)) {
                        holder.dateTextView.setText(R.string.tomorrow);
                        holder.dateTextView.setBackgroundResource(R.color.tomorrow_color);
                    } else {

                        holder.dateTextView.setText(CoffeeTypesUtilities.formatUTCDate(e.startDate, "dd MMM yyyy"));
                        holder.dateTextView.setBackgroundResource(R.color.event_date_color);
                    }
                }
                holder.dateTextView.setAllCaps(true);

                // As with main events, a stored highlight bitmap is used before any download of
                // highligthsPictureUrl.
                if (Favorites.isHighlightsImage(item.getItemId())) {
                    holder.mImageView.setBackground(new BitmapDrawable(Favorites.getHighlightsImage(item.getItemId())));
                } else {
                    //GET THE IMAGE FROM THE INTERNET
                    holder.progress.setVisibility(View.VISIBLE);
                    Picasso.with(mContext).load("http://images.example/" + e.highligthsPictureUrl)
                            .error(R.drawable.noname_eventi)
                            .into(holder.mImageView, new Callback() {

                                @Override
                                public void onSuccess() {
                                    holder.progress.setVisibility(View.GONE);

                                }

                                @Override
                                public void onError() {
                                    holder.progress.setVisibility(View.GONE);
                                }
                            });
                }

            } else {
                // Any other value is taken as the name of a drawable in this package;
                // getIdentifier returns 0 when no such name exists.
                int drawableResourceId = mContext.getResources().getIdentifier(item.getImageUri(), "drawable", mContext.getPackageName());
                holder.mImageView.setBackground(ContextCompat.getDrawable(mContext, drawableResourceId));
            }

        }

        // With an empty title the text is cleared and its background is made transparent.
        if (item.getTitle().equals("")) {
            holder.mTextView.setText("");
            holder.mTextView.setBackgroundColor(mContext.getResources().getColor(R.color.trasparent));
        } else {
            holder.mTextView.setText(item.getTitle());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 to 3 each get their own type and every later position shares -1;
        // onCreateViewHolder ignores the type, so all cells inflate the same layout.
        switch (position) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
        }

        return -1;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // inflate the item Layout
        View convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item, parent, false);
        // set the view's size
        final ViewHolder mViewHolder = new ViewHolder(convertView);
        // The layout params are changed in place before the view is attached, so the parent lays
        // the cell out at these sizes.
        itemrv = (RelativeLayout) mViewHolder.rootView.findViewById(R.id.itemRV);

        // Row 0 cells take the full screen width at the first-row height, rows 1 to 3 are squares
        // of row_carousel_height, and any other row keeps the layout's own size.
        int width = CoffeeTypesUtilities.getScreenWidth(mContext);

        //the size depends on the row this adapter shows

        switch (myrow) {
            case 0:
                itemrv.getLayoutParams().width = width;
                itemrv.getLayoutParams().height = mContext.getResources().getDimensionPixelSize(R.dimen.row_carousel_height_first);
                break;
            case 1:
                itemrv.getLayoutParams().width = mContext.getResources().getDimensionPixelSize(R.dimen.row_carousel_height);
                itemrv.getLayoutParams().height = mContext.getResources().getDimensionPixelSize(R.dimen.row_carousel_height);
                break;
            case 2:
                itemrv.getLayoutParams().width = mContext.getResources().getDimensionPixelSize(R.dimen.row_carousel_height);
                itemrv.getLayoutParams().height = mContext.getResources().getDimensionPixelSize(R.dimen.row_carousel_height);
                break;
            case 3:
                itemrv.getLayoutParams().width = mContext.getResources().getDimensionPixelSize(R.dimen.row_carousel_height);
                itemrv.getLayoutParams().height = mContext.getResources().getDimensionPixelSize(R.dimen.row_carousel_height);
                break;
        }

        // One listener per holder; the position is read at click time, so a recycled holder
        // reports the item it shows now.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mlistener.onItemClick(v, mViewHolder.getPosition());
            }
        });

        return mViewHolder;
    }

    //HERE INITIALIZE ALL OUR TEXTVIEWS OR IMAGEVIEWS
    static class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView mImageView;
        public TextView mTextView;
        public TextView dateTextView;
        public LinearLayout progress;

        /**
         * Finds the views once per inflated layout; the date badge starts hidden and
         * onBindViewHolder shows it only for highlight items.
         */
        public ViewHolder(View itemView) {


            super(itemView);
            rootView = itemView;
            mImageView = (ImageView) itemView.findViewById(R.id.image);
            mTextView = ((TextView) itemView.findViewById(R.id.title));
            dateTextView = ((TextView) itemView.findViewById(R.id.dateEvent));
            progress = (LinearLayout) itemView.findViewById(R.id.imageLoader);
            dateTextView.setVisibility(View.GONE);


        }
    }
}
