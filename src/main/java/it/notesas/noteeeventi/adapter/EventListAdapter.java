/*
 * Turns a list of events into rows of a scrolling list, reusing each inflated row through a holder
 * of its child views kept as the row's tag. For each position, getView resets the recycled row and
 * then fills in the title, a right margin sized from the category count, a picture (a local file
 * for favorites, otherwise a Picasso load), a description with a fallback text, a date line or a
 * postponed or cancelled label, and the favorite marker. addAll also drives paging: a batch
 * smaller than the page size ends loading and calls the activity to hide its footer. Because of
 * that call, setEventsActivity must be called before a short batch can arrive.
 */
package it.notesas.noteeeventi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.notesas.noteeeventi.EventsActivity;
import it.notesas.noteeeventi.R;
import it.notesas.noteeeventi.db.Favorites;
import it.notesas.noteeeventi.item.Event;
import it.notesas.noteeeventi.utility.CoffeeTypesUtilities;
import it.notesas.noteeeventi.utility.PhotoManager;

import java.util.Collection;
import java.util.Date;

public class EventListAdapter extends ArrayAdapter<Event> {
	
	/**
	 * addAll compares each incoming batch against this size; for example, a batch of 5 events ends
	 * paging, and a batch of 8 keeps it going.
	 */
	private final int PAGE_SIZE = 8;
	private LayoutInflater mInflater;
	
	private Typeface myTypeface;
	private Typeface myTypefaceTitle;
	private Typeface myTypefaceSubTitle;
	
	/**
	 * Only addAll uses this, to hide the footer. It stays null until setEventsActivity is called,
	 * and a short batch before then throws a NullPointerException.
	 */
	private EventsActivity eventsActivity;
	
	/**
	 * This is true after a full page and false after a short one. getLoadingMore reads it, and
	 * setLoadingMore can overwrite it.
	 */
	private boolean loadingMore;

