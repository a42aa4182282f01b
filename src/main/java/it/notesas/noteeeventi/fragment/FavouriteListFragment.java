/*
 * Shows the saved restaurants, accommodations, geopoints and shops in one list. Each onResume
 * makes a fresh list and adapter and starts GetFavouritesTask, which reads the four kinds from
 * Favorites off the main thread, then merges and sorts them. Back on the main thread, the task
 * puts them in the list and hides the loading view; when nothing was found, it shows a dialog
 * whose OK goes back. A tap passes the item, marked as favourite, to the activity handler for its
 * type.
 */
package it.notesas.noteeeventi.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import it.notesas.noteeeventi.HomeActivity;
import it.notesas.noteeeventi.R;
import it.notesas.noteeeventi.adapter.FavouriteListAdapter;
import it.notesas.noteeeventi.db.Favorites;
import it.notesas.noteeeventi.item.Accomodation;
import it.notesas.noteeeventi.item.Geopoint;
import it.notesas.noteeeventi.item.Restoration;
import it.notesas.noteeeventi.item.Shop;
import it.notesas.noteeeventi.utility.GeopointCreationDateComparator;
import it.notesas.noteeeventi.utility.ServerConnections;

import java.util.ArrayList;
import java.util.Collections;

public class FavouriteListFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";
    private ListView favouriteList;
    private FavouriteListAdapter adapter;
    private ArrayList<Object> items;
    private ServerConnections sc;
    private HomeActivity context;
    private LinearLayout loading;

    public static FavouriteListFragment newInstance(int sectionNumber) {
        FavouriteListFragment fragment = new FavouriteListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only inflates and finds views. The list is filled in onResume, so it is reloaded each time
     * the screen comes back.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_favourite_list, container, false);

        favouriteList = (ListView) rootView.findViewById(R.id.favouriteListView);
        loading = (LinearLayout) rootView.findViewById(R.id.loading);
        context = (HomeActivity) getActivity();
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onResume() {
        //Riempio l'array
        items = new ArrayList<>();
        // The adapter holds this list; the background task fills it in onPostExecute, on the main
        // thread.
        adapter = new FavouriteListAdapter(items, context);
        favouriteList.setAdapter(adapter);

        // The task is started after the adapter is set, because onPostExecute fills the list that
        // this adapter holds.
        GetFavouritesTask gft = new GetFavouritesTask();
        gft.execute();

        // Set again on every resume, replacing the previous listener.
        favouriteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object obj = adapter.getItem(position);

                // Restoration, Accomodation and Shop are tested first. Any other item is cast to
                // Geopoint, so an item of another type would throw ClassCastException.
                if (obj instanceof Restoration) {
                    Restoration res = (Restoration) adapter.getItem(position);
                    // Every item here comes from the favourites store, so the flag is set before
                    // the item is handed on.
                    res.isFavourite = true;
                    context.onRestaurantItemClicked(res);
                } else if (obj instanceof Accomodation) {
                    Accomodation ac = (Accomodation) adapter.getItem(position);
                    ac.isFavourite = true;
                    context.onHotelItemClicked(ac);
                } else if (obj instanceof Shop) {
                    Shop sh = (Shop) adapter.getItem(position);
                    sh.isFavourite = true;
                    context.onShopsItemClicked(sh);
                }
                else {
                    Geopoint geo = (Geopoint) adapter.getItem(position);
                    geo.isFavourite = true;
                    context.onGeopointItemClicked(geo);
                }
            }
        });

        // Fragment throws SuperNotCalledException when super.onResume is skipped.
        super.onResume();
    }

    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (!context.isNavigationDrawerOpened()) {
        }
        super.onCreateOptionsMenu(menu,inflater);
    }


    /**
     * Every item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        return true;
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        ((HomeActivity) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));
    }

    /**
     * The builder is made when the task is created in onResume, on the main thread, and is used in
     * onPostExecute.
     */
    private class GetFavouritesTask extends AsyncTask<Void, Void, String> {
        AlertDialog alertDialog = null;
        AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
        /**
         * Read off the main thread; onPostExecute puts them in the adapter's list in place of what
         * it holds, so a task of an earlier resume adds no second copy.
         */
        ArrayList<Object> found = new ArrayList<>();

        @Override
        protected String doInBackground(Void... params) {

            ArrayList<Restoration> restorations = Favorites.getAllRestorations();
            ArrayList<Accomodation> accomodations = Favorites.getAllAccomodations();
            ArrayList<Geopoint> geopoints = Favorites.getAllGeopoints();
            ArrayList<Shop> shops = Favorites.getAllShops();

            // Added kind by kind: restorations first, then accommodations, geopoints and shops.
            found.addAll(restorations);
            found.addAll(accomodations);
            found.addAll(geopoints);
            found.addAll(shops);
            // The merged list is sorted as one, so the comparator decides the order across all
            // four kinds rather than keeping them grouped.
            Collections.sort(found, new GeopointCreationDateComparator());

            return "ok";
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, the only place where the adapter's list and views are
            // touched.
            items.clear();
            items.addAll(found);
            adapter.notifyDataSetChanged();
            // The loading view is hidden only once the results are in the list.
            loading.setVisibility(LinearLayout.GONE);

            // With no favourites, OK on the dialog leaves the screen through the activity's back
            // handling.
            if (items.isEmpty()) {
                Log.d("Vuoto", "Sono vuoto");
                build.setTitle(R.string.title_favourites);
                build.setMessage(R.string.no_fav_items);

                build.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        context.onBackPressed();
                    }
                });

                build.show();
            }
        }
    }
}
