package it.notesas.noteeeventi.utility;

import android.location.Location;
import android.util.Log;
import android.util.Pair;

import it.notesas.noteeeventi.item.Accomodation;
import it.notesas.noteeeventi.item.Event;
import it.notesas.noteeeventi.item.EventCategory;
import it.notesas.noteeeventi.item.EventProgram;
import it.notesas.noteeeventi.item.Geopoint;
import it.notesas.noteeeventi.item.GeopointGroup;
import it.notesas.noteeeventi.item.MapGeopoint;
import it.notesas.noteeeventi.item.Restoration;
import it.notesas.noteeeventi.item.Route;
import it.notesas.noteeeventi.item.Shop;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connection to backend
 *
 */
public class ServerConnections {

    /**
     * No method assigns this field: each declares a local URL with the same name that shadows it,
     * so requests running at once on other threads do not take each other's URL.
     */
    static URL url;                            // url which has to be called
    /**
     * Every failed request in this class sets this to true, and nothing in this class sets it back
     * to false. Once one call fails, the flag stays true for every later caller until code
     * elsewhere clears it.
     */
    static boolean connectionFail = false;
    /**
     * Applied separately as the connect timeout and as the read timeout. The read timeout bounds
     * each blocking read, not the whole download. A response that trickles in steadily can
     * therefore take well over 15000 ms = 15 s in total without failing.
     */
    static int TIMEOUT = 15000;                // Connection timeout in msec


    /**
      * Connects to the server and gets the shops of the given category_id
      * @param int id - the category id to pass to the server
      * @return ArrayList of Shop objects
      */
    public static ArrayList<Shop> getJSON_ShopsByCategoryId(int id) {
        // Every method in this class blocks on network I/O. Android throws
        // NetworkOnMainThreadException when that happens on the main thread, so callers must run
        // these methods on a background thread.
        ArrayList<Shop> listShops = new ArrayList<Shop>();

        //prepare the string for inviting to the right entry point
        StringBuilder server_req = new StringBuilder("http://api.backend.example/");
        String lang = Locale.getDefault().getLanguage();
        server_req.append("getallshops_by_category?category_id=");
        server_req.append(id);
        server_req.append("&language_id=");
        // Locale.getLanguage() returns a lowercase code, and only "it" maps to 1. Every other
        // language maps to 2; a device set to German, for example, sends language_id=2.
        if (lang.equals("it"))
            server_req.append(1);
        else
            server_req.append(2);

        String server_response;

        // Connect to the server
        BufferedReader rd = null;
        try {
            // Create a URL for the desired page
            URL url = new URL(server_req.toString());
            // Read all the text returned by the server
            URLConnection conn = url.openConnection();
            // URLConnection's default timeouts are 0, which means wait indefinitely. Without these
            // two calls, an unreachable server would block the calling thread with no limit.
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // No charset is given, so the bytes are decoded with the platform default, which on
            // Android is UTF-8.
            rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine strips the line terminators, so the joined text contains no newlines. JSON
            // forbids raw newlines inside string literals, so only whitespace between tokens is
            // lost and parsing is unaffected.
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            // Closing the BufferedReader also closes the connection's input stream underneath it.
            rd.close();
            server_response = sb.toString();

        } catch (SocketTimeoutException e) {
            connectionFail = true;
            Log.d("CONN", "connection failed");
            // On a timeout, or on any other connection, URL or read error, this method returns
            // null rather than an empty list. Callers must test for null before using the result,
            // and can also read connectionFail.
            return null;

        } catch (Exception e) {
            e.printStackTrace();
            connectionFail = true;
            return null;
        } finally {
            close(rd);
        }

        // Use parseUtility to convert data into objects to display in the list
        try {
            // An empty body, or a body that is a JSON object rather than an array, throws here and
            // leaves the list empty.
            JSONArray array = new JSONArray(server_response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                Shop shop = ParseUtility.buildShop(jsonObject);
                listShops.add(shop);
            }
        } catch (JSONException e) {
            // A malformed element ends the loop early, and the shops parsed before it stay in the
            // returned list. A body that is not a JSON array yields an empty list. So an empty
            // list means bad or missing data, while null means no response at all.
            Log.d("JSONException", "jsone");
        }

        // return list
        return listShops;
    }


    /**
      * Connects to the server and gets all accomodations
      * @param Location userLocation - user location
      * @return ArrayList of Accomodation objects, sorted by distance if the location is known, by name otherwise
      */
    public static ArrayList<Accomodation> getJSON_AllAccomodations(Location userLocation) {
        ArrayList<Accomodation> listAllAccomodations = new ArrayList<Accomodation>();

        //prepare the string for inviting to the right entry point
        StringBuilder server_req = new StringBuilder("http://api.backend.example/");
        String lang = Locale.getDefault().getLanguage();
        server_req.append("getallaccomodations?language_id=");
        if (lang.equals("it"))
            server_req.append(1);
        else
            server_req.append(2);

        String server_response;

        // Connect to the server
        BufferedReader rd = null;
        try {
            // Read all the text returned by the server
            URLConnection conn = new URL(server_req.toString()).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            rd.close();
            server_response = sb.toString();
        } catch (SocketTimeoutException e) {
            connectionFail = true;
            Log.d("CONN", "connection failed");
            return null;

        } catch (Exception e) {
            e.printStackTrace();
            connectionFail = true;
            return null;
        } finally {
            close(rd);
        }

        // Use parseUtility to convert data into objects to display in the list
        try {
            // When an element fails to parse, the entries read before it are still sorted and
            // returned below.
            JSONArray array = new JSONArray(server_response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                Accomodation accomodation = ParseUtility.buildAccomodation(jsonObject);

                // Calculate distance if possible
                if (userLocation != null) {
                    // Read on every iteration. The same user position is paired with each parsed
                    // item's own lat and lng.
                    Double userLatitude = userLocation.getLatitude();
                    Double userLongitude = userLocation.getLongitude();
                    accomodation.distance = CoffeeTypesUtilities.getDistance(userLatitude, userLongitude, accomodation.lat, accomodation.lng);
                }
                listAllAccomodations.add(accomodation);
            }
        } catch (JSONException e) {
            Log.d("JSONException", "jsone");
        }

        // Order list
        if(userLocation != null) {
            // Distances are filled in only when a location was given, so the distance comparator
            // is used only in that case. Otherwise the list is ordered by name.
            Collections.sort(listAllAccomodations, new GeopointDistanceComparator());
        }
        else
        Collections.sort(listAllAccomodations, new Comparator<Accomodation>() {
            @Override
            public int compare(Accomodation s1, Accomodation s2) {
                // String.compareTo compares UTF-16 code units and is case-sensitive, so "Zeta"
                // sorts before "albergo". Collections.sort is stable, so equal names keep their
                // server order.
                return s1.name.compareTo(s2.name);
            }
        });

        // return list
        return listAllAccomodations;
    }