	public EventListAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		myTypeface = Typeface.createFromAsset(context.getAssets(), "Got720Bt.ttf");
		myTypefaceTitle = Typeface.createFromAsset(context.getAssets(), "Goth725k.ttf");
		myTypefaceSubTitle = Typeface.createFromAsset(context.getAssets(), "Got725Bd.ttf");
	}

	/**
	 * A row is inflated only when no recycled view is offered. Every widget below is therefore
	 * reset for each call, so nothing shown for a previous event survives on a reused row.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up once per inflated row and cached in the tag, so later calls
		// skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.event_list_item, parent, false);
			holder.title = (TextView) convertView.findViewById(R.id.eventItemTitle);
			holder.categoriesTextView = (TextView) convertView.findViewById(R.id.eventItemCategory);
			holder.categoryIconBallo = (ImageView) convertView.findViewById(R.id.eventItemCategoryIconBallo);
			holder.categoryIconCinema = (ImageView) convertView.findViewById(R.id.eventItemCategoryIconCinema);
			holder.categoryIconConvegni = (ImageView) convertView.findViewById(R.id.eventItemCategoryIconConvegni);
			holder.categoryIconCorsi = (ImageView) convertView.findViewById(R.id.eventItemCategoryIconCorsi);
			holder.categoryIconEscursioni = (ImageView) convertView.findViewById(R.id.eventItemCategoryIconEscursioni);
			holder.categoryIconFesteSagre = (ImageView) convertView.findViewById(R.id.eventItemCategoryIconFesteSagre);
			holder.categoryIconTradizioni = (ImageView) convertView.findViewById(R.id.eventItemCategoryIconTradizioni);
			holder.categoryIconFiereMercati = (ImageView) convertView.findViewById(R.id.eventItemCategoryIconFiereMercati);
			holder.categoryIconIncontriCulturali = (ImageView) convertView.findViewById(R.id.eventItemCategoryIconIncontriCulturali);
			holder.categoryIconMusica = (ImageView) convertView.findViewById(R.id.eventItemCategoryIconMusica);
			holder.categoryIconPariOpportunita = (ImageView) convertView.findViewById(R.id.eventItemCategoryIconPariOpportunita);
			holder.categoryIconSport = (ImageView) convertView.findViewById(R.id.eventItemCategoryIconSport);
			holder.categoryIconTeatro = (ImageView) convertView.findViewById(R.id.eventItemCategoryIconTeatro);
			holder.categoryIconVarie = (ImageView) convertView.findViewById(R.id.eventItemCategoryIconVarie);
			holder.eventItemCategoryIconAll = (ImageView) convertView.findViewById(R.id.eventItemCategoryIconAll);
			holder.picture = (ImageView) convertView.findViewById(R.id.eventItemImage);
			holder.description = (TextView) convertView.findViewById(R.id.eventItemDescriptionText);
			holder.eventItemDateText = (TextView) convertView.findViewById(R.id.eventItemDateText);
			holder.favIcon = (ImageView) convertView.findViewById(R.id.eventItemPreferitoIcon);
			holder.rl = (RelativeLayout) convertView.findViewById(R.id.eventListItemRL);
			holder.imageLoader = (LinearLayout) convertView.findViewById(R.id.imageLoader);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		Event event = this.getItem(position);
		// An event not yet seen gets the highlight colour and a seen one a transparent background.
		// When seen is null, the background is left as the recycled row had it.
		if(event.seen != null){
			if(event.seen==false){
				holder.rl.setBackgroundColor(getContext().getResources().getColor(R.color.new_event));
			}else{
				holder.rl.setBackgroundColor(Color.TRANSPARENT);
			}
		}
		
		holder.title.setText(event.name);
		// Every category icon starts hidden, so a recycled row shows none of its previous event's
		// icons.
		holder.categoryIconBallo.setVisibility(View.GONE);
		holder.categoryIconCinema.setVisibility(View.GONE);
		holder.categoryIconConvegni.setVisibility(View.GONE);
		holder.categoryIconCorsi.setVisibility(View.GONE);
		holder.categoryIconEscursioni.setVisibility(View.GONE);
		holder.categoryIconFesteSagre.setVisibility(View.GONE);
		holder.categoryIconTradizioni.setVisibility(View.GONE);
		holder.categoryIconFiereMercati.setVisibility(View.GONE);
		holder.categoryIconIncontriCulturali.setVisibility(View.GONE);
		holder.categoryIconMusica.setVisibility(View.GONE);
		holder.categoryIconPariOpportunita.setVisibility(View.GONE);
		holder.categoryIconSport.setVisibility(View.GONE);
		holder.categoryIconTeatro.setVisibility(View.GONE);
		holder.categoryIconVarie.setVisibility(View.GONE);
		holder.eventItemCategoryIconAll.setVisibility(View.GONE);
		String allCategories = "";
		
		// il margine destro del titolo lascia spazio alle icone delle categorie
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.title.getLayoutParams();
		int titleBottomMargin = (int)getContext().getResources().getDimension(R.dimen.eventListItem_mainLabel_title_marginBottom);
		int categoryIconWidth = (int)getContext().getResources().getDimension(R.dimen.eventListItem_mainLabel_categoryIcon_width);
		int categoryIconLeftMargin = (int)getContext().getResources().getDimension(R.dimen.eventListItem_mainLabel_categoryIcon_marginLeft);
		// The title's right margin reserves one icon slot per category. For example, with an icon
		// width of 20 px, a left margin of 4 px and 3 categories, the margin is (20 + 4) * 3 = 72
		// px; with no categories it is 0.
		int titleRightMargin = (categoryIconWidth + categoryIconLeftMargin) * event.categories.size();
		
		params.setMargins(0, 0, titleRightMargin, titleBottomMargin);
		holder.title.setLayoutParams(params);
		
		holder.categoriesTextView.setText(allCategories);
		holder.categoriesTextView.setVisibility(View.GONE);
		
		// immagine principale
		holder.imageLoader.setVisibility(View.VISIBLE);
		// The placeholder background and the visible loader stay until an image is set or loaded;
		// a failed load hides the loader only.
		holder.picture.setBackground(getContext().getResources().getDrawable(R.drawable.detail_eventi));
		// Favorite events load their picture from a local file named after the id, e.g. id 42
		// reads "event_42.jpg", in place of the picture or load of the row's previous event. If it
		// can't be read, the loader stays visible.
		if(Favorites.isFavoriteEvent(event.id)){
			// Cancelling stops a Picasso load started while this recycled view showed a
			// non-favorite event, so it cannot land over the local picture. Clearing the drawable
			// then removes the old image.
			Picasso.with(getContext()).cancelRequest(holder.picture);
			holder.picture.setImageDrawable(null);
			PhotoManager pm = new PhotoManager();
			Bitmap pic = pm.readImageFromLocalPath(getContext(), "event_"+event.id+".jpg");
			if(pic!=null){
				Drawable d = new BitmapDrawable(pic);
				holder.picture.setImageDrawable(d);
				holder.imageLoader.setVisibility(View.GONE);
			}
		}else{
			// An empty string, "n.d." or a single space counts as no picture, and the bundled
			// drawable is shown. It still goes through Picasso, so any earlier request on this
			// view is replaced rather than left to finish later.
			if(event.pictureUrl.equals("") || event.pictureUrl.equals("n.d.")|| event.pictureUrl.equals(" ")){
				// The anonymous callback reaches the row's loader through this final copy of the
				// holder.
				final ViewHolder holderFInal = holder;
				Picasso.with(getContext())
					.load(R.drawable.noname_eventi)
					.into(holder.picture, new com.squareup.picasso.Callback() {
	
					@Override
					public void onSuccess() {
						holderFInal.imageLoader.setVisibility(View.GONE);
					}
	
					// On error the loader goes and the placeholder background shows.
					@Override
					public void onError() {
						holderFInal.imageLoader.setVisibility(View.GONE);
					}
				});
			}else{
				final ViewHolder holderFInal = holder;
				Picasso.with(getContext())
					.load("http://media.example/" + event.pictureUrl)
					.into(holder.picture, new com.squareup.picasso.Callback() {
	
					@Override
					public void onSuccess() {
						holderFInal.imageLoader.setVisibility(View.GONE);
					}
	
					@Override
					public void onError() {
						holderFInal.imageLoader.setVisibility(View.GONE);
					}
				});
			}
		}
		
		// sezione description
		if(event.description.equals("") || event.description.equals("n.d.")|| event.description.equals(" ") || event.description.contains(getContext().getResources().getString(R.string.no_descrizione))){
				// The fallback text keeps its HTML formatting. A real description goes through
				// Html.fromHtml and toString, so only its plain text remains and any styling is
				// dropped.
				holder.description.setText(Html.fromHtml(getContext().getResources().getString(R.string.descrizione_mancante)));
			}
			else
				holder.description.setText(Html.fromHtml(event.description).toString());
		
		// inserimento data con formattazione italiana
		StringBuffer sb = new StringBuffer();
		// A value of 1 marks a postponed event and 2 a cancelled one; both replace the dates with
		// red text, and any other value shows the dates in the date colour.
		if(event.deferred==1){
			sb.append("Rimandato");
			holder.eventItemDateText.setTextColor(Color.RED);
		}else if(event.deferred==2){
			sb.append("ANNULLATO");
			holder.eventItemDateText.setTextColor(Color.RED);
		}else{
			holder.eventItemDateText.setTextColor(getContext().getResources().getColor(R.color.event_date_color));
		
			// An empty start or end, or "n.d.", becomes an empty string. Any other value is
			// reformatted from its UTC form into the day/month/year pattern that dateFromString
			// parses below.
			String startDate = (!event.startDate.equals("") && !event.startDate.equals("n.d.")) ? CoffeeTypesUtilities.formatUTCDate(event.startDate, "dd/MM/yyyy") : "";
			String endDate = (!event.endDate.equals("") && !event.endDate.equals("n.d.")) ? CoffeeTypesUtilities.formatUTCDate(event.endDate, "dd/MM/yyyy") : "";
			
			Date today = new Date();
			
			// Once the current time is past the parsed start, the row shows the in-progress label
			// and no dates at all.
			if(today.after(CoffeeTypesUtilities.dateFromString(startDate, "dd/MM/yyyy"))){
				sb.append(getContext().getResources().getString(R.string.event_in_progress));
			} else {
				// Equal strings, including two empty ones, take the single-date form. Otherwise
				// the row reads from-start-to-end using the label resources.
				if(startDate.equals(endDate)){
					sb.append(getContext().getString(R.string.label_the));
					sb.append(" ");
					sb.append(startDate);
				}else{
					sb.append(getContext().getString(R.string.label_from));
					sb.append(" ");
					sb.append(startDate);
					sb.append(" ");
					sb.append(getContext().getString(R.string.label_to));
					sb.append(" ");
					sb.append(endDate);
				}
			}
		}
		holder.eventItemDateText.setText(sb.toString());
		
		// INVISIBLE, unlike GONE, keeps the icon's space in the layout, so rows with and without
		// the marker line up the same way.
		if(Favorites.isFavoriteEvent(event.id)){
			holder.favIcon.setVisibility(View.VISIBLE);
		}else{
			holder.favIcon.setVisibility(View.INVISIBLE);
		}
			
		return convertView;
	}
	
	/**
	 * This must be called before addAll can receive a batch smaller than PAGE_SIZE.
	 */
	public void setEventsActivity(EventsActivity activity){
		this.eventsActivity = activity;
	}

	/**
	 * Each inflated row has one holder, stored with setTag, that caches that row's child views. It
	 * is static, so it holds no reference to the adapter.
	 */
	private static class ViewHolder {
		TextView title;
		TextView categoriesTextView;
		ImageView categoryIconBallo;
		ImageView categoryIconCinema;
		ImageView categoryIconConvegni;
		ImageView categoryIconCorsi;
		ImageView categoryIconEscursioni;
		ImageView categoryIconFesteSagre;
		ImageView categoryIconTradizioni;
		ImageView categoryIconFiereMercati;
		ImageView categoryIconIncontriCulturali;
		ImageView categoryIconMusica;
		ImageView categoryIconPariOpportunita;
		ImageView categoryIconSport;
		ImageView categoryIconTeatro;
		ImageView categoryIconVarie;
		ImageView eventItemCategoryIconAll;
		ImageView picture;
		TextView description;
		TextView eventItemDateText;
		ImageView favIcon;
		RelativeLayout rl;
		LinearLayout imageLoader;
	}

	// una pagina incompleta indica che non ci sono altri eventi da caricare
	@Override
	public void addAll(Collection<? extends Event> collection) {
		// The items are added first, so they are in the list before the footer is hidden.
		super.addAll(collection);
		// A last batch of exactly 8 still sets loadingMore to true; only the next, shorter batch
		// (an empty one included) ends paging.
		if(collection.size()<PAGE_SIZE){
			loadingMore = false;
			eventsActivity.hideFooter(true);
		}
		else{
			loadingMore = true;
		}
	}

	/**
	 * This overwrites the value addAll last set. Because the Boolean is unboxed, a null argument
	 * throws a NullPointerException.
	 */
	public void setLoadingMore(Boolean loadingStatus) {
		loadingMore = loadingStatus;
	}
	
	public boolean getLoadingMore(){
		return loadingMore;
	}
}
