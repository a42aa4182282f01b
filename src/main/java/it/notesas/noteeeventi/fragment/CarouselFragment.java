/*
 * Builds the home screen's carousel: a vertical RecyclerView whose rows are lists of items, held
 * in listOfListOfItems. Online, onCreateView adds the category and place rows, wraps a
 * MainRecyclerAdapter in a sectioned adapter with three headers and prepares a GetEventsTask.
 * Offline, it shows an alert and returns an error layout. onResume either reruns that task when
 * CoffeeTypesUtilities reports the events as too old, or rebuilds every row from Favorites in the
 * order main events, highlights, categories, places. Image downloads for main and highlight events
 * run as DownloadEventImageUrl tasks on the fragment's four-thread executor and store their
 * bitmaps in Favorites.
 */
package it.notesas.noteeeventi.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.notesas.noteeeventi.HomeActivity;
import it.notesas.noteeeventi.R;
import it.notesas.noteeeventi.adapter.MainRecyclerAdapter;
import it.notesas.noteeeventi.adapter.SimpleSectionedRecyclerViewAdapter;
import it.notesas.noteeeventi.db.Favorites;
import it.notesas.noteeeventi.item.Event;
import it.notesas.noteeeventi.item.RecyclerViewItem;
import it.notesas.noteeeventi.utility.CoffeeTypesProperties;
import it.notesas.noteeeventi.utility.CoffeeTypesUtilities;
import it.notesas.noteeeventi.utility.GetEventsTask;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CarouselFragment extends Fragment {

    public static final String LOGTAG="carousels";
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String HOME_Carousel = "FavCarouselFrag";
    public static final String ARG_LOCATION = "location";
    /**
     * Static, so every instance shares it: each newInstance call overwrites it, and onCreateView
     * hands this value to MainRecyclerAdapter rather than the fragment's own ARG_LOCATION
     * argument.
     */
    private static Location mlocation = null;

    /**
     * Set in onCreateView by casting the host activity. onCreateOptionsMenu and
     * onOptionsItemSelected use it, so they depend on that having run, and a host that is not a
     * HomeActivity fails the cast.
     */
    private HomeActivity context;
    private RecyclerView mRecyclerView;   // Declaring RecyclerView
    /**
     * Holds the MainRecyclerAdapter, not the sectioned wrapper around it. It stays null in the
     * offline branch, and onResume notifies it after dropping rows.
     */
    private RecyclerView.Adapter mAdapter;  // Declaring RecyclerView Adapter
    private ExecutorService executor;
    /**
     * Null when offline. onResume decides from its status whether to start it, replace it or
     * rebuild the rows itself.
     */
    private GetEventsTask getEventsTask;


    private LinearLayout loading;


    // Declaring Layout Manager as a linear layout manager
    private LinearLayoutManager mLayoutManager;

    boolean scrolling;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static CarouselFragment newInstance(int sectionNumber, Location location) {
        CarouselFragment fragment = new CarouselFragment();
        // Written before the fragment is attached, so for all instances the latest call wins.
        mlocation = location;

        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        // Also stored in the arguments, though this class reads back only the section number, in
        // onAttach.
        args.putParcelable(ARG_LOCATION, location);
        fragment.setArguments(args);
        return fragment;
    }

    public CarouselFragment() {
        // Required empty public constructor
    }


    // rows of the carousel, one list of items per row
    public List<List<RecyclerViewItem>> listOfListOfItems = null;
    String lang=null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.carousel_fragment, container, false);

        // Kept in a field so later callbacks can reach HomeActivity methods such as
        // hasActiveInternetConnection and isNavigationDrawerOpened.
        context = (HomeActivity) this.getActivity();

        // get a reference to the RecyclerView defined in the carousel layout
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_rootview);

        // Initializing Layout Manager
        mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        // Somply put reference of Layout Manager to RecyclerView
        mRecyclerView.setLayoutManager(mLayoutManager);
        // set the fixed size to true for optimisation as will not change its size
        mRecyclerView.setHasFixedSize(true);

        // Looked up before the offline branch may swap rootView, so it always points into the
        // carousel layout, even when that layout is not the one returned.
        loading= (LinearLayout) rootView.findViewById(R.id.loading);

        // A new list for each view creation; the fill methods append or insert rows into it, and
        // the adapter is built over it.
        listOfListOfItems = new ArrayList<>();

        // Four worker threads for each view creation, shared by GetEventsTask and the image
        // downloads so they can run side by side instead of on AsyncTask's default serial
        // executor.
        executor= Executors.newFixedThreadPool(4);

        // Language code of the default locale; the fill methods compare it with "it" to pick the
        // value passed for each cell.
        lang=Locale.getDefault().getLanguage();


        // Only this branch sets mAdapter and getEventsTask; offline both stay null, which steers
        // onResume to its rebuild path.
        if (context.hasActiveInternetConnection()) {

            // fill the category cells
            fillCategoryEventsCells();

            // fill the places cells
            fillCategoryPlacesCells();

            // At this point the list holds only two rows, categories then places; the main and
            // highlight rows are added later by the task or by onResume.
            MainRecyclerAdapter mainRecyclerAdapter= new MainRecyclerAdapter( listOfListOfItems, context, mlocation);
            mAdapter = mainRecyclerAdapter;

            // here we get the featured events and highlights as per of a background task

            getEventsTask= new GetEventsTask(mainRecyclerAdapter, this);

            // Now create the section headers for the RecyclerView
            List<SimpleSectionedRecyclerViewAdapter.Section> sections = new ArrayList<>();
            // Header titles follow the final row order. The indices 1, 2 and 3 match the positions
            // of the highlight, category and place rows once the main row sits at index 0.
            sections.add(new SimpleSectionedRecyclerViewAdapter.Section(1, context.getResources().getString(R.string.headerHighlights)));
            sections.add(new SimpleSectionedRecyclerViewAdapter.Section(2, context.getResources().getString(R.string.headerCategories)));
            sections.add(new SimpleSectionedRecyclerViewAdapter.Section(3, context.getResources().getString(R.string.headerPlaces)));

            // An empty array of the exact size, so toArray fills it instead of allocating a new
            // one.
            SimpleSectionedRecyclerViewAdapter.Section[] dummy = new SimpleSectionedRecyclerViewAdapter.Section[sections.size()];
            SimpleSectionedRecyclerViewAdapter mSectionedAdapter = new
                    SimpleSectionedRecyclerViewAdapter(context, R.layout.section, R.id.section_text, mainRecyclerAdapter);
            mSectionedAdapter.setSections(sections.toArray(dummy));


            // Setting Adapter to RecyclerView
            mRecyclerView.setAdapter(mSectionedAdapter);
        }
        else {

            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setTitle(context.getString(R.string.connection_error_title2));
            alertDialog.setMessage(context.getString(R.string.connection_error_body2));
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            // Shown before styling, because the title, divider and button views exist only after
            // show(), and getButton returns null before then.
            alertDialog.show();

            //set the title divider's color
            int titleDividerId = getResources().getIdentifier("titleDivider", "id", "android");
            // Looked up by name among the platform's ids; getIdentifier returns 0 when no such id
            // exists, findViewById then gives null, hence the null checks.
            View titleDivider = alertDialog.findViewById(titleDividerId);
            int color =  alertDialog.getContext().getResources().getColor(R.color.app_color);
            if (titleDivider != null)
                titleDivider.setBackgroundColor(color);

            //set the title's color
            int alertTitleId = getResources().getIdentifier("alertTitle", "id", "android");
            TextView alertTitle =  (TextView)  alertDialog.getWindow().getDecorView().findViewById(alertTitleId);
            if (alertTitle != null)
                alertTitle.setTextColor(color);

            //set the button's background
            Button alertButton =  alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (alertButton != null) {
                alertButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_item_bck));
            }

            // The returned view is this error layout, while mRecyclerView and loading keep
            // pointing into the discarded carousel layout.
            rootView= inflater.inflate(R.layout.fragment_error, container, false);

        }

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

        // The task is built only in the online branch, so offline it stays null and the rows are
        // rebuilt from Favorites. An AsyncTask can be executed only once, so a later resume drops
        // the rows a finished task inserted and runs a new one; one still running is left to end.
        if(CoffeeTypesUtilities.tooOldEvents() && getEventsTask != null) {
            if (getEventsTask.getStatus() == AsyncTask.Status.FINISHED) {
                // Removes the rows at indexes 0 and 1, which in the order built here are the main
                // and highlight rows, leaving categories and places.
                listOfListOfItems.subList(0, 2).clear();
                mAdapter.notifyDataSetChanged();
                getEventsTask = new GetEventsTask(mAdapter, this);
            }
            // Matches both a fresh task and one just replaced above; a RUNNING task matches
            // neither check and is left alone.
            if (getEventsTask.getStatus() == AsyncTask.Status.PENDING)
                getEventsTask.executeOnExecutor(executor);
        }
        else if (getEventsTask == null || getEventsTask.getStatus() != AsyncTask.Status.RUNNING) {
            // Reached when events are not too old or there is no task; a pending or finished task
            // is not executed here. The rebuild trace: [categories, places], then main inserted at
            // 0 gives [main, categories, places], then highlights at 1 gives [main, highlights,
            // categories, places].
            listOfListOfItems.clear();

            fillCategoryEventsCells();

            fillCategoryPlacesCells();

            // Does not return until Favorites yields main events, so onResume waits on it.
            fillMainEvents();

            fillHighlights();

            hideLoading(true);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Reports this fragment's section to the host. It needs the arguments set by newInstance,
        // since getArguments would otherwise return null.
        super.onAttach(activity);
        ((HomeActivity) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Items are added only while the navigation drawer is closed, so an options menu rebuilt
        // with the drawer open lacks them.
        if (! context.isNavigationDrawerOpened()) {
            inflater.inflate(R.menu.main_carousel_menu, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FragmentManager fragmentManager=context.getFragmentManager();

        if (item.getItemId() == R.id.menu_contacts) {
            // The credits fragment replaces whatever is in the container, the back stack entry
            // lets Back return to the carousel, and the activity records it as current. The result
            // still comes from the superclass, so the item is not reported as consumed here.
            CreditsContactFragment creditFrag=CreditsContactFragment.newInstance(CoffeeTypesProperties.CONTACTS_SEC);
            context.setCurrentFragment(creditFrag);
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.container, creditFrag);
            ft.addToBackStack(null);
            ft.commit();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the main-events row from Favorites, with TAGMAIN items and empty labels, puts it at
     * index 0 ahead of any existing rows, then starts downloading their images.
     */
    public void fillMainEvents() {

        RecyclerViewItem rvEvt;

        List<RecyclerViewItem> listOfItems = new ArrayList<>();

        ArrayList<Event> mainevents = Favorites.getAllMainEvents();

        // wait until the main events are available
        while ( mainevents == null ) {
            mainevents = Favorites.getAllMainEvents();
        }
        // Queried a second time here; the row is added only if this call also returns non-null.
        if (Favorites.getAllMainEvents() != null) {
            for (Event el : mainevents) {
                rvEvt=new RecyclerViewItem(el.id, CoffeeTypesProperties.TAGMAIN, "");
                rvEvt.setEvent(el);
                listOfItems.add(rvEvt);
            }

            listOfListOfItems.add(0,listOfItems);
        }
        // get the main image
        DownloadEventImageUrl downloadEventImageUrl = new DownloadEventImageUrl(CoffeeTypesProperties.MAIN_EVENTS);
        // Runs on the shared executor and only fills the image cache in Favorites; this method
        // does not wait for it.
        downloadEventImageUrl.executeOnExecutor(executor);

    }

    /**
     * Like fillMainEvents but for highlights: items carry TAGHL and the event name as label. The
     * row goes to index 1, so at least one row must already be in the list or the insert throws
     * IndexOutOfBoundsException.
     */
    public void fillHighlights() {

        RecyclerViewItem rvEvt2;

        List<RecyclerViewItem> listOfItems = new ArrayList<RecyclerViewItem>();

        ArrayList<Event> HLevents = Favorites.getAllHighlightsEvents();

        // wait until the highlights are available
        while ( HLevents == null ) {
            HLevents = Favorites.getAllHighlightsEvents();
        }
        // The loop above exits only on a non-null list, so this check always passes.
        if (HLevents != null) {
            for (Event el : HLevents) {
                rvEvt2=new RecyclerViewItem(el.id, CoffeeTypesProperties.TAGHL, el.name);
                rvEvt2.setEvent(el);
                listOfItems.add(rvEvt2);
            }

            listOfListOfItems.add(1,listOfItems);
        }
        // get the highlights image
        DownloadEventImageUrl downloadEventImageUrl2 = new DownloadEventImageUrl(CoffeeTypesProperties.HIGHLIGHTS_EVENTS);
        downloadEventImageUrl2.executeOnExecutor(executor);

     }

    /**
     * Appends the category row of five cells in a fixed order. Only the cinema cell passes the
     * same value in both languages, and any language other than "it" takes the else branch.
     */
    public void fillCategoryEventsCells() {

        // building the category cells

        List<RecyclerViewItem> listOfItemsFirstRow = new ArrayList<RecyclerViewItem>();

        // lang is null until onCreateView has run, and calling equals on it would then throw.
        if (lang.equals("it")) {
            listOfItemsFirstRow.add(new RecyclerViewItem(CoffeeTypesProperties.ROW1_TEATRO, "note_teatro", ""));
            listOfItemsFirstRow.add(new RecyclerViewItem(CoffeeTypesProperties.ROW1_MUSICA, "note_musica", ""));
            listOfItemsFirstRow.add(new RecyclerViewItem(CoffeeTypesProperties.ROW1_CINEMA, "note_cinema", ""));
            listOfItemsFirstRow.add(new RecyclerViewItem(CoffeeTypesProperties.ROW1_MOSTRE, "note_mostre", ""));
            listOfItemsFirstRow.add(new RecyclerViewItem(CoffeeTypesProperties.ROW1_EVENTI, "note_eventi", ""));
        }
        else {
            listOfItemsFirstRow.add(new RecyclerViewItem(CoffeeTypesProperties.ROW1_TEATRO, "note_theater", ""));
            listOfItemsFirstRow.add(new RecyclerViewItem(CoffeeTypesProperties.ROW1_MUSICA, "note_music", ""));
            listOfItemsFirstRow.add(new RecyclerViewItem(CoffeeTypesProperties.ROW1_CINEMA, "note_cinema", ""));
            listOfItemsFirstRow.add(new RecyclerViewItem(CoffeeTypesProperties.ROW1_MOSTRE, "note_exhibitions", ""));
            listOfItemsFirstRow.add(new RecyclerViewItem(CoffeeTypesProperties.ROW1_EVENTI, "note_events", ""));
        }
        listOfListOfItems.add(listOfItemsFirstRow);

    }

    /**
     * Appends the places row of six cells. Both callers run it right after
     * fillCategoryEventsCells, so it lands directly after the category row; only the hotel cell
     * passes the same value in both languages.
     */
    public void fillCategoryPlacesCells() {

        List<RecyclerViewItem> listOfItemsThirdRow = new ArrayList<RecyclerViewItem>();

        // Ids are in display order: 10, 8, 7, 12, 9, 13. They are identical for both languages.
        if (lang.equals("it")) {
            listOfItemsThirdRow.add(new RecyclerViewItem(CoffeeTypesProperties.ROW2_LUOGHI, "note_luoghi", ""));
            listOfItemsThirdRow.add(new RecyclerViewItem(CoffeeTypesProperties.ROW2_DORMIRE, "note_hotel", ""));
            listOfItemsThirdRow.add(new RecyclerViewItem(CoffeeTypesProperties.ROW2_MANGIARE, "note_food", ""));
            listOfItemsThirdRow.add(new RecyclerViewItem(CoffeeTypesProperties.ROW2_SERVIZI, "note_servizi", ""));
            listOfItemsThirdRow.add(new RecyclerViewItem(CoffeeTypesProperties.ROW2_ESCURSIONI, "note_escursioni", ""));
            listOfItemsThirdRow.add(new RecyclerViewItem(CoffeeTypesProperties.ROW2_PREFERITI, "note_preferiti", ""));
        }
        else {
            listOfItemsThirdRow.add(new RecyclerViewItem(CoffeeTypesProperties.ROW2_LUOGHI, "note_places", ""));
            listOfItemsThirdRow.add(new RecyclerViewItem(CoffeeTypesProperties.ROW2_DORMIRE, "note_hotel", ""));
            listOfItemsThirdRow.add(new RecyclerViewItem(CoffeeTypesProperties.ROW2_MANGIARE, "note_cibo", ""));
            listOfItemsThirdRow.add(new RecyclerViewItem(CoffeeTypesProperties.ROW2_SERVIZI, "note_service", ""));
            listOfItemsThirdRow.add(new RecyclerViewItem(CoffeeTypesProperties.ROW2_ESCURSIONI, "note_excursions", ""));
            listOfItemsThirdRow.add(new RecyclerViewItem(CoffeeTypesProperties.ROW2_PREFERITI, "note_favourites", ""));
        }
        listOfListOfItems.add(listOfItemsThirdRow);

    }

    /**
     * true sets the loading view to GONE, which also frees its space; false makes it visible
     * again.
     */
    public void hideLoading(boolean check) {
        if ( check == true ) loading.setVisibility(View.GONE);
        else loading.setVisibility(View.VISIBLE);
    }

    // download a Bitmap from a Url
    public static class DownloadEventImageUrl extends AsyncTask<String, Void, Bitmap> {
        /**
         * Last bitmap decoded in doInBackground and returned as the task's result; it is null when
         * nothing was downloaded.
         */
        Bitmap myimage = null;
        /**
         * Selects the list to fetch, MAIN_EVENTS or HIGHLIGHTS_EVENTS; any other value downloads
         * nothing and returns null.
         */
        int mytag;

        public DownloadEventImageUrl(int mytag) {
            this.mytag = mytag;
        }

        /**
         * The urls parameter is ignored; each address is a fixed base followed by the event's
         * picture path.
         */
        protected Bitmap doInBackground(String... urls) {
           switch (mytag) {
               case CoffeeTypesProperties.MAIN_EVENTS:
                   ArrayList<Event> mainevents = Favorites.getAllMainEvents();
                   for (Event el : mainevents) {
                       String urldisplay = "http://media.example/" + el.mainPictureUrl;
                       try {
                           // Events whose image is already cached in Favorites are skipped, so a
                           // rerun fetches only the missing ones.
                           if (!Favorites.isMainEventImage(el.id)) {
                               InputStream in = new URL(urldisplay).openStream();
                               myimage = BitmapFactory.decodeStream(in);
                               in.close();
                               Favorites.addMainEventImage(el.id, myimage);
                           }
                       }
                        catch (Exception e) {
                           // Errors are caught per event, so a failed download is logged and the
                           // loop moves on to the next event.
                           Log.e("Error", String.valueOf(e.getMessage()));
                           e.printStackTrace();
                       }
                   }
                   break;
               case CoffeeTypesProperties.HIGHLIGHTS_EVENTS:
                   ArrayList<Event> HLevents = Favorites.getAllHighlightsEvents();
                   for (Event el : HLevents) {
                       // Uses the highlights picture path and the separate highlights image cache
                       // in Favorites.
                       String urldisplay = "http://media.example/" + el.highligthsPictureUrl;
                       try {
                           if (!Favorites.isHighlightsImage(el.id)){
                               InputStream in = new URL(urldisplay).openStream();
                               myimage = BitmapFactory.decodeStream(in);
                               in.close();
                               Favorites.addHighlightsImage(el.id, myimage);
                           }
                       } catch (Exception e) {
                           Log.e("Error", String.valueOf(e.getMessage()));
                           e.printStackTrace();
                       }
                   }
                   break;
               default:
             }
            return myimage;
        }

        /**
         * Runs on the UI thread but does nothing; the downloaded images are used only through
         * Favorites.
         */
        protected void onPostExecute(Bitmap result) {
        }
    }

}
