/*
 * Background task that refreshes the stored main and highlight events from the server, then has
 * the carousel fragment reload them. The constructor calls hideLoading(false) on the fragment, so
 * the task must be built on the UI thread. doInBackground replaces each stored list only when the
 * server returns a non-empty list and always returns true. onPostExecute calls hideLoading(true),
 * refills both sections and notifies the adapter.
 */
package it.notesas.noteeeventi.utility;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;

import it.notesas.noteeeventi.adapter.MainRecyclerAdapter;
import it.notesas.noteeeventi.db.Favorites;
import it.notesas.noteeeventi.fragment.CarouselFragment;
import it.notesas.noteeeventi.item.Event;

import java.util.ArrayList;
import java.util.Date;

public class GetEventsTask extends AsyncTask<Void, Void, Boolean> {
	
	private RecyclerView.Adapter<MainRecyclerAdapter.ViewHolder> adapter;
	private int typeEvents;
	private CarouselFragment fragment;
	
	public GetEventsTask(RecyclerView.Adapter<MainRecyclerAdapter.ViewHolder> adapter, CarouselFragment f){
		this.adapter = adapter;
		this.fragment = f;
		f.hideLoading(false);
	}

	@Override
	public Boolean doInBackground(Void... v) {
		// The time is stamped before the requests, so a failed download still counts as fresh for
		// tooOldEvents.
		CoffeeTypesProperties.LAST_EVENT_DOWNLOAD = new Date();
		ArrayList<Event> mainevents = ServerConnections.getJSON_MainEvents();
		if ((mainevents != null) && (!mainevents.isEmpty())) {
            // Old rows and images are removed only after a non-empty answer, so a failed or empty
            // reply keeps the previous events.
            Favorites.removeAllMainEvents();
            Favorites.removeAllMainEventsImage();
			for (Event el : mainevents) {
				Favorites.addMainEvent(el);
			}
		}
		
		ArrayList<Event> highlightsEvents = ServerConnections.getJSON_HighLights();
		if ((highlightsEvents != null) && (!highlightsEvents.isEmpty())) {
            Favorites.removeAllHighlightsEvents();
            Favorites.removeAllHighlightsImage();
			for (Event el : highlightsEvents) {
				Favorites.addHighlightsEvent(el);
			}
		}
		
		return true;
	}
	
	@Override
    protected void onPostExecute(Boolean result) {
		fragment.hideLoading(true);
		fragment.fillMainEvents();
		fragment.fillHighlights();
		adapter.notifyDataSetChanged();
	}
}
