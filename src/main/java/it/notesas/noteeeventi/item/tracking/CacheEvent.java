/*
 * Holds every event added during the process in one static SparseArray keyed by event id, and can
 * turn them into SurrogateData records for upload. Once surrogateDataList runs, isDataAdded
 * reports true, which TrackingRoutine.sendData checks so that it builds the list from the cache
 * only once.
 */
package it.notesas.noteeeventi.item.tracking;

import android.util.SparseArray;

import it.notesas.noteeeventi.item.Event;
import it.notesas.noteeeventi.utility.CoffeeTypesProperties;

import java.util.ArrayList;

/**
 * Class that represents the Cache of events during a session.
 */
public class CacheEvent {
    private static SparseArray<Event> cache = new SparseArray<>();
    private static boolean dataAdded=false;

    //TODO aggiungere tutti i dati dell'evento?
    public static void addEvent(Event event) {
        // An event whose id is already cached replaces the earlier one.
        cache.put(event.id, event);
    }

    public static boolean isPresent(Event event) {
        return (cache.get(event.id) != null);
    }

    public static Event getEvent(Integer key) {
        return cache.get(key);
    }

    public static ArrayList<SurrogateData> surrogateDataList(){
        ArrayList<SurrogateData> list=new ArrayList<>(cache.size());
        Event event;
        for(int i=0;i<cache.size();i++){
            event=cache.valueAt(i);
            SurrogateData sd=new SurrogateData();
            sd.type=CoffeeTypesProperties.SURROGATE_EVENT_TYPE;
            sd.sharedCounter=event.sharedCounter;
            sd.id=event.id;
            sd.isFavourite=event.isFavourite;
            list.add(sd);
        }
        // Set even when the cache is empty; nothing in this class clears it.
        dataAdded=true;
        return list;
    }

    public static boolean isDataAdded(){
        return dataAdded;
    }
}
