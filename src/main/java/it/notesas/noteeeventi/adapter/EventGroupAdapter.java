/*
 * Feeds a sectioned list built from (number, EventCategory) pairs. Positions recorded in
 * sectionHeader render as separator rows, and all other positions render as item rows showing a
 * programme count and first event. Rows between the first and second header get a title picked
 * from the pair's number and a fixed drawable. Rows after the second header show a picture
 * downloaded on a four-thread executor and cached per category in bitmaps. When a download ends,
 * the bitmap is cached and notifyDataSetChanged makes the list bind again, so the next getView
 * shows the cached image. Callers must add rows in display order, and every add refreshes the
 * list.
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
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.notesas.noteeeventi.HomeActivity;
import it.notesas.noteeeventi.R;
import it.notesas.noteeeventi.item.EventCategory;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventGroupAdapter extends BaseAdapter {

	/**
	 * Created lazily by setCategoryImage and filled only by ImageLoadTask with non-null bitmaps;
	 * until a category has an entry, every bind of its row starts another download.
	 */
	private Map<EventCategory, Bitmap> bitmaps;

	private ArrayList<Pair<Integer, EventCategory>> eventGroupItems = new ArrayList<>();
	/**
	 * Indices into eventGroupItems of the separator rows, ascending because they are recorded as
	 * rows are appended.
	 */
	private ArrayList<Integer> sectionHeader = new ArrayList<Integer>();

	private Typeface myTypeface;
	private Typeface myTypefaceTitle;
	private Typeface myTypefaceSubTitle;

	private HomeActivity context;
	private LayoutInflater mInflater;
	private ExecutorService executor;

	public EventGroupAdapter(HomeActivity context) {
		this.context = context;

		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		myTypeface = Typeface.createFromAsset(context.getAssets(),
				"Got720Bt.ttf");
		myTypefaceTitle = Typeface.createFromAsset(context.getAssets(),
				"Goth725k.ttf");
		myTypefaceSubTitle = Typeface.createFromAsset(context.getAssets(),
				"Got725Bd.ttf");

		this.executor = Executors.newFixedThreadPool(4);

	}

	/**
	 * Needs at least two headers, or get(1) throws IndexOutOfBoundsException. It returns 0
	 * strictly between the first and second header, 1 at or after the second header, and -1
	 * otherwise. Example with headers at 0 and 5: position 3 gives 0, positions 5 and 7 give 1,
	 * position 0 gives -1.
	 */
	public int getItemSectionPosition(int position) {

		if (position > sectionHeader.get(0) && position < sectionHeader.get(1)) // in
																				// categories
			return 0;
		else if (position >= sectionHeader.get(1))
			return 1; 
		else
			return -1; 

	}

	/**
	 * Appends a plain row at the end; no header position is recorded, so the row renders as an
	 * item.
	 */
	public void addItemSection(final Pair<Integer, EventCategory> item) {

		eventGroupItems.add(item);
		
		notifyDataSetChanged();

	}

	public void addItem(final Pair<Integer, EventCategory> item) {

		eventGroupItems.add(item);
		notifyDataSetChanged();

	}

	/**
	 * The new row's index is size minus 1, which is why headers must be added exactly where they
	 * appear in the list.
	 */
	public void addSectionHeaderItem(final Pair<Integer, EventCategory> item) {
		eventGroupItems.add(item);
		sectionHeader.add(eventGroupItems.size() - 1);
		notifyDataSetChanged();
	}

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;

	@Override
	public int getViewTypeCount() {
		// Two view types let ListView recycle separator and item rows separately, so a convertView
		// passed to getView always matches its row type.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// A linear scan of the header positions.
		return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
	}

	@Override
	public int getCount() {
		return eventGroupItems.size();
	}

	@Override
	public Object getItem(int position) {
		return eventGroupItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Fills an item row's image, and for first-section rows also its title; which case applies
	 * depends on the category title and getItemSectionPosition.
	 */
	public void setCategoryImage(Pair<Integer, EventCategory> item,
			int position, View convertView) {
		ImageView eventImageView;
		eventImageView = (ImageView) convertView
				.findViewById(R.id.eventItemImage);

		// The "all events" row is recognised by a title equal to the upper-cased resource string;
		// it gets the default drawable and keeps its own title.
		if (item.second.title.equals(context.getResources().getString(
				R.string.title_all_events).toUpperCase())) {
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.noname_eventi);
			eventImageView.setImageDrawable(drawable);
		} else {
			// First-section rows choose a title by item.first; every case uses the same drawable,
			// and a number without a case, such as 5, falls to the "varie" title.
			if (getItemSectionPosition(position) == 0) {
				Drawable drawable;
				String title;
				switch (item.first) {
				case 1:
					drawable = context.getResources().getDrawable(
							R.drawable.noname_eventi);
					title = context.getString(R.string.title_category_cinema);
					break;
				case 2:
					drawable = context.getResources().getDrawable(
							R.drawable.noname_eventi);
					title = context.getString(R.string.title_category_teatro);
					break;
				case 3:
					drawable = context.getResources().getDrawable(
							R.drawable.noname_eventi);
					title = context.getString(R.string.title_category_musica);
					break;
				case 4:
					drawable = context.getResources().getDrawable(
							R.drawable.noname_eventi);
					title = context.getString(R.string.title_category_mostre);
					break;
				case 7:
					drawable = context.getResources().getDrawable(
							R.drawable.noname_eventi);
					title = context
							.getString(R.string.title_category_escursioni_visite);
					break;
				case 8:
					drawable = context.getResources().getDrawable(
							R.drawable.noname_eventi);
					title = context.getString(R.string.title_category_sport);
					break;
				case 9:
					drawable = context.getResources().getDrawable(
							R.drawable.noname_eventi);
					title = context
							.getString(R.string.title_category_fiere_mercati);
					break;
				case 10:
					drawable = context.getResources().getDrawable(
							R.drawable.noname_eventi);
					title = context
							.getString(R.string.title_category_tradizioni);
					break;
				case 11:
					drawable = context.getResources().getDrawable(
							R.drawable.noname_eventi);
					title = context
							.getString(R.string.title_category_feste_sagre);
					break;
				case 12:
					drawable = context.getResources().getDrawable(
							R.drawable.noname_eventi);
					title = context
							.getString(R.string.title_category_conferenze_convegni);
					break;
				case 13:
					drawable = context.getResources().getDrawable(
							R.drawable.noname_eventi);
					title = context.getString(R.string.title_category_corsi);
					break;
				case 14:
					drawable = context.getResources().getDrawable(
							R.drawable.noname_eventi);
					title = context
							.getString(R.string.title_category_incontri_culturali);
					break;
				case 16:
					drawable = context.getResources().getDrawable(
							R.drawable.noname_eventi);
					title = context.getString(R.string.title_category_varie);
					break;
				case 17:
					drawable = context.getResources().getDrawable(
							R.drawable.noname_eventi);
					title = context
							.getString(R.string.title_category_pari_opportunita);
					break;

				default:
					drawable = context.getResources().getDrawable(
							R.drawable.noname_eventi);
					title = context.getString(R.string.title_category_varie);
					break;

				}

				TextView eventTitle = (TextView) convertView
						.findViewById(R.id.eventItemTitle);

				// This title is the only one these rows get, because getView skips the title for
				// section 0.
				eventTitle.setText(title);

				eventImageView.setImageDrawable(drawable);
			} else {

				// The placeholder background stays behind the image view until a bitmap is set.
				eventImageView.setBackground(context.getResources()
						.getDrawable(R.drawable.noname_eventi));
				eventImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

				String pictureUrl = item.second.pictureUrl;

				LinearLayout imageLoader = (LinearLayout) convertView
						.findViewById(R.id.imageLoader);

				if (bitmaps == null) {
					bitmaps = new HashMap<EventCategory, Bitmap>();
				}

				// An empty pictureUrl or "n.d." means there is no picture, so the placeholder is
				// shown and no download starts.
				if (!pictureUrl.equals("") && !pictureUrl.equals("n.d.")) {
					imageLoader.setVisibility(View.VISIBLE);

					// On a cache miss the loading indicator stays visible; it is hidden only by a
					// later bind that finds the bitmap cached.
					if (!bitmaps.containsKey(item.second)) {

						eventImageView.setBackground(context.getResources()
								.getDrawable(R.drawable.noname_eventi));

						try {
							ImageLoadTask loader = new ImageLoadTask(item.second);
							// The address is the fixed base followed by pictureUrl.
							loader.executeOnExecutor(executor,
									"http://images.example/" + pictureUrl);
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {

						if (bitmaps.get(item.second) != null) {

							Drawable drawable = new BitmapDrawable(
									bitmaps.get(item.second));

							eventImageView.setImageDrawable(drawable);
							imageLoader.setVisibility(View.GONE);

						} else {
							Drawable drawable = context.getResources()
									.getDrawable(R.drawable.noname_eventi);

							eventImageView.setImageDrawable(drawable);
							imageLoader.setVisibility(View.GONE);
						}
					}

				} else {

					Drawable drawable = context.getResources().getDrawable(
							R.drawable.noname_eventi);

					eventImageView.setImageDrawable(drawable);

				}
			}
		}

	}

	/**
	 * A new row is inflated by its view type, with its title TextView stored as the tag. A
	 * recycled row reads the title back from that tag.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		TextView title = null;

		Pair<Integer, EventCategory> item = eventGroupItems.get(position);

		int rowType = getItemViewType(position);
		if (convertView == null) {

			switch (rowType) {
			case TYPE_ITEM:
				convertView = mInflater.inflate(
						R.layout.event_groups_item, parent, false);
				title = (TextView) convertView.findViewById(R.id.eventItemTitle);

				TextView eventNumberView = (TextView) convertView
						.findViewById(R.id.eventItemNumber);

				TextView firstEventView = (TextView) convertView
						.findViewById(R.id.eventItemFirstEvent);

				convertView.setClickable(false);
				break;
			case TYPE_SEPARATOR:
				convertView = mInflater.inflate(R.layout.event_group_section,
						parent, false);
				title = (TextView) convertView.findViewById(R.id.eventItemTitle);
				convertView.setClickable(true);
				break;

			}

			// Keeping the title view in the tag spares recycled rows a findViewById for it.
			convertView.setTag(title);

		} else {

			title = (TextView) convertView.getTag();

			if (rowType == TYPE_ITEM) {

				prepareItem(item, convertView);

				setCategoryImage(item, position, convertView);

			}
		}

		// Runs for both new and recycled item rows.
		if (rowType == TYPE_ITEM) {

			prepareItem(item, convertView);
			setCategoryImage(item, position, convertView);
		}

		// Headers, rows before the first section and second-section rows take the category title;
		// first-section rows keep the title set in setCategoryImage.
		if (getItemSectionPosition(position) != 0) {
			title.setText(item.second.title);

		}

		return convertView;
	}

	/**
	 * Three cases by programNumber. With 1 it writes "1 " and the singular label; with 3 it writes
	 * "3 " and the plural label. With 0 it writes the plural label, then " 0", and the no-event
	 * text. A negative value clears both views.
	 */
	public void prepareItem(Pair<Integer, EventCategory> item, View convertView) {

		TextView eventNumber = (TextView) convertView
				.findViewById(R.id.eventItemNumber);

		TextView firstEventDate = (TextView) convertView
				.findViewById(R.id.eventItemFirstEvent);

		if (item.second.programNumber > 0) {

			if (item.second.programNumber == 1) {
				eventNumber.setText(item.second.programNumber
						+ " "
						+ context
								.getString(R.string.label_event_in_program_single));

			} else {
				eventNumber.setText(item.second.programNumber
						+ " "
						+ context.getString(R.string.label_event_in_program));
			}

			// Html.fromHtml renders the strong tags, so the first event name shows in bold.
			firstEventDate.setText(Html.fromHtml(context
					.getString(R.string.label_first_event_in_program)
					+ " <strong>"
					+ item.second.firstEventName + "</strong>"));
		}

		else if (item.second.programNumber == 0) {
			eventNumber
					.setText((context.getString(R.string.label_event_in_program))
							+ " " + item.second.programNumber);

			firstEventDate.setText(context.getString(R.string.label_no_event));
		} else {
			eventNumber.setText("");
			firstEventDate.setText("");
		}
	}

	/**
	 * Downloads the bitmap for one category and caches it under that category.
	 */
	private class ImageLoadTask extends AsyncTask<String, String, Bitmap> {

		private EventCategory category;

		public ImageLoadTask(EventCategory category) {

			this.category = category;

		}

		@Override
		protected void onPreExecute() {
			Log.i("ImageLoadTask", "Loading image...");
		}

		@Override
		protected Bitmap doInBackground(String... param) {
			Log.i("ImageLoadTask", "Attempting to load image URL: " + param[0]);
			String urldisplay = param[0];
			Bitmap bitmap = null;
			try {
				// On any exception the bundled placeholder bitmap is returned instead, so a failed
				// download is cached as the placeholder and is not retried.
				InputStream in = new URL(urldisplay).openStream();

				// decodeStream returns null for data it cannot decode, and a null result is not
				// cached.
				bitmap = BitmapFactory.decodeStream(in);
				in.close();

			} catch (Exception e) {

				Log.e("Error", String.valueOf(e.getMessage()));

				e.printStackTrace();
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.noname_eventi);
			}
			return bitmap;
		}

		protected void onPostExecute(Bitmap ret) {
			if (ret != null) {

				Log.i("ImageLoadTask", "Successfully loaded  image");

				// onPostExecute already runs on the UI thread, so the map update and the notify
				// that follows both happen on the main thread.
				bitmaps.put(category, ret);

				context.runOnUiThread(new Runnable() {
					public void run() {
						notifyDataSetChanged();
					}
				});

			} else {
				// Nothing is cached here, so the next bind of this row tries the download again.
				Log.e("ImageLoadTask", "Failed to load  image");
			}
		}
	}

}
