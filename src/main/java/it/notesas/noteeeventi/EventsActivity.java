package it.notesas.noteeeventi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import it.notesas.noteeeventi.adapter.EventListAdapter;
import it.notesas.noteeeventi.item.Event;
import it.notesas.noteeeventi.utility.CoffeeTypesProperties;
import it.notesas.noteeeventi.utility.ServerConnections;

import java.util.ArrayList;

/**
 * Lista degli eventi di una categoria, caricata pagina per pagina. The extra "id" is the event
 * category (-1 for all events, which come in one unpaged answer) and "Title" the action bar title;
 * an empty title falls back to the category's own title.
 */
public class EventsActivity extends TrackingActivity {

	private int categoryId;
	/**
	 * Last page asked for; getevent_by_category pages start at 1.
	 */
	private int page = 0;

	private ListView eventListView;
	private TextView emptyText;
	private LinearLayout loading;
	private View footerLayout;
	private EventListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_events);

		Intent intent = getIntent();
		categoryId = intent.getIntExtra("id", -1);
		String title = intent.getStringExtra("Title");
		// the carousel tiles pass an empty title
		if (title == null || title.equals("")) {
			title = getCategoryTitle(categoryId);
		}
		setTitle(title);

		eventListView = (ListView) findViewById(R.id.eventListView);
		emptyText = (TextView) findViewById(android.R.id.empty);
		loading = (LinearLayout) findViewById(R.id.loading);
		// The empty text is joined to the list only once the first answer is in, so it does not
		// show under the loading view.
		emptyText.setVisibility(View.GONE);

		// footer "caricamento altri eventi", hidden by the adapter when a page is not full
		View footer = getLayoutInflater().inflate(R.layout.footer_listview, null);
		footerLayout = footer.findViewById(R.id.footer_layout);
		eventListView.addFooterView(footer, null, false);

		adapter = new EventListAdapter(this, R.layout.event_list_item);
		// must be set before the first addAll, which calls hideFooter
		adapter.setEventsActivity(this);
		eventListView.setAdapter(adapter);

		eventListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer is not selectable, so every click is on an event row.
				Event event = adapter.getItem(position);
				Intent intent = new Intent(EventsActivity.this, EventDetailsActivity.class);
				intent.putExtra("event", event);
				startActivity(intent);
			}
		});

		eventListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The footer is the last row: once it is on screen and the adapter says there is
				// more, the next page is asked for. loadingMore is cleared until the answer comes,
				// so a page is asked for only once.
				if (firstVisibleItem + visibleItemCount >= totalItemCount && adapter.getLoadingMore()) {
					adapter.setLoadingMore(false);
					new GetEventsPageTask(page + 1).execute();
				}
			}
		});

		new GetEventsPageTask(1).execute();

		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// the favourite icon of a row may have changed in the details screen
		adapter.notifyDataSetChanged();
	}

	/**
	 * Called by EventListAdapter when the last page has been added.
	 */
	public void hideFooter(boolean hide) {
		footerLayout.setVisibility(hide ? View.GONE : View.VISIBLE);
	}

	/**
	 * Title of the screen when the caller gives none: the category name for the carousel's
	 * categories, "Eventi" for the others.
	 */
	private String getCategoryTitle(int id) {
		switch (id) {
			case -1:
				return getString(R.string.title_all_events);
			case CoffeeTypesProperties.EVT_CINEMA:
				return getString(R.string.title_category_cinema);
			case CoffeeTypesProperties.EVT_SPORT:
				return getString(R.string.title_category_sport);
			case CoffeeTypesProperties.EVT_TEATRO:
				return getString(R.string.title_category_teatro);
			case CoffeeTypesProperties.EVT_MUSICA:
				return getString(R.string.title_category_musica);
			case CoffeeTypesProperties.EVT_MOSTRE:
				return getString(R.string.title_category_mostre);
			default:
				return getString(R.string.title_events);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Up behaves like Back
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}


	/**** AsyncTask ****/

	private class GetEventsPageTask extends AsyncTask<String, String, ArrayList<Event>> {

		private int pageToLoad;

		public GetEventsPageTask(int pageToLoad) {
			this.pageToLoad = pageToLoad;
		}

		@Override
		protected ArrayList<Event> doInBackground(String... params) {
			// null when the server does not answer
			return ServerConnections.getJSON_AllEvents(categoryId, pageToLoad);
		}

		@Override
		protected void onPostExecute(ArrayList<Event> events) {
			loading.setVisibility(View.GONE);
			eventListView.setEmptyView(emptyText);

			if (events == null) {
				// nothing more is asked for; the dialog closes the screen when it shows nothing
				adapter.setLoadingMore(false);
				hideFooter(true);
				AlertDialog alertDialog = new AlertDialog.Builder(EventsActivity.this).create();
				alertDialog.setTitle(getString(R.string.connection_error_title));
				alertDialog.setMessage(getString(R.string.connection_error_body));
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (adapter.isEmpty()) {
							finish();
						}
					}
				});
				alertDialog.show();
				return;
			}

			page = pageToLoad;
			// addAll sets loadingMore, and hides the footer on a page shorter than a full one
			adapter.addAll(events);
			if (categoryId < 0) {
				// all events come in one answer with no pages
				adapter.setLoadingMore(false);
				hideFooter(true);
			}
		}
	}
}
