/*
 * Builds a sectioned list of event groups from data the activity already holds, so nothing is
 * loaded here. The list starts with an all-events row keyed -1. A header keyed ID_SECTION follows,
 * with each category that has a positive programNumber, then a header keyed ID_CARTELLONE with
 * every program. If building throws, a dialog offers one item that goes back, and the rows added
 * before the failure stay in the adapter. A tap hands the activity the adapter's section position
 * and the tapped pair.
 */
package it.notesas.noteeeventi.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import it.notesas.noteeeventi.HomeActivity;
import it.notesas.noteeeventi.R;
import it.notesas.noteeeventi.adapter.EventGroupAdapter;
import it.notesas.noteeeventi.item.Event;
import it.notesas.noteeeventi.item.EventCategory;

import java.util.ArrayList;
import java.util.Map;

/**
 * Fragment che contiene la lista di eventi
 */
public class EventsFragment extends Fragment {

    /**
     * Negative keys mark the two header rows, distinct from the -1 of the all-events row.
     */
    private static final int ID_CARTELLONE = -2;
    private static final int ID_SECTION = -3;
    private static final String ARG_SECTION_NUMBER = "section_number";
    private HomeActivity context;
    private EventGroupAdapter adapter;
    private ListView eventGroupList;
    private ArrayList<Pair<Integer, String>> eventCategories;
    private ArrayList<Integer> eventCategorySections;

    public static EventsFragment newInstance(int sectionNumber) {
        EventsFragment fragment = new EventsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_events, container, false);
        context = (HomeActivity)getActivity();

        eventGroupList = (ListView)rootView.findViewById(R.id.eventListView);
        TextView emptyText = (TextView)rootView.findViewById(android.R.id.empty);
        LinearLayout loading = (LinearLayout)rootView.findViewById(R.id.loading);
        // The loading view is hidden at once because the rows are built synchronously below.
        loading.setVisibility(LinearLayout.GONE);

        eventCategorySections = new ArrayList<Integer>();
        adapter = new EventGroupAdapter(context);
        // emptyText is shown whenever the adapter has no rows, as after a failure before the first
        // addItem.
        eventGroupList.setEmptyView(emptyText);

        try {
            EventCategory ec = context.getAllEventsShortInfo();
            // The title of the summary returned by the activity is replaced with the uppercased
            // all-events label.
            ec.title = context.getString(R.string.title_all_events).toUpperCase();
            adapter.addItem(new Pair<Integer, EventCategory>(-1, ec));

            EventCategory ec1 = new EventCategory();
            ec1.title = context.getString(R.string.title_all_event_categories).toUpperCase();
            adapter.addSectionHeaderItem(new Pair<Integer, EventCategory>(ID_SECTION, ec1));


            for (Map.Entry<Integer, EventCategory> e : context.getCategoryEvent().entrySet()) {
                // Categories with a programNumber of zero or less get no row.
                if (e.getValue().programNumber > 0) {
                    Pair<Integer, EventCategory> pair = new Pair<Integer, EventCategory>(e.getKey(), e.getValue());
                    adapter.addItem(pair);
                }
            }

            EventCategory ec2 = new EventCategory();
            ec2.title = context.getString(R.string.title_cartellone).toUpperCase();
            adapter.addSectionHeaderItem(new Pair<Integer, EventCategory>(ID_CARTELLONE, ec2));

            // Programs are added without a filter, in the iteration order of the map the activity
            // returns.
            for (Map.Entry<Integer, EventCategory> e : context.getProgramsEvent().entrySet()) {
                Pair<Integer, EventCategory> pair = new Pair<Integer, EventCategory>(e.getKey(), e.getValue());
                adapter.addItem(pair);
            }
        } catch (Exception e) {
            String[] array = { "Il server non risponde" };

            AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
            build.setTitle("Errore di connessione al server");

            build.setItems(array, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Choosing the single item leaves the screen through the activity's back
                    // handling.
                    getActivity().onBackPressed();
                }
            });

            build.show();
        }

        // The adapter is attached even after a failure and shows whatever rows were added.
        eventGroupList.setAdapter(adapter);

        eventGroupList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter maps the list position to a position within its section.
                int pos = adapter.getItemSectionPosition(position);
                context.onEventGroupsItemClicked(pos, (Pair) adapter.getItem(position));
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns ten placeholder events numbered 0 to 9, with the name, description and dates built
     * from that number.
     */
    public ArrayList<Event> prapareTestList() {
        ArrayList<Event> eventList = new ArrayList<Event>();

        for (int x= 0; x< 10; x++) {
            Event e = new Event();
            e.name = new String("Titolo " + x);
            e.description = new String("Descrizione " + x);
            e.startDate = new String("Data inizio " + x);
            e.endDate = new String("Data fine " + x);

            eventList.add(e);
        }

        return eventList;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((HomeActivity) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));
    }
}