    /**
      * Connects to the server and gets the accommodation of the given category_id
      * @param int id - the category id to pass to the server
      * @return ArrayList of Accomodation objects
      */
    public static ArrayList<Accomodation> getJSON_AccomodationsByCategoryId(int id) {

        // No location is involved here, so no distance is set and the list keeps server order.
        ArrayList<Accomodation> listAcc = new ArrayList<Accomodation>();

        //prepare the string for inviting to the right entry point
        StringBuilder server_req = new StringBuilder("http://api.backend.example/");
        String lang = Locale.getDefault().getLanguage();
        server_req.append("getallaccomodations_by_category?category_id=");
        server_req.append(id);
        server_req.append("&language_id=");
        if (lang.equals("it"))
            server_req.append(1);
        else
            server_req.append(2);

        String server_response;

        // Connect to the server
        BufferedReader rd = null;
        try {
            // Create a URL for the desired page
            URL url = new URL(server_req.toString());
            // Read all the text returned by the server
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            rd.close();
            server_response = sb.toString();

        } catch (SocketTimeoutException e) {
            connectionFail = true;
            Log.d("CONN", "connection failed");
            return null;

        } catch (Exception e) {
            e.printStackTrace();
            connectionFail = true;
            return null;
        } finally {
            close(rd);
        }

        // Use parseUtility to convert data into objects to display in the list
        try {
            JSONArray array = new JSONArray(server_response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                Accomodation acc = ParseUtility.buildAccomodation(jsonObject);
                listAcc.add(acc);
            }
        } catch (JSONException e) {
            Log.d("JSONException", "jsone");
        }

        // return list
        return listAcc;
    }


    /**
      * Connects to the server and gets the accommodation of the given category_id
      * @param int id - the category id to pass to the server
      * @param double lat - reference latitude passed to the parser
      * @param double lng - reference longitude passed to the parser
      * @return ArrayList of Accomodation objects
      */
    public static ArrayList<Accomodation> getJSON_AccomodationsByCategoryId(int id, double lat, double lng) {

        ArrayList<Accomodation> listAcc = new ArrayList<Accomodation>();

        //prepare the string for inviting to the right entry point
        StringBuilder server_req = new StringBuilder("http://api.backend.example/");
        String lang = Locale.getDefault().getLanguage();
        server_req.append("getallaccomodations_by_category?category_id=");
        server_req.append(id);
        server_req.append("&language_id=");
        if (lang.equals("it"))
            server_req.append(1);
        else
            server_req.append(2);

        String server_response;

        // Connect to the server
        BufferedReader rd = null;
        try {
            // Create a URL for the desired page
            URL url = new URL(server_req.toString());
            // Read all the text returned by the server
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            rd.close();
            server_response = sb.toString();

        } catch (SocketTimeoutException e) {
            connectionFail = true;
            Log.d("CONN", "connection failed");
            return null;

        } catch (Exception e) {
            e.printStackTrace();
            connectionFail = true;
            return null;
        } finally {
            close(rd);
        }

        // Use parseUtility to convert data into objects to display in the list
        try {
            JSONArray array = new JSONArray(server_response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                // The reference point is only handed on to the parser for each element. This
                // overload does no sorting, so the result stays in server order.
                Accomodation acc = ParseUtility.buildAccomodation(jsonObject, lat, lng);
                listAcc.add(acc);
            }
        } catch (JSONException e) {
            Log.d("JSONException", "jsone");
        }

        // return list
        return listAcc;
    }


    /**
      * Connects to the server and gets the restorations of the given category_id
      * @param int id - the category id to pass to the server
      * @return ArrayList of Restoration objects
      */
    public static ArrayList<Restoration> getJSON_RestorationsByCategoryId(int id) {

        // No location is involved here; the list keeps server order with no sort.
        ArrayList<Restoration> listRest = new ArrayList<Restoration>();

        //prepare the string for inviting to the right entry point
        StringBuilder server_req = new StringBuilder("http://api.backend.example/");
        String lang = Locale.getDefault().getLanguage();
        server_req.append("getallrestorations_by_category?category_id=");
        server_req.append(id);
        server_req.append("&language_id=");
        if (lang.equals("it"))
            server_req.append(1);
        else
            server_req.append(2);

        String server_response;

        // Connect to the server
        BufferedReader rd = null;
        try {
            // Create a URL for the desired page
            URL url = new URL(server_req.toString());
            // Read all the text returned by the server
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            rd.close();
            server_response = sb.toString();

        } catch (SocketTimeoutException e) {
            connectionFail = true;
            Log.d("CONN", "connection failed");
            return null;

        } catch (Exception e) {
            e.printStackTrace();
            connectionFail = true;
            return null;
        } finally {
            close(rd);
        }

        // Use parseUtility to convert data into objects to display in the list
        try {
            JSONArray array = new JSONArray(server_response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                Restoration rest = ParseUtility.buildRestoration(jsonObject);
                listRest.add(rest);
            }
        } catch (JSONException e) {
            Log.d("JSONException", "jsone");
        }

        // return list
        return listRest;
    }


