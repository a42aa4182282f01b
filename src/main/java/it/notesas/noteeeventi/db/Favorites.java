/*
 * Keeps the app's favourites in static in-memory collections. Hash maps keyed by item id hold
 * accommodations, restorations, shops, geopoints and events, two lists hold main and highlight
 * events, and two id-keyed bitmap maps hold their images. Callers add, look up, test and remove
 * entries through static methods, most of them synchronized on the class. Nothing here writes
 * these collections to the database, so they last only as long as the process.
 */
package it.notesas.noteeeventi.db;

import android.graphics.Bitmap;

import it.notesas.noteeeventi.item.Accomodation;
import it.notesas.noteeeventi.item.Event;
import it.notesas.noteeeventi.item.Geopoint;
import it.notesas.noteeeventi.item.Restoration;
import it.notesas.noteeeventi.item.Shop;

import java.util.ArrayList;
import java.util.HashMap;

public class Favorites {

	/**
	 * Keyed by each item's id, so adding a second item with the same id replaces the first.
	 */
	private static HashMap<Integer, Accomodation> fav_accomodations = new HashMap<Integer, Accomodation>();
	private static HashMap<Integer, Restoration> fav_restorations = new HashMap<Integer, Restoration>();
	private static HashMap<Integer, Shop> fav_shops = new HashMap<Integer, Shop>();
	private static HashMap<Integer, Geopoint> fav_geopoints = new HashMap<Integer, Geopoint>();
	private static HashMap<Integer, Event> fav_events = new HashMap<Integer, Event>();
	/**
	 * A list rather than a map: the same event can be added twice, and lookups scan it in
	 * insertion order.
	 */
	private static ArrayList<Event> fav_main_events = new ArrayList<Event>();

	/**
	 * Main-event images by event id, kept apart from the event list so either one can be cleared
	 * on its own.
	 */
	private static HashMap<Integer, Bitmap> fav_me_images = new HashMap<Integer, Bitmap>();

	private static ArrayList<Event> fav_highevents_events = new ArrayList<Event>();

	private static HashMap<Integer, Bitmap> fav_hl_images = new HashMap<Integer, Bitmap>();

	/**
	 * Stores the geopoint under its id, replacing any earlier entry with that id.
	 */
	public synchronized static void addGeopoint(Geopoint geo) {
		fav_geopoints.put(geo.id, geo);
	}

	public synchronized static Geopoint getGeopoint(int id) {
		return fav_geopoints.get(id);
	}

	public synchronized static void removeGeopoint(int id) {
		fav_geopoints.remove(id);
	}

	/**
	 * Not synchronized, unlike add and remove; it returns true once addGeopoint has stored this id
	 * and until removeGeopoint drops it.
	 */
	public static boolean isFavoriteGeopoint(int id) {
		return fav_geopoints.containsKey(id);
	}

	/**
	 * Returns a new list built from the current values, so the caller can change it without
	 * touching the map; the order follows HashMap iteration, not insertion.
	 */
	public synchronized static ArrayList<Geopoint> getAllGeopoints() {
		return new ArrayList<Geopoint>(fav_geopoints.values());
	}

	public synchronized static void addAccomodation(Accomodation ac) {
		fav_accomodations.put(ac.id, ac);
	}

	public synchronized static Accomodation getAccomodation(int id) {
		return fav_accomodations.get(id);
	}

	public synchronized static void removeAccomodation(int id) {
		fav_accomodations.remove(id);
	}

	public static boolean isFavoriteAccomodation(int id) {
		return fav_accomodations.containsKey(id);
	}

	/**
	 * Copies the values as getAllGeopoints does; the same holds for the restoration, shop and
	 * event getters below.
	 */
	public synchronized static ArrayList<Accomodation> getAllAccomodations() {
		return new ArrayList<Accomodation>(fav_accomodations.values());
	}

	public synchronized static void addRestoration(Restoration re) {
		fav_restorations.put(re.id, re);
	}

	public synchronized static Restoration getRestoration(int id) {
		return fav_restorations.get(id);
	}

	public synchronized static void removeRestoration(int id) {
		fav_restorations.remove(id);
	}

	public static boolean isFavoriteRestoration(int id) {
		return fav_restorations.containsKey(id);
	}

