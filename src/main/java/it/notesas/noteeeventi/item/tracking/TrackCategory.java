package it.notesas.noteeeventi.item.tracking;

import android.util.SparseArray;

/**
 *
 * UI Data Tracker
 * Constructor of this Object is used to track the User Activity in a Category
 *
 */
public class TrackCategory {
    /**
     * seen counts arrivals without a direct selection, belongs counts direct selections. events is
     * keyed by event id.
     */
    public int seen=0;
    public int belongs=0;
    public SparseArray<TrackEvent> events=new SparseArray<>();
}