    /**
      * Connects to the server and gets the restorations of the given category_id
      * @param int id - the category id to pass to the server
      * @param double lat - reference latitude passed to the parser
      * @param double lng - reference longitude passed to the parser
      * @return ArrayList of Restoration objects
      */
    public static ArrayList<Restoration> getJSON_RestorationsByCategoryId(int id, double lat, double lng) {

        ArrayList<Restoration> listRest = new ArrayList<Restoration>();

        //prepare the string for inviting to the right entry point
        StringBuilder server_req = new StringBuilder("http://api.backend.example/");
        String lang = Locale.getDefault().getLanguage();
        server_req.append("getallrestorations_by_category?category_id=");
        server_req.append(id);
        server_req.append("&language_id=");
        if (lang.equals("it"))
            server_req.append(1);
        else
            server_req.append(2);

        String server_response;

        // Connect to the server
        BufferedReader rd = null;
        try {
            // Create a URL for the desired page
            URL url = new URL(server_req.toString());
            // Read all the text returned by the server
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            rd.close();
            server_response = sb.toString();

        } catch (SocketTimeoutException e) {
            connectionFail = true;
            Log.d("CONN", "connection failed");
            return null;

        } catch (Exception e) {
            e.printStackTrace();
            connectionFail = true;
            return null;
        } finally {
            close(rd);
        }

        // Use parseUtility to convert data into objects to display in the list
        try {
            JSONArray array = new JSONArray(server_response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                // The coordinates are only handed to the parser; the list is not sorted
                // afterwards.
                Restoration rest = ParseUtility.buildRestoration(jsonObject, lat, lng);
                listRest.add(rest);
            }
        } catch (JSONException e) {
            Log.d("JSONException", "jsone");
        }

        // return list
        return listRest;
    }


    /**
      * Connects to the server and gets all restorations
      * @param Location userLocation - user location
      * @return Restaration objects list
      */
    public static ArrayList<Restoration> getJSON_AllRestorations(Location userLocation) {

        ArrayList<Restoration> listAllRestorations = new ArrayList<Restoration>();

        //prepare the string for inviting to the right entry point
        StringBuilder server_req = new StringBuilder("http://api.backend.example/");
        String lang = Locale.getDefault().getLanguage();
        server_req.append("getallrestorations?language_id=");
        if (lang.equals("it"))
            server_req.append(1);
        else
            server_req.append(2);

        String server_response;

        // Connect to the server
        BufferedReader rd = null;
        try {
            // Create a URL for the desired page
            URL url = new URL(server_req.toString());
            // Read all the text returned by the server
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            rd.close();
            server_response = sb.toString();

        } catch (SocketTimeoutException e) {
            connectionFail = true;
            Log.d("CONN", "connection failed");
            return null;

        } catch (Exception e) {
            e.printStackTrace();
            connectionFail = true;
            return null;
        } finally {
            close(rd);
        }

        // Use parseUtility to convert data into objects to display in the list
        try {
            JSONArray array = new JSONArray(server_response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                Restoration restoration = ParseUtility.buildRestoration(jsonObject);

                // Calculate distance if possible
                if (userLocation != null) {
                    Double userLatitude = userLocation.getLatitude();
                    Double userLongitude = userLocation.getLongitude();
                    restoration.distance = CoffeeTypesUtilities.getDistance(userLatitude, userLongitude, restoration.lat, restoration.lng);
                }
                listAllRestorations.add(restoration);

                Collections.sort(listAllRestorations, new Comparator<Restoration>() {
                    @Override
                    public int compare(Restoration s1, Restoration s2) {
                        return s1.name.compareTo(s2.name);
                    }
                });
            }
        } catch (JSONException e) {
            Log.d("JSONException", "jsone");
        }

        // Order list
        if(userLocation != null) {
            // This final sort replaces any earlier ordering. It uses distance when a location is
            // known and name otherwise, with the same case-sensitive comparison as the other name
            // sorts.
            Collections.sort(listAllRestorations, new GeopointDistanceComparator());
        }
        else
            Collections.sort(listAllRestorations, new Comparator<Restoration>() {
                @Override
                public int compare(Restoration s1, Restoration s2) {
                    return s1.name.compareTo(s2.name);
                }
            });

        // return list
        return listAllRestorations;
    }


    /**
      * Connects to the server and gets first event
      * @param String titleAllEvents - category title
      * @return EventCategory with the first event's data and the number of events
      */
    static EventCategory getJSON_AllEventsShortInfo(String titleAllEvents) {

        // Only the first element's name and date are read. The remaining elements are only
        // counted.
        EventCategory allEventShortInfo = new EventCategory();

        //prepare the string for inviting to the right entry point
        StringBuilder server_req = new StringBuilder("http://api.backend.example/");
        String lang = Locale.getDefault().getLanguage();
        server_req.append("getallevents?");
        server_req.append("language_id=");
        if (lang.equals("it"))
            server_req.append(1);
        else
            server_req.append(2);

        String server_response;

        // Connect to the server
        BufferedReader rd = null;
        try {
            // Create a URL for the desired page
            URL url = new URL(server_req.toString());
            // Read all the text returned by the server
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            rd.close();
            server_response = sb.toString();
        } catch (SocketTimeoutException e) {
            connectionFail = true;
            Log.d("CONN", "connection failed");
            return null;

        } catch (Exception e) {
            e.printStackTrace();
            connectionFail = true;
            return null;
        } finally {
            close(rd);
        }

        // Use parseUtility to convert data into objects to display in the list
        try {
            JSONArray array = new JSONArray(server_response);
            // An empty array makes getJSONObject(0) throw before any field below is assigned. The
            // caller then gets a non-null EventCategory whose title, firstEventName and
            // programNumber still hold their defaults, because the JSONException is only logged.
            JSONObject jsonObject = array.getJSONObject(0);
            allEventShortInfo.title = titleAllEvents;
            allEventShortInfo.firstEventName = "";
            // programNumber counts every element of the response, not only the first one read
            // above. A response holding 7 events gives 7, while the date and name come from
            // element 0 alone.
            allEventShortInfo.programNumber = array.length();

            // firstEventDate is left unset when the key is missing or holds JSON null.
            // firstEventName instead falls back to the empty string assigned just above.
            if (!jsonObject.isNull("event_startdate"))
                allEventShortInfo.firstEventDate = jsonObject.getString("event_startdate");

            if (!jsonObject.isNull("event_name"))
                allEventShortInfo.firstEventName = jsonObject.getString("event_name");

        } catch (JSONException e) {
            Log.d("JSONException", "jsone");
        }

        // return event category
        return allEventShortInfo;
    }