	public synchronized static ArrayList<Restoration> getAllRestorations() {
		return new ArrayList<Restoration>(fav_restorations.values());
	}

	public synchronized static void addShop(Shop sh) {
		fav_shops.put(sh.id, sh);
	}

	public synchronized static Shop getShop(int id) {
		return fav_shops.get(id);
	}

	public synchronized static void removeShop(int id) {
		fav_shops.remove(id);
	}

	public static boolean isFavoriteShop(int id) {
		return fav_shops.containsKey(id);
	}

	public synchronized static ArrayList<Shop> getAllShops() {
		return new ArrayList<Shop>(fav_shops.values());
	}

	public synchronized static void addEvent(Event event) {
		fav_events.put(event.id, event);
	}

	public synchronized static Event getEvent(int id) {
		return fav_events.get(id);
	}

	public synchronized static void removeEvent(int id) {
		fav_events.remove(id);
	}

	public static boolean isFavoriteEvent(int id) {
		return fav_events.containsKey(id);
	}

	public synchronized static ArrayList<Event> getAllEvents() {
		return new ArrayList<Event>(fav_events.values());
	}

	public synchronized static void addMainEvent(Event event) {
		fav_main_events.add(event);
	}

	/**
	 * Linear scan that returns the first event with this id, or null if there is none; when an id
	 * was added twice, only the first copy is found.
	 */
	public synchronized static Event getMainEvent(int id) {
		for (int i = 0; i < fav_main_events.size(); i++) {
			if (fav_main_events.get(i).id == id)
				return fav_main_events.get(i);
		}
		return null;
	}

	/**
	 * Removes the first event with this id; when none matches, the lookup returns null and no
	 * event with that id is removed.
	 */
	public synchronized static void removeMainEvent(int id) {
		fav_main_events.remove(getMainEvent(id));
	}

	/**
	 * Returns the internal list itself, not a copy, so changes the caller makes alter the stored
	 * main events, and this method is not synchronized.
	 */
	public static ArrayList<Event> getAllMainEvents() {
		return fav_main_events;
	}

	public synchronized static void removeAllMainEvents() {
		fav_main_events.clear();
	}

	/**
	 * Replaces any image already stored for this id.
	 */
	public synchronized static void addMainEventImage(int id, Bitmap image) {
		fav_me_images.put(id, image);
	}

	public synchronized static Bitmap getMainEventImage(int id) {
		return fav_me_images.get(id);
	}

	public synchronized static void removeMainEventImage(int id) {
		fav_me_images.remove(id);
	}

	public static boolean isMainEventImage(int id) {
		return fav_me_images.containsKey(id);
	}

	public synchronized static void removeAllMainEventsImage() {
		fav_me_images.clear();
	}

	public synchronized static void addHighlightsEvent(Event event) {
		fav_highevents_events.add(event);
	}

	/**
	 * Same first-match linear scan as getMainEvent, over the highlight events.
	 */
	public synchronized static Event getHighlightsEvent(int id) {
		for (int i = 0; i < fav_highevents_events.size(); i++) {
			if (fav_highevents_events.get(i).id == id)
				return fav_highevents_events.get(i);
		}
		return null;
	}

	/**
	 * Removes the first highlight event with this id; when none matches, no highlight event is
	 * removed.
	 */
	public synchronized static void removeHighlightsEvent(int id) {
		fav_highevents_events.remove(getHighlightsEvent(id));
	}

	/**
	 * Returns the live internal list, unsynchronized, just as getAllMainEvents does.
	 */
	public static ArrayList<Event> getAllHighlightsEvents() {
		return fav_highevents_events;
	}

	public synchronized static void removeAllHighlightsEvents() {
		fav_highevents_events.clear();
	}

	/**
	 * Stores the highlight image under this id, replacing any earlier one.
	 */
	public synchronized static void addHighlightsImage(int id, Bitmap image) {
		fav_hl_images.put(id, image);
	}

	public synchronized static Bitmap getHighlightsImage(int id) {
		return fav_hl_images.get(id);
	}

	public synchronized static void removeHighlightsImage(int id) {
		fav_hl_images.remove(id);
	}

	public static boolean isHighlightsImage(int id) {
		return fav_hl_images.containsKey(id);
	}

	public synchronized static void removeAllHighlightsImage() {
		fav_hl_images.clear();
	}
}
