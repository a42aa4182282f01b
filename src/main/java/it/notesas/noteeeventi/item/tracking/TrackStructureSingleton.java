package it.notesas.noteeeventi.item.tracking;

import android.util.Log;
import android.util.SparseArray;

/**
 * UI Data Tracker Structure.
 * It is used to collect the informations about the UI navigation while the application is launched
 * Its structure is like this:
 * SparseArray < TrackCategory > CATEGORIES -> trackCategory { seen, belongs, SparseArray < TrackEvent > EVENT -> TrackEvent { seen, shared } }
 *
 * INDENTIFIER is the id of that category or event
 *
 */


//TODO aggiungere metodo removeCategory(INDENTIFIER)

public class TrackStructureSingleton {

    /**
     * Stays null until the first addData with a valid category, so getData can return null.
     */
    private static SparseArray<TrackCategory> aTrack=null;


    private TrackStructureSingleton() {}


    /**
     *
     * Call this method when the User did an action which visited a Category/Event.
     * If a Category/Event is never been called, it will be added to the structure and its
     * counter will be set to 1
     *
     * seen -> the Category was reached without a direct selection
     * belongs -> the Category was reached through a direct selection
     *
     * @param catID This is the ID of the Category visited
     * @param evtID This is the ID of the Event visited. If the action has not visited an Event, use -1
     * @param direct This is the boolean to check if it comes from a direct selector (es. from the tree) and not from geopoint selection. If true, the belongCounter gets added
     */
    public static synchronized void addData(int catID, int evtID, boolean direct) {

        // A catID of -1 ignores the whole call, even when an evtID is given.
        if (catID != -1) {

            if (aTrack == null)
                aTrack = new SparseArray<>();

            TrackCategory mTrackCategory = aTrack.get(catID, null);

            if (mTrackCategory == null) {
                //The Category has never been navigated, register the informations and insert in the structure
                mTrackCategory = new TrackCategory();
                // Each call raises exactly one category counter, belongs or seen, depending on
                // direct.
                if (direct)
                    mTrackCategory.belongs++;
                else
                    mTrackCategory.seen++;

                if (evtID != -1) {
                    TrackEvent mTrackEvent = new TrackEvent();
                    // Event visits are counted as seen whether or not the selection was direct.
                    mTrackEvent.seen++;
                    mTrackCategory.events.append(evtID, mTrackEvent);
                }

                // append also accepts keys smaller than existing ones; it is just fastest for
                // increasing keys.
                aTrack.append(catID, mTrackCategory);
            } else {
                //The Category has already been nvigated
                if (direct)
                    mTrackCategory.belongs++;
                else
                    mTrackCategory.seen++;

                if(evtID!=-1)
                {
                    //Has also visited a Event, check if it has been visited yet
                    TrackEvent mTrackEvent = mTrackCategory.events.get(evtID, null);

                    if (mTrackEvent == null) {
                        //Never visited
                        mTrackEvent = new TrackEvent();
                        mTrackEvent.seen++;
                        mTrackCategory.events.append(evtID, mTrackEvent);
                    } else {
                        //Already visited
                        mTrackEvent.seen++;
                    }
                }
            }
        }
    }

    /**
     * This method can be used when a Category has been downloaded and it was already visited.
     * In that case, it is necessary to decrement its seen counter.
     * @param category_id The ID of the Category, -1 for none
     */
    public static synchronized void fixCountCategory(int category_id) {
        if(category_id!=-1)
        {
            // Decrements only categories already tracked. Unknown ids are ignored, so seen can
            // only be lowered for existing entries.
            if(aTrack.get(category_id,null)!=null)
                aTrack.get(category_id,null).seen--;
        }
    }


    public static SparseArray<TrackCategory> getData() {
        // Returns the live structure, so changes by the caller, such as clear() in SendDataTask,
        // affect every later reader. Callers on other threads hold the TrackStructureSingleton.class
        // lock, as addData and fixCountCategory do, while they read or change it.
        return aTrack;
    }


    /**
     *
     * It prints on the LOG the current status of the structure. Useful when debugging
     */
    public static void printTable()
    {
        if(aTrack!=null)
        {
            for (int i = 0; i < aTrack.size(); i++) {
                int catKey=aTrack.keyAt(i);
                Log.d("======DEBUGGATOR======","CATEGORIA: "+catKey+
                        " - Vista: "+aTrack.get(catKey).seen+
                        " - Appartiene: "+aTrack.get(catKey).belongs);

                for(int k=0;k<aTrack.get(catKey).events.size();k++)
                {
                    int evtKey=aTrack.get(catKey).events.keyAt(k);
                    Log.d("======DEBUGGATOR======","\t EVENTO: "+evtKey+
                            " - Visto: "+aTrack.get(catKey).events.get(evtKey).seen+
                            " - Condiviso: "+aTrack.get(catKey).events.get(evtKey).shared);
                }

            }
        }
    }

}