    /**
      * Connects to the server and gets all events according to the given category_id
      * @param int category_id = category_id (negative for all events), int page = page number
      * @return Events objects list
      */
    public static ArrayList<Event> getJSON_AllEvents(int category_id, int page) {

        ArrayList<Event> listAllEvents = new ArrayList<Event>();

        //prepare the string for inviting to the right entry point
        StringBuilder server_req = new StringBuilder("http://api.backend.example/");
        String lang = Locale.getDefault().getLanguage();
        // A negative category uses the unpaged getallevents endpoint and ignores page entirely.
        // Zero and every positive id take the category branch, which sends both category_id and
        // page.
        if (category_id < 0)
            server_req.append("getallevents?language_id=");
        else {
            server_req.append("getevent_by_category?category_id=");
            server_req.append(category_id);
            server_req.append("&page=");
            server_req.append(page);
            server_req.append("&language_id=");
        }
        if (lang.equals("it"))
            server_req.append(1);
        else
            server_req.append(2);

        String server_response;

        // Connect to the server
        BufferedReader rd = null;
        try {
            // Create a URL for the desired page
            URL url = new URL(server_req.toString());

            // Read all the text returned by the server
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            rd.close();
            server_response = sb.toString();

        } catch (SocketTimeoutException e) {
            connectionFail = true;
            Log.d("CONN", "connection failed");
            return null;

        } catch (Exception e) {
            e.printStackTrace();
            connectionFail = true;
            return null;
        } finally {
            close(rd);
        }
        // Use parseUtility to convert data into objects to display in the list
        try {
            JSONArray array = new JSONArray(server_response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                Event event = ParseUtility.buildEvent(jsonObject);
                listAllEvents.add(event);
            }
        } catch (JSONException e) {
            Log.d("JSONException", "jsone");
        }

        // return list
        return listAllEvents;
    }


    /**
      * Connects to the server and gets all routes
      * @return ArrayList of Route objects
      */
    public static ArrayList<Route> getJSON_AllRoutes() {

        ArrayList<Route> listAllRoutes = new ArrayList<Route>();

        //prepare the string for inviting to the right entry point
        StringBuilder server_req = new StringBuilder("http://api.backend.example/");
        String lang = Locale.getDefault().getLanguage();
        server_req.append("getroutes?");
        server_req.append("language_id=");
        if (lang.equals("it"))
            server_req.append(1);
        else
            server_req.append(2);

        String server_response;

        // Connect to the server
        BufferedReader rd = null;
        try {
            // Create a URL for the desired page
            URL url = new URL(server_req.toString());

            // Read all the text returned by the server
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            rd.close();
            server_response = sb.toString();

        } catch (SocketTimeoutException e) {
            connectionFail = true;
            Log.d("CONN", "connection failed");
            return null;

        } catch (Exception e) {
            e.printStackTrace();
            connectionFail = true;
            return null;
        } finally {
            close(rd);
        }
        // Use parseUtility to convert data into objects to display in the list
        try {
            JSONArray array = new JSONArray(server_response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                Route route = ParseUtility.buildRoute(jsonObject);
                listAllRoutes.add(route);
            }
        } catch (JSONException e) {
            Log.d("JSONException", "jsone");
            Log.d("SON PASSATO DI QUI", "jsone");
        }

        // return list
        return listAllRoutes;
    }


