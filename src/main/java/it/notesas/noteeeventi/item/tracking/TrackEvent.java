package it.notesas.noteeeventi.item.tracking;

/**
 *
 * UI Data Tracker
 * Constructor of this Object is used to track the User Activity in a Event
 *
 */
public class TrackEvent {
    /**
     * Both counters start at 0. seen is raised by TrackStructureSingleton.addData.
     */
    public int seen=0;
    public int shared=0;

}
