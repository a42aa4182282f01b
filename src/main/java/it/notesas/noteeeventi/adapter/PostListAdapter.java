/*
 * Shows posts as list rows with title, author name, a dd/MM/yyyy date and the first image. Images
 * are fetched by DownloadImageUrl tasks on a four-thread pool and stored in a map keyed by Post.
 * When a fetch finishes, notifyDataSetChanged rebinds the rows, and getView then takes the cached
 * branch, setting that post's bitmap on its own row. The task also writes to the imageView and
 * imageLoader fields, which hold the views from whichever row getView bound last.
 */
package it.notesas.noteeeventi.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.notesas.noteeeventi.R;
import it.notesas.noteeeventi.item.Post;
import it.notesas.noteeeventi.utility.CoffeeTypesUtilities;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PostListAdapter extends BaseAdapter {

	private Activity context;
	private ArrayList<Post> postItems;
	private LayoutInflater mInflater;
	private ImageView imageView;
	private ProgressBar imageLoader;
	// Used to save bitmaps
	private Map<Post, Bitmap> bitmaps;
	private ExecutorService executor;
	public PostListAdapter(ArrayList<Post> postsItem, Activity context) {

		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		postItems = postsItem;
		// bitmaps is always null at this point, so the map is always created here.
		if (bitmaps == null) {
			bitmaps = new HashMap<Post, Bitmap>();
		}
		// executeOnExecutor with this pool lets up to four downloads run at once, with further
		// tasks queued.
		executor = Executors.newFixedThreadPool(4);
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, though getItem and getView would still fail if called.
		return postItems == null ? 0 : postItems.size();
	}

	@Override
	public Object getItem(int position) {
		return postItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated on every call and convertView is not reused, so no image or
		// spinner state carries over between posts.
		View view = mInflater.inflate(R.layout.post_list_item, parent, false);
		Post item = postItems.get(position);

		imageLoader = (ProgressBar) view.findViewById(R.id.postProgressBar);

		if (item != null) {
			imageLoader.setVisibility(View.VISIBLE);
			imageView = (ImageView) view.findViewById(R.id.postImage);
			{

				// imagesUrl must be non-null; only its first URL is used, and an empty list just
				// hides the spinner.
				if (!item.imagesUrl.isEmpty()) {
					// A download starts whenever the post is not yet cached, so if the row is
					// bound again before a fetch completes, another task for the same URL is
					// queued.
					if (!bitmaps.containsKey(item)) {
						String firsturl =  item.imagesUrl.get(0);
		
						DownloadImageUrl d = new DownloadImageUrl(item);

						d.executeOnExecutor(executor, new String[] { firsturl });

					} else {
						Drawable drawable = new BitmapDrawable(
								bitmaps.get(item));

						imageView.setImageDrawable(drawable);
						imageLoader.setVisibility(View.GONE);

					}

				} else
					imageLoader.setVisibility(View.GONE);
			}

			TextView title = (TextView) view.findViewById(R.id.postTitle);			
			title.setText(item.title.toString());

			TextView authorName = (TextView) view.findViewById(R.id.authorName);
			authorName.setText(item.author.name.toString());

			TextView date = (TextView) view.findViewById(R.id.date);
			
			date.setText(CoffeeTypesUtilities.DateToString(item.date,"dd/MM/yyyy"));

		}

		return view;
	}

	public class DownloadImageUrl extends AsyncTask<String, Void, Bitmap> {

		Post post;

		public DownloadImageUrl(Post p) {
			super();
			this.post = p;
		}

		/**
		 * Any exception returns the bundled noname_eventi bitmap, so a failed connection still
		 * caches a placeholder; decodeStream can still return null for undecodable data, which
		 * onPostExecute only logs.
		 */
		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap bitmap;
			try {
				InputStream in = new URL(urldisplay).openStream();

				BitmapFactory.Options bfOptions = new BitmapFactory.Options();

				bfOptions.inDither = false;
				bfOptions.inPurgeable = true;
				bfOptions.inInputShareable = true;

				bitmap = BitmapFactory.decodeStream(in, null, bfOptions);
				in.close();
			} catch (Exception e) {
				Log.e("Error", String.valueOf(e.getMessage()));
				e.printStackTrace();
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.noname_eventi);

			}
			return bitmap;
		}

		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				imageView.setImageBitmap(result);
				imageView.setVisibility(View.VISIBLE);
				imageLoader.setVisibility(View.GONE);
				// The bitmap is cached before the refresh, so the rebind triggered by
				// notifyDataSetChanged finds it.
				bitmaps.put(post, result);
				context.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						PostListAdapter.this.notifyDataSetChanged();

					}
				});
				Log.d("image", "on post execute");
			} else {
				Log.e("ImageLoadTask", "Failed to load  image");
			}

		}

	}
}