    /**
     * Connects to the server and gets the POI groups of the given category name
     * @param String name - category name
     * @return ArrayList of GeopointGroup objects
     */
    public static ArrayList<GeopointGroup> getJSON_AllPoiGroupsByCategoryName(String name) {
        ArrayList<GeopointGroup> listAllGeopointGroups = new ArrayList<GeopointGroup>();

        //prepare the string for inviting to the right entry point
        StringBuilder server_req = new StringBuilder("http://api.backend.example/");
        String lang = Locale.getDefault().getLanguage();
        server_req.append("getallgeopointgroupsbycategory?categoryname=");
        // encode the name so it cannot break or alter the query
        try {
            // String.valueOf turns a null name into the text "null" instead of throwing. Encoding
            // turns "Musei e chiese" into "Musei+e+chiese" and "&" into "%26", so a name cannot
            // start a new query parameter.
            server_req.append(URLEncoder.encode(String.valueOf(name), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Every Java platform is required to support UTF-8, so this branch is not expected to
            // run. If it did run, the name would be appended without encoding.
            server_req.append(name);
        }
        server_req.append("&language_id=");
        if (lang.equals("it"))
            server_req.append(1);
        else
            server_req.append(2);

        String server_response;

        // Connect to the server
        BufferedReader rd = null;
        try {
            // Create a URL for the desired page
            URL url = new URL(server_req.toString());

            // Read all the text returned by the server
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            rd.close();
            server_response = sb.toString();

        } catch (SocketTimeoutException e) {
            connectionFail = true;
            Log.d("CONN", "connection failed");
            return null;

        } catch (Exception e) {
            e.printStackTrace();
            connectionFail = true;
            return null;
        } finally {
            close(rd);
        }

        // Use parseUtility to convert data into objects to display in the list
        try {
            JSONArray array = new JSONArray(server_response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                GeopointGroup geopointGroup = ParseUtility.buildGeopointGroup(jsonObject);
                // Groups whose parsed id is zero or negative are left out of the result.
                if (geopointGroup.id > 0)
                    listAllGeopointGroups.add(geopointGroup);
            }
        } catch (JSONException e) {
            Log.d("JSONException", "jsone");
        }

        // The request is logged only after parsing. When the connection fails, the method has
        // already returned and nothing is logged.
        Log.d("POI", server_req.toString());

        // return list
        return listAllGeopointGroups;
    }


    /**
     * Connects to the server and gets all POI groups
     * @return ArrayList of GeopointGroup objects
     */
    public static ArrayList<GeopointGroup> getJSON_AllPoiGroups() {
        ArrayList<GeopointGroup> listAllGeopointGroups = new ArrayList<GeopointGroup>();

        //prepare the string for inviting to the right entry point
        StringBuilder server_req = new StringBuilder("http://api.backend.example/");
        String lang = Locale.getDefault().getLanguage();
        server_req.append("getallgeopointgroups?language_id=");
        if (lang.equals("it"))
            server_req.append(1);
        else
            server_req.append(2);

        String server_response;

        // Connect to the server
        BufferedReader rd = null;
        try {
            // Create a URL for the desired page
            URL url = new URL(server_req.toString());

            // Read all the text returned by the server
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            rd.close();
            server_response = sb.toString();

        } catch (SocketTimeoutException e) {
            connectionFail = true;
            Log.d("CONN", "connection failed");
            return null;

        } catch (Exception e) {
            e.printStackTrace();
            connectionFail = true;
            return null;
        } finally {
            close(rd);
        }

        // Use parseUtility to convert data into objects to display in the list
        try {
            JSONArray array = new JSONArray(server_response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                GeopointGroup geopointGroup = ParseUtility.buildGeopointGroup(jsonObject);
                // As in the by-name lookup, groups with an id of zero or below are dropped.
                if (geopointGroup.id > 0)
                    listAllGeopointGroups.add(geopointGroup);
            }
        } catch (JSONException e) {
            Log.d("JSONException", "jsone");
        }

        // return list
        return listAllGeopointGroups;
    }


    /**
     * Connects to the server and gets all POIs of the given group_id
     * @param int group_id - the id to pass to the server
     * @param Location userLocation - user location
     * @return ArrayList of Geopoint objects for the specified group id
     */
    public static ArrayList<Geopoint> getJSON_AllPoiByGroupId(int group_id, Location userLocation) {
        ArrayList<Geopoint> listAllGeopoint = new ArrayList<Geopoint>();

        //prepare the string for inviting to the right entry point
        StringBuilder server_req = new StringBuilder("http://api.backend.example/");
        String lang = Locale.getDefault().getLanguage();
        server_req.append("getallgeopointsbygroupid?geopoint_group_id=");
        // The same group id is also passed to the parser for each element read below.
        server_req.append(group_id);
        server_req.append("&language_id=");
        if (lang.equals("it"))
            server_req.append(1);
        else
            server_req.append(2);

        String server_response;

        // Connect to the server
        BufferedReader rd = null;
        try {
            // Create a URL for the desired page
            URL url = new URL(server_req.toString());

            // Read all the text returned by the server
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            rd.close();
            server_response = sb.toString();

        } catch (SocketTimeoutException e) {
            connectionFail = true;
            Log.d("CONN", "connection failed");
            return null;

        } catch (Exception e) {
            e.printStackTrace();
            connectionFail = true;
            return null;
        } finally {
            close(rd);
        }

        // Use parseUtility to convert data into objects to display in the list
        try {
            JSONArray array = new JSONArray(server_response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                Geopoint geopoint = ParseUtility.buildGeopoint(jsonObject, group_id);

                // Calculate distance if possible
                if (userLocation != null) {
                    Double userLatitude = userLocation.getLatitude();
                    Double userLongitude = userLocation.getLongitude();
                    geopoint.distance = CoffeeTypesUtilities.getDistance(userLatitude, userLongitude, geopoint.lat, geopoint.lng);
                }
                listAllGeopoint.add(geopoint);
            }
        } catch (JSONException e) {
            Log.d("JSONException", "jsone");
        }

        // Sort POIs
        if (userLocation != null) {
            // Distance ordering applies only when distances were computed in the loop above.
            // Otherwise the name comparator below is used.
            Collections.sort(listAllGeopoint, new GeopointDistanceComparator());
        } else
            Collections.sort(listAllGeopoint, new Comparator<Geopoint>() {
                @Override
                public int compare(Geopoint s1, Geopoint s2) {
                    // Case-sensitive: uppercase initials sort before all lowercase ones, so "Zeta"
                    // comes before "albergo".
                    return s1.name.compareTo(s2.name);
                }
            });

        // return list
        return listAllGeopoint;
    }


    /**
     * Connects to the server and gets all POIs of the given group_id
     * @param int group_id - the id to pass to the server
     * @param Location userLocation - user location
     * @return ArrayList of Geopoint objects for the specified group id
     */
    public static ArrayList<Geopoint> getJSON_AllPoiByGroupIdfromMap(int group_id, Location userLocation) {
        ArrayList<Geopoint> listAllGeopoint = new ArrayList<Geopoint>();

        //prepare the string for inviting to the right entry point
        StringBuilder server_req = new StringBuilder("http://api.backend.example/");
        String lang = Locale.getDefault().getLanguage();
        server_req.append("getallgeopointsbygroupid?geopoint_group_id=");
        server_req.append(group_id);
        server_req.append("&language_id=");
        if (lang.equals("it"))
            server_req.append(1);
        else
            server_req.append(2);

        String server_response;

        // Connect to the server
        BufferedReader rd = null;
        try {
            // Create a URL for the desired page

            URL url = new URL(server_req.toString());

            // Read all the text returned by the server
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;

            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            rd.close();
            server_response = sb.toString();

        } catch (SocketTimeoutException e) {
            connectionFail = true;
            Log.d("CONN", "connection failed");
            return null;

        } catch (Exception e) {
            e.printStackTrace();
            connectionFail = true;
            return null;
        } finally {
            close(rd);
        }

        // Use parseUtility to convert data into objects to display in the list
        try {
            JSONArray array = new JSONArray(server_response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                Geopoint geopoint = ParseUtility.buildGeopoint(jsonObject, group_id);

                // Calculate distance if possible
                if (userLocation != null) {
                    Double userLatitude = userLocation.getLatitude();
                    Double userLongitude = userLocation.getLongitude();
                    geopoint.distance = CoffeeTypesUtilities.getDistance(userLatitude, userLongitude, geopoint.lat, geopoint.lng);
                }
                listAllGeopoint.add(geopoint);
            }
        } catch (JSONException e) {
            Log.d("JSONException", "jsone");
        }

        // Sort POIs
        if (userLocation != null) {
            // Without a location, the list keeps the order the server sent. Unlike
            // getJSON_AllPoiByGroupId, there is no name sort here.
            Collections.sort(listAllGeopoint, new GeopointDistanceComparator());

        }
        // return list
        return listAllGeopoint;
    }


    /**
    * Connects to the server and gets all accommodations as map points
    *
    * @param double lat - not used
    * @param double lng - not used
    * @param double distance - not used
    * @return ArrayList of MapGeopoint objects
    */
    public static ArrayList<Geopoint> getJSON_AllNearestAccomodations(double lat, double lng, double distance) {

        ArrayList<Geopoint> listAllGeopoint = new ArrayList<Geopoint>();

        //prepare the string for inviting to the right entry point
        StringBuilder server_req = new StringBuilder("http://api.backend.example/");
        String lang = Locale.getDefault().getLanguage();
        server_req.append("getallaccomodations?");
        server_req.append("language_id=");
        Log.i("Server connection", server_req.toString());
        if (lang.equals("it"))
            server_req.append(1);
        else
            server_req.append(2);

        String server_response;

        // Connect to the server
        BufferedReader rd = null;
        try {
            // Create a URL for the desired page
            URL url = new URL(server_req.toString());

            // Read all the text returned by the server
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            rd.close();
            server_response = sb.toString();

        } catch (SocketTimeoutException e) {
            connectionFail = true;
            Log.d("CONN", "connection failed");
            // Unlike the list getters that return null, the map-point getters return the empty
            // list on failure. Callers can tell a failed request from a genuinely empty result
            // only through connectionFail.
            return listAllGeopoint;

        } catch (Exception e) {
            e.printStackTrace();
            connectionFail = true;
            return listAllGeopoint;
        } finally {
            close(rd);
        }

        // Use parseUtility to convert data into objects to display in the list
        try {
            JSONArray array = new JSONArray(server_response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                // Each element is a MapGeopoint held in a Geopoint list. Code that needs
                // MapGeopoint members must cast.
                MapGeopoint mapGeopoint = ParseUtility.buildMapGeopoint(jsonObject);
                listAllGeopoint.add(mapGeopoint);
            }
        } catch (JSONException e) {
            Log.d("JSONException", "jsone");
        }

        // return list
        return listAllGeopoint;
    }


    /**
    * Connects to the server and gets all restorations as map points
    *
    * @param double lat - not used
    * @param double lng - not used
    * @param double distance - not used
    * @param Location userLocation - not used
    * @return ArrayList of MapGeopoint objects
    */
    public static ArrayList<Geopoint> getJSON_AllNearestRestorations(double lat, double lng, double distance, Location userLocation) {

        ArrayList<Geopoint> listAllGeopoint = new ArrayList<Geopoint>();


        //prepare the string for inviting to the right entry point
        StringBuilder server_req = new StringBuilder("http://api.backend.example/");
        String lang = Locale.getDefault().getLanguage();
        server_req.append("getallrestorations?");
        server_req.append("language_id=");
        if (lang.equals("it"))
            server_req.append(1);
        else
            server_req.append(2);

        String server_response;

        // Connect to the server
        BufferedReader rd = null;
        try {
            // Create a URL for the desired page
            URL url = new URL(server_req.toString());

            // Read all the text returned by the server
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            rd.close();
            server_response = sb.toString();

        } catch (SocketTimeoutException e) {
            connectionFail = true;
            Log.d("CONN", "connection failed");
            // On failure this returns the empty list, not null, matching the other map-point
            // getters.
            return listAllGeopoint;

        } catch (Exception e) {
            e.printStackTrace();
            connectionFail = true;
            return listAllGeopoint;
        } finally {
            close(rd);
        }

        // Use parseUtility to convert data into objects to display in the list
        try {
            JSONArray array = new JSONArray(server_response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                MapGeopoint mapGeopoint = ParseUtility.buildMapGeopoint(jsonObject);
                listAllGeopoint.add(mapGeopoint);
            }
        } catch (JSONException e) {
            Log.d("JSONException", "jsone");
        }

        // return list
        return listAllGeopoint;
    }


    /**
    * Connects to the server and gets POIs near the specified location
    *
    * @param double lat - latitude
    * @param double lng - longitude
    * @param double distance - search distance
    * @return ArrayList of MapGeopoint objects near the specified location
    */
    public static ArrayList<Geopoint> getJSON_AllNearestGeopoint(double lat, double lng, double distance) {

        ArrayList<Geopoint> listAllGeopoint = new ArrayList<Geopoint>();


        //prepare the string for inviting to the right entry point
        StringBuilder server_req = new StringBuilder("http://api.backend.example/");
        String lang = Locale.getDefault().getLanguage();
        server_req.append("get_nearest_geopoints?");
        server_req.append("latitude=");
        // StringBuilder.append(double) writes Double.toString, which always uses '.' as the
        // decimal separator whatever the device locale, so 45.4642 is sent as "45.4642".
        // Magnitudes below 0.001 come out in E notation, so a distance of 0.0005 is sent as
        // "5.0E-4".
        server_req.append(lat);
        server_req.append("&longitude=");
        server_req.append(lng);
        server_req.append("&distance=");
        server_req.append(distance);
        server_req.append("&language_id=");
        if (lang.equals("it"))
            server_req.append(1);
        else
            server_req.append(2);

        String server_response;

        // Connect to the server
        BufferedReader rd = null;
        try {
            // Create a URL for the desired page
            URL url = new URL(server_req.toString());

            // Read all the text returned by the server
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            rd.close();
            server_response = sb.toString();

        } catch (SocketTimeoutException e) {
            connectionFail = true;
            Log.d("CONN", "connection failed");
            // On failure this returns the empty list, not null. Check connectionFail to tell this
            // apart from a search area with no points.
            return listAllGeopoint;

        } catch (Exception e) {
            e.printStackTrace();
            connectionFail = true;
            return listAllGeopoint;
        } finally {
            close(rd);
        }

        // Use parseUtility to convert data into objects to display in the list
        try {
            JSONArray array = new JSONArray(server_response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                MapGeopoint mapGeopoint = ParseUtility.buildMapGeopoint(jsonObject);
                listAllGeopoint.add(mapGeopoint);
            }
        } catch (JSONException e) {
            Log.d("JSONException", "jsone");
        }

        // return list
        return listAllGeopoint;
    }    


    // Get a map of all event categories
    public static Map<Integer, EventCategory> getJSON_AllEventCategories() {
        Map<Integer, EventCategory> listAllCategories = new HashMap<Integer, EventCategory>();

        //prepare the string for inviting to the right entry point
        StringBuilder server_req = new StringBuilder("http://api.backend.example/");
        String lang = Locale.getDefault().getLanguage();
        // No language_id is sent with this request, unlike every other request in this class.
        server_req.append("getalleventcategories");

        String server_response;

        // Connect to the server
        BufferedReader rd = null;
        try {
            // Create a URL for the desired page
            URL url = new URL(server_req.toString());

            // Read all the text returned by the server
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            rd.close();
            server_response = sb.toString();

        } catch (SocketTimeoutException e) {
            connectionFail = true;
            Log.d("CONN", "connection failed");
            // Returns null on failure, while an unparseable body yields an empty map, matching the
            // list getters.
            return null;

        } catch (Exception e) {
            e.printStackTrace();
            connectionFail = true;
            return null;
        } finally {
            close(rd);
        }

        // Use parseUtility to convert data into objects to display in the list
        try {
            JSONArray array = new JSONArray(server_response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                Pair<Integer, EventCategory> p = ParseUtility.buildCategory(jsonObject);
                // Elements the parser rejects come back as null and are skipped. A repeated id
                // replaces the earlier category, and HashMap keeps no order, so callers must not
                // rely on iteration order.
                if (p != null) listAllCategories.put(p.first, p.second);
            }
        } catch (JSONException e) {
            Log.d("JSONException", "jsone");
        }

        // return map
        return listAllCategories;
    }
    

    /**
      * Connects to the server and gets the actual highlights
      * @return ArrayList of Event objects representing the highlights
      */
    public static ArrayList<Event> getJSON_HighLights() {

        ArrayList<Event> listAllEvents = new ArrayList<Event>();

        //prepare the string for inviting to the right entry point
        StringBuilder server_req = new StringBuilder("http://api.backend.example/");
        String lang = Locale.getDefault().getLanguage();
        // language_id is written with its own "?", so it becomes the first and only query
        // parameter.
        server_req.append("gethighlights");
        server_req.append("?language_id=");
        if (lang.equals("it"))
            server_req.append(1);
        else
            server_req.append(2);

        String server_response;

        // Connect to the server
        BufferedReader rd = null;
        try {
            // Create a URL for the desired page
            URL url = new URL(server_req.toString());
            
            // Read all the text returned by the server
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            rd.close();
            server_response = sb.toString();

        } catch (SocketTimeoutException e) {
            connectionFail = true;
            Log.d("CONN", "connection failed");
            // Null on connection failure. An unparseable body instead gives an empty or partial
            // list.
            return null;

        } catch (Exception e) {
            e.printStackTrace();
            connectionFail = true;
            return null;
        } finally {
            close(rd);
        }

        // Use parseUtility to convert data into objects to display in the list
        try {
            JSONArray array = new JSONArray(server_response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                Event event = ParseUtility.buildEvent(jsonObject);
                listAllEvents.add(event);
            }
        } catch (JSONException e) {
            Log.d("JSONException", "jsone");
        }

        // return list
        return listAllEvents;
    }
    

    /**
      * Connects to the server and gets the main events
      * @return ArrayList of Event objects representing the main events
      */
    public static ArrayList<Event> getJSON_MainEvents() {

        ArrayList<Event> listAllEvents = new ArrayList<Event>();

        //prepare the string for inviting to the right entry point
        StringBuilder server_req = new StringBuilder("http://api.backend.example/");
        String lang = Locale.getDefault().getLanguage();
        server_req.append("getmainevents");
        server_req.append("?language_id=");
        if (lang.equals("it"))
            server_req.append(1);
        else
            server_req.append(2);

        String server_response;

        // Connect to the server
        BufferedReader rd = null;
        try {
            // Create a URL for the desired page
            URL url = new URL(server_req.toString());
            
            // Read all the text returned by the server
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            rd.close();
            server_response = sb.toString();

        } catch (SocketTimeoutException e) {
            connectionFail = true;
            Log.d("CONN", "connection failed");
            return null;

        } catch (Exception e) {
            e.printStackTrace();
            connectionFail = true;
            return null;
        } finally {
            close(rd);
        }

        // Use parseUtility to convert data into objects to display in the list
        try {
            JSONArray array = new JSONArray(server_response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                Event event = ParseUtility.buildEvent(jsonObject);
                listAllEvents.add(event);
            }
        } catch (JSONException e) {
            Log.d("JSONException", "jsone");
        }

        // return list
        return listAllEvents;
    }


    /**
     * Connects to the server and gets all shops
     * @param Location userLocation - user location
     * @return ArrayList of Shop objects
     */
    public static ArrayList<Shop> getJSON_AllShops(Location userLocation) {
        ArrayList<Shop> listAllShops = new ArrayList<Shop>();

        //prepare the string for inviting to the right entry point
        StringBuilder server_req = new StringBuilder("http://api.backend.example/");
        String lang = Locale.getDefault().getLanguage();
        server_req.append("getallshops?language_id=");
        if (lang.equals("it"))
            server_req.append(1);
        else
            server_req.append(2);

        String server_response;

        // Connect to the server
        BufferedReader rd = null;
        try {
            // Create a URL for the desired page
            URL url = new URL(server_req.toString());

            // Read all the text returned by the server
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            rd.close();
            server_response = sb.toString();
        } catch (SocketTimeoutException e) {
            connectionFail = true;
            Log.d("CONN", "connection failed");
            return null;

        } catch (Exception e) {
            e.printStackTrace();
            connectionFail = true;
            return null;
        } finally {
            close(rd);
        }

        // Use parseUtility to convert data into objects to display in the list
        try {
            JSONArray array = new JSONArray(server_response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                Shop shop = ParseUtility.buildShop(jsonObject);

                // Calculate distance if possible
                if (userLocation != null) {
                    Double userLatitude = userLocation.getLatitude();
                    Double userLongitude = userLocation.getLongitude();
                    shop.distance = CoffeeTypesUtilities.getDistance(userLatitude, userLongitude, shop.lat, shop.lng);
                }
                listAllShops.add(shop);
            }
        } catch (JSONException e) {
            Log.d("JSONException", "jsone");
        }

        // Order list
        if (userLocation != null) {
            // Without a location, the shops stay in server order; no name sort is applied.
            Collections.sort(listAllShops, new GeopointDistanceComparator());
        }

        // return list
        return listAllShops;
    }


    /**
      * Connects to the server and gets all programs
      * @return
      * Map object: id, EventCategory
      */
    public static Map<Integer, EventCategory> getJSON_AllPrograms() {
        Map<Integer, EventCategory> listAllCategories = new HashMap<Integer, EventCategory>();

        //prepare the string for inviting to the right entry point
        StringBuilder server_req = new StringBuilder("http://api.backend.example/");
        String lang = Locale.getDefault().getLanguage();
        server_req.append("getalleventprograms?language_id=");
        if (lang.equals("it"))
            server_req.append(1);
        else
            server_req.append(2);

        String server_response;

        // Connect to the server
        BufferedReader rd = null;
        try {
            // Create a URL for the desired page
            URL url = new URL(server_req.toString());

            // Read all the text returned by the server
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            rd.close();
            server_response = sb.toString();
        } catch (SocketTimeoutException e) {
            connectionFail = true;
            Log.d("CONN", "connection failed");
            // Null on connection failure. A malformed element ends the loop, and entries added
            // before it remain in the map.
            return null;

        } catch (Exception e) {
            e.printStackTrace();
            connectionFail = true;
            return null;
        } finally {
            close(rd);
        }

        // Use parseUtility to convert data into objects to display in the list
        try {
            JSONArray array = new JSONArray(server_response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                Pair<Integer, EventCategory> p = ParseUtility.buildProgram(jsonObject);
                // A null pair is skipped, and a later element with the same id overwrites the
                // earlier entry. The map has no defined order.
                if (p != null) listAllCategories.put(p.first, p.second);
            }
        } catch (JSONException e) {
            Log.d("JSONException", "jsone");
        }

        // return map
        return listAllCategories;
    }


    // Get the details of the given program
    public static EventProgram getJSON_ProgramDetails(int id) {
        // All parsed programs are collected, but only the first is returned. Null covers both a
        // failed connection and a response with no usable program, so only connectionFail tells
        // these two cases apart.
        ArrayList<EventProgram> programs = new ArrayList<>();

        //prepare the string for inviting to the right entry point
        StringBuilder server_req = new StringBuilder("http://api.backend.example/");
        String lang = Locale.getDefault().getLanguage();
        server_req.append("getevents_by_program?event_program_id=");
        server_req.append(id);
        server_req.append("&language_id=");
        if (lang.equals("it"))
            server_req.append(1);
        else
            server_req.append(2);

        String server_response;

        // Connect to the server
        BufferedReader rd = null;
        try {
            // Create a URL for the desired page
            URL url = new URL(server_req.toString());

            // Read all the text returned by the server
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            rd.close();
            server_response = sb.toString();

        } catch (SocketTimeoutException e) {
            connectionFail = true;
            Log.d("CONN", "connection failed");
            return null;

        } catch (Exception e) {
            e.printStackTrace();
            connectionFail = true;
            return null;
        } finally {
            close(rd);
        }

        // Use parseUtility to convert data into objects to display in the list
        try {
            JSONArray array = new JSONArray(server_response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                EventProgram p = ParseUtility.buildProgramDetails(jsonObject);
                // Null results from the parser are skipped, so the returned program is the first
                // one that parsed to a non-null value.
                if (p != null) programs.add(p);
            }
        } catch (JSONException e) {
            Log.d("JSONException", "jsone");
        }

        // return the first program, if any
        return programs.isEmpty() ? null : programs.get(0);
    }

    /**
     * Connects to the server and gets all shops near the specified location
     *
     * @param double lat - latitude
     * @param double lng - longitude
     * @param double distance - search distance
     * @return ArrayList of MapGeopoint objects near the specified location
     */
    public static ArrayList<Geopoint> getJSON_AllNearestShops(double lat, double lng, double distance) {

        ArrayList<Geopoint> listAllGeopoint = new ArrayList<Geopoint>();


        //prepare the string for inviting to the right entry point
        StringBuilder server_req = new StringBuilder("http://api.backend.example/");
        String lang = Locale.getDefault().getLanguage();
        server_req.append("get_nearest_shops?");
        server_req.append("latitude=");
        // Double.toString is locale-independent, so the coordinates always use '.'. Values below
        // 0.001, for instance a distance of 0.0005, are sent as "5.0E-4".
        server_req.append(lat);
        server_req.append("&longitude=");
        server_req.append(lng);
        server_req.append("&distance=");
        server_req.append(distance);
        server_req.append("&language_id=");
        if (lang.equals("it"))
            server_req.append(1);
        else
            server_req.append(2);

        String server_response;

        // Connect to the server
        BufferedReader rd = null;
        try {
            // Create a URL for the desired page
            URL url = new URL(server_req.toString());

            // Read all the text returned by the server
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            rd.close();
            server_response = sb.toString();

        } catch (SocketTimeoutException e) {
            connectionFail = true;
            Log.d("CONN", "connection failed");
            // On failure this returns the empty list, not null, like the other nearest-point
            // getters.
            return listAllGeopoint;

        } catch (Exception e) {
            e.printStackTrace();
            connectionFail = true;
            return listAllGeopoint;
        } finally {
            close(rd);
        }

        // Use parseUtility to convert data into objects to display in the list
        try {
            JSONArray array = new JSONArray(server_response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                MapGeopoint mapGeopoint = ParseUtility.buildMapGeopoint(jsonObject);
                listAllGeopoint.add(mapGeopoint);
            }
        } catch (JSONException e) {
            Log.d("JSONException", "jsone");
        }

        // return list
        return listAllGeopoint;
    }


    /**
      * Connects to the server and gets the route with the given id
      * @param int id - route id
      * @return ArrayList of Route object - a structure representing the data of the route
      */
    static ArrayList<Route> getJSON_Route(int id) {
        ArrayList<Route> listAllRoutes = new ArrayList<Route>();

        //prepare the string for inviting to the right entry point
        StringBuilder server_req = new StringBuilder("http://api.backend.example/");
        server_req.append("getroute_with_name_and_description?route_id=");
        server_req.append(id);
        server_req.append("&language_id=");
        String lang = Locale.getDefault().getLanguage();
        if (lang.equals("it"))
            server_req.append(1);
        else
            server_req.append(2);

        String server_response;

        // Connect to the server
        BufferedReader rd = null;
        try {
            // Create a URL for the desired page
            URL url = new URL(server_req.toString());
            // Read all the text returned by the server
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            rd.close();
            server_response = sb.toString();

        } catch (SocketTimeoutException e) {
            connectionFail = true;
            Log.d("CONN", "connection failed");
            // Null on connection failure, but an empty list when the body is not a JSON object.
            return null;

        } catch (Exception e) {
            e.printStackTrace();
            connectionFail = true;
            return null;
        } finally {
            close(rd);
        }

        // Use parseUtility to convert data into objects to display in the list
        try {
            // This endpoint answers with a single JSON object, not an array. The list therefore
            // holds at most one route, and a body that is not an object leaves it empty.
            JSONObject jsonObject = new JSONObject(server_response);
            Route route = ParseUtility.buildRoute(jsonObject);
            listAllRoutes.add(route);

        } catch (JSONException e) {
            Log.d("JSONException", "jsone");
        }

        // return list
        return listAllRoutes;
    }

    /**
     * Closes the reader of a request whose read failed before its own rd.close(). A reader that was
     * never opened (null) or is already closed is left as it is.
     */
    private static void close(BufferedReader rd) {
        try {
            if (rd != null)
                rd.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
