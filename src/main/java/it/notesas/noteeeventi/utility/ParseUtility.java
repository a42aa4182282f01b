/*
 * Turns JSON objects from a web service and rows from local database cursors into the app's item
 * objects: posts, authors, accommodations, restaurants, shops, routes, events, event programs,
 * event categories and map points. Most JSON builders read a key only when it is present and
 * non-null, and otherwise fall back to a local default such as 0, an empty string, null or the
 * "n.d." placeholder. Each JSON builder catches JSONException, logs it and returns what was filled
 * in before the failure; the two Pair builders return null instead. The distance overloads wrap
 * the plain builders, several builders share fetchFirstPicture for the first image URL, and
 * buildProgramDetails reuses buildEvent for each nested event. The Cursor builders read fixed
 * column positions given in the table comment above each one, so they depend on the query
 * returning columns in exactly that order.
 */
package it.notesas.noteeeventi.utility;

import android.database.Cursor;
import android.util.Log;
import android.util.Pair;

import it.notesas.noteeeventi.R;
import it.notesas.noteeeventi.item.Accomodation;
import it.notesas.noteeeventi.item.Author;
import it.notesas.noteeeventi.item.Category;
import it.notesas.noteeeventi.item.Event;
import it.notesas.noteeeventi.item.EventCategory;
import it.notesas.noteeeventi.item.EventProgram;
import it.notesas.noteeeventi.item.Geopoint;
import it.notesas.noteeeventi.item.GeopointGroup;
import it.notesas.noteeeventi.item.Hospitality;
import it.notesas.noteeeventi.item.MapGeopoint;
import it.notesas.noteeeventi.item.Post;
import it.notesas.noteeeventi.item.Ranking;
import it.notesas.noteeeventi.item.Restoration;
import it.notesas.noteeeventi.item.Route;
import it.notesas.noteeeventi.item.Service;
import it.notesas.noteeeventi.item.Shop;
import it.notesas.noteeeventi.item.tracking.CacheEvent;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static helpers and no fields, so each call builds a fresh object from its input
 * alone; buildEvent is the one method that also consults CacheEvent.
 */
public class ParseUtility {

	/**
	 * Reports whether the categories array holds an entry whose slug equals the given name after
	 * spaces are stripped and letters lowercased, so "Eventi Speciali" is compared as
	 * "eventispeciali". A null category always matches and returns true without reading the JSON.
	 * The slugs themselves are compared as stored, with no normalising.
	 */
	public static boolean findCategory(JSONObject mJSONObject, String category){
		boolean iscategory= false;
		if(category == null){
			iscategory = true;
		}else{
			// replaceAll takes a regex, but a single space is literal in one, so only space
			// characters are removed; tabs and other whitespace stay in the compared value.
			String testcategory = category.replaceAll(" ", "").toLowerCase();
			try {
				// A missing or null categories key leaves the result false.
				if (!mJSONObject.isNull("categories")){
					JSONArray categories = mJSONObject.getJSONArray("categories");
					// The loop does not stop at the first match, but later entries never reset the
					// flag, so the result is the same as stopping early.
					for(int i=0; i<categories.length(); i++){
						JSONObject c = (JSONObject)categories.get(i);
						if(!c.isNull("slug")){
							if(c.getString("slug").equals(testcategory))
								iscategory = true;
						}
					}
				}
			}
			catch (JSONException e) {
				// On a JSONException the method still returns, with true only if a matching slug
				// was found before the entry that failed.
				Log.d("JSONException", e.toString());
			}
		}
		return iscategory;
	}

	/**
	 * Builds a Post from a post object, or returns null when findCategory finds the "eventi" slug,
	 * so callers must handle null for posts filed under that category. Text fields default to an
	 * empty string and the id to 0.
	 */
	public static Post buildPost(JSONObject mJSONObject, String mycategory) {
		Post post = null;
		int id=0;
		String url="";
		String title="";
		String title_plain="";
		String excerpt="";
		Date date = null;
		Date modified = null;
		ArrayList<String> imagesUrl = new ArrayList<String>();
		@SuppressWarnings("unused")
		ArrayList<String> categories = new ArrayList<String>();
		try {
			// A JSONException thrown after this check leaves the partly filled Post to be
			// returned, not null.
			if(!findCategory(mJSONObject,"eventi")){
				post = new Post();
				if (!mJSONObject.isNull("id")){
					id = mJSONObject.getInt("id");
				}
				post.id = id;
				if (!mJSONObject.isNull("url")){
					url = mJSONObject.getString("url");
				}
				post.url = url;
				if (!mJSONObject.isNull("title")){
					title = mJSONObject.getString("title");
				}
				post.title = title;
				if (!mJSONObject.isNull("title_plain")){
					title_plain = mJSONObject.getString("title_plain");
				}
				post.title_plain = title_plain;
				if (!mJSONObject.isNull("excerpt")){
					excerpt = mJSONObject.getString("excerpt");
				}
				post.excerpt = excerpt;
				// Both timestamps are parsed with the pattern yyyy-MM-dd HH:mm:ss; a missing key
				// leaves the field null.
				if (!mJSONObject.isNull("date")){
					date = CoffeeTypesUtilities.dateFromString(mJSONObject.getString("date"), "yyyy-MM-dd HH:mm:ss");
				}
				post.date = date;
				if (!mJSONObject.isNull("modified")){
					modified = CoffeeTypesUtilities.dateFromString(mJSONObject.getString("modified"), "yyyy-MM-dd HH:mm:ss");
				}
				post.modified = modified;
				// The nested author object goes to buildAuthor, which supplies its own defaults.
				// Without the key, post.author keeps whatever Post initialises it to.
				if (!mJSONObject.isNull("author")){
					JSONObject author = mJSONObject.getJSONObject("author");
					post.author = buildAuthor(author);
				}
				// Only attachments that have an images.thumbnail.url chain contribute; a missing
				// or null link at any level is skipped. post.imagesUrl therefore gets one
				// thumbnail URL per such attachment, in array order.
				if (!mJSONObject.isNull("attachments")){
					JSONArray attachments = mJSONObject.getJSONArray("attachments");
					for(int i=0; i<attachments.length(); i++){
						JSONObject el = attachments.getJSONObject(i);
						if(!el.isNull("images")){
							JSONObject images = el.getJSONObject("images");
							if(!images.isNull("thumbnail")){
								JSONObject thumbnail = images.getJSONObject("thumbnail");
								if(!thumbnail.isNull("url")){
									url = thumbnail.getString("url");
									post.imagesUrl.add(url);
								}

							}
						}
					}
				}
			}

		}
		catch (JSONException e) {
			// Fields assigned before the failing read stay on the returned post; later ones keep
			// the Post defaults.
			Log.d("JSONException", e.toString());
		}

		return post;
	}

	/**
	 * Copies the author fields onto a new Author, using 0 for a missing id and an empty string for
	 * each missing text field. The profile URL is read from the key urlAuthor.
	 */
	public static Author buildAuthor(JSONObject mJSONObject) {
		Author author = new Author();
		int idAuthor = 0;
		String name = "";
		String first_name = "";
		String last_name = "";
		String nickname = "";
		String urlAuthor = "";
		String description = "";
		try {
			if (!mJSONObject.isNull("id")){
				idAuthor = mJSONObject.getInt("id");
			}
			author.idAuthor=idAuthor;
			if (!mJSONObject.isNull("name")){
				name = mJSONObject.getString("name");
			}
			author.name = name;
			if (!mJSONObject.isNull("first_name")){
				first_name = mJSONObject.getString("first_name");
			}
			author.first_name = first_name;
			if (!mJSONObject.isNull("last_name")){
				last_name = mJSONObject.getString("last_name");
			}
			author.last_name = last_name;
			if (!mJSONObject.isNull("nickname")){
				nickname = mJSONObject.getString("nickname");
			}
			author.nickname=nickname;
			if (!mJSONObject.isNull("urlAuthor")){
				urlAuthor = mJSONObject.getString("urlAuthor");
			}
			author.urlAuthor = urlAuthor;
			if (!mJSONObject.isNull("description")){
				description = mJSONObject.getString("description");
			}
			author.description = description;

		}
		catch (JSONException e) {
			// A failed read returns the Author with only the fields before it filled in.
			Log.d("JSONException", e.toString());
		}
		return author;
	}

	/**
	 * Builds an accommodation from its JSON record. Descriptive and contact fields default to the
	 * "n.d." placeholder; name, picture and typology default to an empty string; coordinates
	 * default to 0.0. A record without a position is therefore placed at 0,0 for any distance
	 * computed later.
	 */
	public static Accomodation buildAccomodation(JSONObject mJSONObject) {

		Accomodation accomodation = new Accomodation();
		int id = 0;
		String name = "";
		Double lat = 0.0;
		Double lng = 0.0;
		String description = "n.d.";
		String address = "n.d.";
		String cap = "n.d.";
		String village = "n.d.";
		String phoneNumber = "n.d.";
		String mobileNumber = "n.d.";
		String email = "n.d.";
		String website = "n.d.";
		String picture = "";
		String tipology = "";
		int weight = 0;
		ArrayList<Service> services = new ArrayList<Service>();
		ArrayList<Hospitality> hospitalities = new ArrayList<Hospitality>();
		Ranking ranking = new Ranking();
		int disabilityLevel = 0;
		String disabilityLevelDetail = "";

		try {
			// The identifier is read from accomodation_id, not id.
			if (!mJSONObject.isNull("accomodation_id")) {
				id = mJSONObject.getInt("accomodation_id");
			}
			accomodation.id = id;
			if (!mJSONObject.isNull("name")) {
				name = mJSONObject.getString("name");
			}
			accomodation.name = name;
			if (!mJSONObject.isNull("latitude")) {
				lat = mJSONObject.getDouble("latitude");
			}
			accomodation.lat = lat;
			if (!mJSONObject.isNull("longitude")) {
				lng = mJSONObject.getDouble("longitude");
			}
			accomodation.lng = lng;
			if (!mJSONObject.isNull("description")) {
				description = mJSONObject.getString("description");
			}
			accomodation.description = description;
			if (!mJSONObject.isNull("address")) {
				address = mJSONObject.getString("address");
			}
			accomodation.address = address;
			if (!mJSONObject.isNull("cap")) {
				cap = mJSONObject.getString("cap");
			}
			accomodation.cap = cap;
			// The city value passes through a local named village before landing in
			// accomodation.city.
			if (!mJSONObject.isNull("city")) {
				village = mJSONObject.getString("city");
			}
			accomodation.city = village;
			if (!mJSONObject.isNull("email")) {
				email = mJSONObject.getString("email");
			}
			accomodation.email = email;
			// A present, non-empty number gets the fixed prefix "+39 ", so "12345" becomes "+39
			// 12345". An empty string or a missing key keeps "n.d.", so the prefix never appears
			// on its own.
			if (!mJSONObject.isNull("phonenumber")) {
				if (!mJSONObject.getString("phonenumber").equals("")){
					phoneNumber ="+39 " + mJSONObject.getString("phonenumber");
				}
			}
			accomodation.phoneNumber = phoneNumber;
			if (!mJSONObject.isNull("mobilenumber")) {
				if (!mJSONObject.getString("mobilenumber").equals("")){
					mobileNumber = "+39 " +mJSONObject.getString("mobilenumber");
				}
			}
			accomodation.mobileNumber = mobileNumber;
			if (!mJSONObject.isNull("website")) {
				website = mJSONObject.getString("website");
			}
			accomodation.website = website;
			if (!mJSONObject.isNull("picture")) {
				picture = mJSONObject.getString("picture");
			}
			accomodation.picture = picture;
			// The picture URL is the first element of the images array, via fetchFirstPicture, and
			// is "n.d." when there is none. A first element without an image key throws, which
			// skips every field read after this one.
			accomodation.pictureUrl = fetchFirstPicture(mJSONObject, "images");
			// The category key is read as a single string and kept as the typology. Restoration
			// and Shop read category arrays instead.
			if (!mJSONObject.isNull("category")) {
				tipology = mJSONObject.getString("category");
			}
			accomodation.typology = tipology;
			if (!mJSONObject.isNull("weight")) {
				weight = mJSONObject.getInt("weight");
			}
			accomodation.weight = weight;
			// Only the first entry of the ranking array is used. An empty array makes
			// getJSONObject(0) throw, which abandons disability, services and hospitalities and
			// also leaves accomodation.ranking unassigned.
			if (!mJSONObject.isNull("ranking")) {
				JSONArray array_rankings =  mJSONObject.getJSONArray("ranking");
				JSONObject ranking_jsonObj = array_rankings.getJSONObject(0);
					int ranking_tipology = 0;
					int ranking_rank = 0;
					if (!ranking_jsonObj.isNull("tipology")) {
						ranking_tipology = ranking_jsonObj.getInt("tipology");
					}
					ranking.tipology = ranking_tipology;
					if (!ranking_jsonObj.isNull("rank")) {
						ranking_rank = ranking_jsonObj.getInt("rank");
					}
					ranking.rank = ranking_rank;

			}
			// Without a ranking key, this is the Ranking created above with neither field set, so
			// it holds whatever a new Ranking starts with.
			accomodation.ranking = ranking;
			if (!mJSONObject.isNull("disability_level")) {
				disabilityLevel = mJSONObject.getInt("disability_level");
			}
			accomodation.disabilityLevel = disabilityLevel;
			if (!mJSONObject.isNull("disabilityLevelDetail")) {
				disabilityLevelDetail = mJSONObject.getString("disabilityLevelDetail");
			}
			accomodation.disabilityLevelDetail = disabilityLevelDetail;
			// Each services entry becomes a Service with id 0 and an empty name as defaults. The
			// list is assigned even when empty, so a missing key gives an empty list rather than
			// null.
			if (!mJSONObject.isNull("services")) {
				JSONArray array_services =  mJSONObject.getJSONArray("services");
				for(int i=0; i<array_services.length(); i++) {
					JSONObject services_jsonObj = array_services.getJSONObject(i);
					Service service = new Service();
					int service_id = 0;
					String service_name = "";
					if (!services_jsonObj.isNull("service_id")) {
						service_id = services_jsonObj.getInt("service_id");
					}
					service.id = service_id;
					if (!services_jsonObj.isNull("service_name")) {
						service_name = services_jsonObj.getString("service_name");
					}
					service.name = service_name;
					services.add(service);
				}
			}
			accomodation.services = services;
			// Hospitalities are collected the same way: each pairs an id with a number, and both
			// default to 0.
			if (!mJSONObject.isNull("hospitalities")) {
				JSONArray array_hospitalities =  mJSONObject.getJSONArray("hospitalities");
				for(int i=0; i<array_hospitalities.length(); i++) {
					JSONObject hospitality_jsonObj = array_hospitalities.getJSONObject(i);
					Hospitality hospitality = new Hospitality();
					int hospitality_id = 0;
					int hospitality_number = 0;
					if (!hospitality_jsonObj.isNull("hospitality_id")) {
						hospitality_id = hospitality_jsonObj.getInt("hospitality_id");
					}
					hospitality.id = hospitality_id;
					if (!hospitality_jsonObj.isNull("number")) {
						hospitality_number = hospitality_jsonObj.getInt("number");
					}
					hospitality.number = hospitality_number;
					hospitalities.add(hospitality);
				}
			}
			accomodation.hospitalities = hospitalities;

		}
		catch (JSONException e) {
			// Lists and the ranking are assigned only after their parsing finishes. A failure
			// inside a loop therefore leaves those fields as Accomodation initialises them, not
			// partly filled.
			Log.d("JSONException", e.toString());
		}

		return accomodation;
	}

	/**
	 * Parses with the one-argument overload, then sets distance from the parsed coordinates to the
	 * given point using CoffeeTypesUtilities.getDistance, entity position first. A record without
	 * coordinates is measured from 0.0, 0.0.
	 */
	public static Accomodation buildAccomodation(JSONObject mJSONObject, double latitude, double longitude) {
		Accomodation accomodation = buildAccomodation(mJSONObject);
		accomodation.distance  = CoffeeTypesUtilities.getDistance(accomodation.lat, accomodation.lng, latitude, longitude);
		return accomodation;
	}


	/**
	 * Builds a Route whose text fields and coordinates default to null rather than "n.d." or 0.0.
	 * A missing start or end point can therefore be told apart from a point at 0,0.
	 */
	public static Route buildRoute(JSONObject mJSONObject) {
		Route route = new Route();
		int id = 0;
		String name = null;
		String description = null;
		String startAddress = null;
		String picture= null;
		String pictureUrl= null;
		Double startLat = null;
		Double startLng = null;
		Double endLat = null;
		Double endLng = null;

		try {
			if (!mJSONObject.isNull("id")) {
				id = mJSONObject.getInt("id");
			}
			route.id = id;
			if (!mJSONObject.isNull("name")) {
				name = mJSONObject.getString("name");
			}
			route.name = name;
			if (!mJSONObject.isNull("description")) {
				description = mJSONObject.getString("description");
			}
			route.description = description;
			// An empty picture or picture_url string is turned into null, so consumers only need a
			// null check. For example, "" becomes null while "r.jpg" is kept.
			if (!mJSONObject.isNull("picture")) {
				picture = mJSONObject.getString("picture");
				if(picture.equals(""))
					picture = null;
			}
			route.picture = picture;
			if (!mJSONObject.isNull("picture_url")) {
				pictureUrl = mJSONObject.getString("picture_url");
				if(pictureUrl.equals("") )
					pictureUrl = null;
			}
			route.pictureUrl = pictureUrl;
			// Address and coordinates sit in a nested try. If a NumberFormatException is raised
			// here, it is logged, and the name, description and pictures already set are kept.
			// Location fields not yet reached stay unassigned.
			try {
				if (!mJSONObject.isNull("start_address")) {
					startAddress = mJSONObject.getString("start_address");
				}
				route.startAddress = startAddress;
				if (!mJSONObject.isNull("start_latitude")) {
					startLat = mJSONObject.getDouble("start_latitude");
				}
				route.startLat = startLat;
				if (!mJSONObject.isNull("start_longitude")) {
					startLng = mJSONObject.getDouble("start_longitude");
				}
				route.startLng = startLng;
				if (!mJSONObject.isNull("end_latitude")) {
					endLat = mJSONObject.getDouble("end_latitude");
				}
				route.endLat = endLat;
				if (!mJSONObject.isNull("end_longitude")) {
					endLng = mJSONObject.getDouble("end_longitude");
				}
				route.endLng = endLng;
			}
			catch(NumberFormatException e){
				Log.d("buildRoute","NumberFormatException");
			}
		}
		catch (JSONException e) {
			Log.d("JSONException", e.toString());
		}

		return route;
	}



	/**
	 * Builds a Restoration with the same defaults and number prefixing as buildAccomodation. It
	 * adds weekly closed days and a category list, and reads a full rankings array instead of a
	 * single ranking.
	 */
	public static Restoration buildRestoration(JSONObject mJSONObject) {

		Restoration restoration = new Restoration();
		int id = 0;
		String name = "";
		Double lat = 0.0;
		Double lng = 0.0;
		String description = "n.d.";
		String address = "n.d.";
		String cap = "n.d.";
		String village = "n.d.";
		String phoneNumber = "n.d.";
		String mobileNumber = "n.d.";
		String email = "n.d.";
		String website = "n.d.";
		String picture = "";
		Boolean mon = false;
		Boolean tue = false;
		Boolean wed = false;
		Boolean thu = false;
		Boolean fri = false;
		Boolean sat = false;
		Boolean sun = false;
		ArrayList<Category> categories =  new ArrayList<Category>();
		int weight = 0;
		ArrayList<Service> services = new ArrayList<Service>();
		int disabilityLevel = 0;
		String disabilityLevelDetail = "";
		ArrayList<Ranking> rankings = new ArrayList<Ranking>();

		try {
			// The identifier comes from restoration_id.
			if (!mJSONObject.isNull("restoration_id")) {
				id = mJSONObject.getInt("restoration_id");
			}
			restoration.id = id;
			if (!mJSONObject.isNull("name")) {
				name = mJSONObject.getString("name");
			}
			restoration.name = name;
			if (!mJSONObject.isNull("latitude")) {
				lat = mJSONObject.getDouble("latitude");
			}
			restoration.lat = lat;
			if (!mJSONObject.isNull("longitude")) {
				lng = mJSONObject.getDouble("longitude");
			}
			restoration.lng = lng;
			if (!mJSONObject.isNull("description")) {
				description = mJSONObject.getString("description");
			}
			restoration.description = description;
			if (!mJSONObject.isNull("address")) {
				address = mJSONObject.getString("address");
			}
			restoration.address = address;
			if (!mJSONObject.isNull("cap")) {
				cap = mJSONObject.getString("cap");
			}
			restoration.cap = cap;
			if (!mJSONObject.isNull("city")) {
				village = mJSONObject.getString("city");
			}
			restoration.city = village;
			if (!mJSONObject.isNull("email")) {
				email = mJSONObject.getString("email");
			}
			restoration.email = email;
			if (!mJSONObject.isNull("phonenumber")) {
				if (!mJSONObject.getString("phonenumber").equals("")){
					phoneNumber ="+39 " + mJSONObject.getString("phonenumber");
				}
			}
			restoration.phoneNumber = phoneNumber;
			if (!mJSONObject.isNull("mobilenumber")) {
				if (!mJSONObject.getString("mobilenumber").equals("")){
					mobileNumber = "+39 " +mJSONObject.getString("mobilenumber");
				}
			}
			restoration.mobileNumber = mobileNumber;
			if (!mJSONObject.isNull("website")) {
				website = mJSONObject.getString("website");
			}
			restoration.website = website;
			if (!mJSONObject.isNull("picture")) {
				picture = mJSONObject.getString("picture");
			}
			restoration.picture = picture;
			restoration.pictureUrl = fetchFirstPicture(mJSONObject, "images");
			// Only the first object of closed_days is read, with one boolean per weekday name; a
			// missing or null weekday counts as open. An empty array throws on getJSONObject(0),
			// which skips the closedDays writes and every field after them.
			if (!mJSONObject.isNull("closed_days")) {
				JSONArray array_closedDays =  mJSONObject.getJSONArray("closed_days");
				JSONObject closedDays_jsonObj = array_closedDays.getJSONObject(0);
				if (!closedDays_jsonObj.isNull("monday")) {
					mon = closedDays_jsonObj.getBoolean("monday");
				}
				if (!closedDays_jsonObj.isNull("tuesday")) {
					tue = closedDays_jsonObj.getBoolean("tuesday");
				}
				if (!closedDays_jsonObj.isNull("wednesday")) {
					wed = closedDays_jsonObj.getBoolean("wednesday");
				}
				if (!closedDays_jsonObj.isNull("thursday")) {
					thu = closedDays_jsonObj.getBoolean("thursday");
				}
				if (!closedDays_jsonObj.isNull("friday")) {
					fri = closedDays_jsonObj.getBoolean("friday");
				}
				if (!closedDays_jsonObj.isNull("saturday")) {
					sat = closedDays_jsonObj.getBoolean("saturday");
				}
				if (!closedDays_jsonObj.isNull("sunday")) {
					sun = closedDays_jsonObj.getBoolean("sunday");
				}
			}
			// closedDays is indexed from Monday = 0 to Sunday = 6. All seven slots are written
			// even without closed_days, which needs an array of at least seven elements on
			// Restoration.
			restoration.closedDays[0] = mon;
			restoration.closedDays[1] = tue;
			restoration.closedDays[2] = wed;
			restoration.closedDays[3] = thu;
			restoration.closedDays[4] = fri;
			restoration.closedDays[5] = sat;
			restoration.closedDays[6] = sun;
			// Restaurant categories use the plain id and name keys, stored as Category.id and
			// Category.label. The event builder reads prefixed keys into the same fields.
			if (!mJSONObject.isNull("categories")) {
				JSONArray array_categories =  mJSONObject.getJSONArray("categories");
				for(int i=0; i<array_categories.length(); i++) {
					JSONObject category_jsonObj = array_categories.getJSONObject(i);
					Category category = new Category();
					if (!category_jsonObj.isNull("id")) {
						category.id = category_jsonObj.getInt("id");
					}
					if (!category_jsonObj.isNull("name")) {
						category.label = category_jsonObj.getString("name");
					}
					categories.add(category);
				}
			}
			restoration.categories = categories;
			if (!mJSONObject.isNull("weight")) {
				weight = mJSONObject.getInt("weight");
			}
			restoration.weight = weight;
			// Every rankings entry is kept in order, each with tipology and rank defaulting to 0.
			// A missing key gives an empty list.
			if (!mJSONObject.isNull("rankings")) {
				JSONArray array_rankings =  mJSONObject.getJSONArray("rankings");
				for(int i=0; i<array_rankings.length(); i++) {
					JSONObject ranking_jsonObj = array_rankings.getJSONObject(i);
					Ranking ranking = new Ranking();
					int ranking_tipology = 0;
					int ranking_rank = 0;
					if (!ranking_jsonObj.isNull("tipology")) {
						ranking_tipology = ranking_jsonObj.getInt("tipology");
					}
					ranking.tipology = ranking_tipology;
					if (!ranking_jsonObj.isNull("rank")) {
						ranking_rank = ranking_jsonObj.getInt("rank");
					}
					ranking.rank = ranking_rank;
					rankings.add(ranking);
				}
			}
			restoration.rankings = rankings;
			if (!mJSONObject.isNull("disability_level")) {
				disabilityLevel = mJSONObject.getInt("disability_level");
			}
			restoration.disabilityLevel = disabilityLevel;
			if (!mJSONObject.isNull("disabilityLevelDetail")) {
				disabilityLevelDetail = mJSONObject.getString("disabilityLevelDetail");
			}
			restoration.disabilityLevelDetail = disabilityLevelDetail;
			if (!mJSONObject.isNull("services")) {
				JSONArray array_services =  mJSONObject.getJSONArray("services");
				for(int i=0; i<array_services.length(); i++) {
					JSONObject services_jsonObj = array_services.getJSONObject(i);
					Service service = new Service();
					int service_id = 0;
					String service_name = "";
					if (!services_jsonObj.isNull("service_id")) {
						service_id = services_jsonObj.getInt("service_id");
					}
					service.id = service_id;
					if (!services_jsonObj.isNull("service_name")) {
						service_name = services_jsonObj.getString("service_name");
					}
					service.name = service_name;
					services.add(service);
				}
			}
			restoration.services = services;
		}
		catch (JSONException e) {
			// Fields after the failing read keep the Restoration defaults. The lists are assigned
			// only once complete, so they are never partly filled.
			Log.d("JSONException", e.toString());
		}

		return restoration;
	}

	/**
	 * Works like the Accomodation overload: parse first, then compute distance from the parsed
	 * position to the reference point.
	 */
	public static Restoration buildRestoration(JSONObject mJSONObject, double latitude, double longitude) {
		Restoration restoration = buildRestoration(mJSONObject);
		restoration.distance  = CoffeeTypesUtilities.getDistance(restoration.lat, restoration.lng, latitude, longitude);
		return restoration;
	}


	/**
	 * Builds an Event from its JSON record. Most text fields default to the "n.d." placeholder and
	 * numbers to 0. After parsing, a shared counter is copied from CacheEvent when that cache
	 * already holds the event.
	 */
	public static Event buildEvent(JSONObject mJSONObject){

		Event event = new Event();
		int id=0;
		String name="n.d.";
		String description="n.d.";
		String phoneNumber="n.d.";
		String mobileNumber="n.d.";
		String startDate="n.d.";
		String endDate="n.d.";
		String webSite="n.d.";
		String organizer="n.d.";
		String ticketPrice="n.d.";
		String email="n.d.";
		int weight=0;
		int deferred=0;
		String picture="n.d.";
		String pictureUrl="n.d.";
		ArrayList<Category> categories = new ArrayList<Category>();
		ArrayList<String> dates = new ArrayList<String>();
		ArrayList<Geopoint> geopoints =  new ArrayList<Geopoint>();
        // The raw JSON text is stored before the try, so it survives any JSONException thrown
        // while reading fields.
        event.json = mJSONObject.toString();

		try{

			if (!mJSONObject.isNull("event_id")) {
				id = mJSONObject.getInt("event_id");
			}
			event.id = id;
			if (!mJSONObject.isNull("event_name")) {
				name = mJSONObject.getString("event_name");
			}
			event.name = name;
			if (!mJSONObject.isNull("event_description")) {
				 description= mJSONObject.getString("event_description");
			}
			event.description = description;
			// Phone and mobile numbers get the "+39 " prefix only when non-empty, as in the place
			// builders, but here the keys carry an event_ prefix.
			if (!mJSONObject.isNull("event_phonenumber")) {
				if (!mJSONObject.getString("event_phonenumber").equals("")){
				phoneNumber ="+39 " + mJSONObject.getString("event_phonenumber");
				}
			}
			event.phoneNumber = phoneNumber;
			if (!mJSONObject.isNull("event_mobilenumber")) {
				if (!mJSONObject.getString("event_mobilenumber").equals("")){
					mobileNumber = "+39 " +mJSONObject.getString("event_mobilenumber");
				}
			}
			event.mobileNumber = mobileNumber;
			if (!mJSONObject.isNull("event_startdate")) {
				startDate = mJSONObject.getString("event_startdate");
			}
			event.startDate = startDate;
			if (!mJSONObject.isNull("event_enddate")) {
				endDate = mJSONObject.getString("event_enddate");
			}
			event.endDate = endDate;
			if (!mJSONObject.isNull("event_website")) {
				webSite = mJSONObject.getString("event_website");
			}
			event.webSite = webSite;
			// The organiser comes from event_planner. The event_status integer below is stored as
			// deferred, and is 0 when missing.
			if (!mJSONObject.isNull("event_planner")) {
				organizer = mJSONObject.getString("event_planner");
			}
			event.organizer = organizer;
			if (!mJSONObject.isNull("event_price")) {
				ticketPrice = mJSONObject.getString("event_price");
			}
			event.ticketPrice = ticketPrice;
			if (!mJSONObject.isNull("email")) {
				email = mJSONObject.getString("email");
			}
			event.email = email;
			if (!mJSONObject.isNull("weight")) {
				weight = mJSONObject.getInt("weight");
			}
			event.weight = weight;
			if (!mJSONObject.isNull("event_status")) {
				deferred = mJSONObject.getInt("event_status");
			}
			event.deferred = deferred;
			if (!mJSONObject.isNull("event_picture")) {
				picture = mJSONObject.getString("event_picture");
			}
			event.picture = picture;
			// pictureUrl acts as a fallback chain. mainPictureUrl keeps the picture_url value when
			// main_picture_url is absent, and highligthsPictureUrl keeps the last value found. For
			// example, picture_url "a.jpg" plus highlights_picture_url "h.jpg" with no main key
			// gives "a.jpg", "a.jpg" and "h.jpg". With none of the three keys, all three are
			// "n.d.".
			if (!mJSONObject.isNull("picture_url")) {
				pictureUrl = mJSONObject.getString("picture_url");
			}
			event.pictureUrl = pictureUrl;
			if (!mJSONObject.isNull("main_picture_url")) {
				pictureUrl = mJSONObject.getString("main_picture_url");
			}
			event.mainPictureUrl = pictureUrl;
			if (!mJSONObject.isNull("highlights_picture_url")) {
				pictureUrl = mJSONObject.getString("highlights_picture_url");
			}
			event.highligthsPictureUrl = pictureUrl;

			// Event categories are read from event_category_id and event_category_name into the
			// same Category id and label fields used elsewhere.
			if (!mJSONObject.isNull("categories")) {
				JSONArray array_categories =  mJSONObject.getJSONArray("categories");
				for(int i=0; i<array_categories.length(); i++) {
					JSONObject category_jsonObj = array_categories.getJSONObject(i);
					Category category = new Category();
					if (!category_jsonObj.isNull("event_category_id")) {
						category.id = category_jsonObj.getInt("event_category_id");
					}
					if (!category_jsonObj.isNull("event_category_name")) {
						category.label = category_jsonObj.getString("event_category_name");
					}
					categories.add(category);
				}
			}
			event.categories = categories;
			// Each geopoints entry becomes a Geopoint with its own defaults: coordinates 0.0, text
			// fields "n.d.", and a phone number that defaults to an empty string and gets no
			// prefix. No id, group or picture is read for these nested points.
			if (!mJSONObject.isNull("geopoints")) {
				JSONArray array_geopoints =  mJSONObject.getJSONArray("geopoints");
				for(int i=0; i<array_geopoints.length(); i++) {
					JSONObject geopoint_jsonObj = array_geopoints.getJSONObject(i);
					Geopoint geopoint = new Geopoint();
					String geopoint_name = "n.d.";
					Double geopoint_lat = 0.0;
					Double geopoint_lng = 0.0;
					String geopoint_description = "n.d.";
					String geopoint_address = "n.d.";
					String geopoint_cap = "n.d.";
					String geopoint_village = "n.d.";
					String geopoint_phoneNumber = "";
					if (!geopoint_jsonObj.isNull("geopoint_name")) {
						geopoint_name = geopoint_jsonObj.getString("geopoint_name");
					}
					geopoint.name = geopoint_name;
					if (!geopoint_jsonObj.isNull("geopoint_latitude")) {
						geopoint_lat = geopoint_jsonObj.getDouble("geopoint_latitude");
					}
					geopoint.lat = geopoint_lat;
					if (!geopoint_jsonObj.isNull("geopoint_longitude")) {
						geopoint_lng = geopoint_jsonObj.getDouble("geopoint_longitude");
					}
					geopoint.lng = geopoint_lng;
					if (!geopoint_jsonObj.isNull("geopoint_description")) {
						geopoint_description = geopoint_jsonObj.getString("geopoint_description");
					}
					geopoint.description = geopoint_description;
					if (!geopoint_jsonObj.isNull("geopoint_address")) {
						geopoint_address = geopoint_jsonObj.getString("geopoint_address");
					}
					geopoint.address = geopoint_address;
					if (!geopoint_jsonObj.isNull("geopoint_cap")) {
						geopoint_cap = geopoint_jsonObj.getString("geopoint_cap");
					}
					geopoint.cap = geopoint_cap;
					if (!geopoint_jsonObj.isNull("geopoint_city")) {
						geopoint_village = geopoint_jsonObj.getString("geopoint_city");
					}
					geopoint.city = geopoint_village;
					if (!geopoint_jsonObj.isNull("geopoint_phoneNumber")) {
						geopoint_phoneNumber = geopoint_jsonObj.getString("geopoint_phoneNumber");
					}
					geopoint.phoneNumber = geopoint_phoneNumber;
					geopoints.add(geopoint);
				}
			}
			event.geopoints = geopoints;
		}catch (JSONException e) {
			Log.d("JSONException", e.toString());
		}
        // This check runs after the try, even when parsing failed, so a partly parsed event can
        // still pick up the cached counter. The lookup uses event.id, which is 0 when event_id was
        // missing.
        if(CacheEvent.isPresent(event)){
           event.sharedCounter = CacheEvent.getEvent(event.id).sharedCounter;
        }
		return event;
	}


	/**
	 * Builds a GeopointGroup from the geopoint_group_ prefixed keys. The id defaults to 0, name
	 * and both picture fields to an empty string, and description to "n.d.".
	 */
	public static GeopointGroup buildGeopointGroup(JSONObject mJSONObject) {

		GeopointGroup geopointGroup = new GeopointGroup();
		int id=0;
		String name="";
		String description="n.d.";
		String picture="";
		String pictureUrl="";
		try{

			if (!mJSONObject.isNull("geopoint_group_id")) {
				id = mJSONObject.getInt("geopoint_group_id");
			}
			geopointGroup.id = id;
			if (!mJSONObject.isNull("geopoint_group_name")) {
				name = mJSONObject.getString("geopoint_group_name");
			}
			geopointGroup.name = name;
			if (!mJSONObject.isNull("geopoint_group_description")) {
				description = mJSONObject.getString("geopoint_group_description");
			}
			geopointGroup.description = description;
			if (!mJSONObject.isNull("geopoint_group_picture")) {
				picture = mJSONObject.getString("geopoint_group_picture");
			}
			geopointGroup.picture = picture;
			if (!mJSONObject.isNull("geopoint_group_picture_url")) {
				pictureUrl = mJSONObject.getString("geopoint_group_picture_url");
			}
			geopointGroup.pictureUrl = pictureUrl;
		}catch (JSONException e) {
			Log.d("JSONException", e.toString());
		}
		return geopointGroup;
	}

	/**
	 * Builds a Geopoint for a group the caller already knows. The given group_id is set before any
	 * JSON read, so it is present even when parsing fails. Phone and mobile numbers are copied
	 * without a prefix, and the email comes from the mail key.
	 */
	public static Geopoint buildGeopoint(JSONObject mJSONObject, int group_id) {
		Geopoint geopoint =  new Geopoint();

		int id=0;
		String name="n.d.";
		Double lat = 0.0;
		Double lng = 0.0;
		String description="n.d.";
		String address="n.d.";
		String cap="n.d.";
		String village="n.d.";
		String phoneNumber="n.d.";
		String mobileNumber="n.d.";
		String email="n.d.";
		String website="n.d.";
		String picture="";

		try{
			geopoint.group_id = group_id;
			if (!mJSONObject.isNull("id")) {
				id = mJSONObject.getInt("id");
			}
			geopoint.id = id;
			if (!mJSONObject.isNull("name")) {
				name = mJSONObject.getString("name");
			}
			geopoint.name = name;
			if (!mJSONObject.isNull("latitude")) {
				lat = mJSONObject.getDouble("latitude");
			}
			geopoint.lat = lat;
			if (!mJSONObject.isNull("longitude")) {
				lng = mJSONObject.getDouble("longitude");
			}
			geopoint.lng = lng;
			if (!mJSONObject.isNull("address")) {
				address = mJSONObject.getString("address");
			}
			geopoint.address = address;
			if (!mJSONObject.isNull("cap")) {
				cap = mJSONObject.getString("cap");
			}
			geopoint.cap = cap;
			if (!mJSONObject.isNull("city")) {
				village = mJSONObject.getString("city");
			}
			geopoint.city = village;
			if (!mJSONObject.isNull("phonenumber")) {
				phoneNumber = mJSONObject.getString("phonenumber");
			}
			geopoint.phoneNumber = phoneNumber;
			if (!mJSONObject.isNull("mobilenumber")) {
				mobileNumber = mJSONObject.getString("mobilenumber");
			}
			geopoint.mobileNumber = mobileNumber;
			if (!mJSONObject.isNull("mail")) {
				email = mJSONObject.getString("mail");
			}
			geopoint.email = email;
			if (!mJSONObject.isNull("website")) {
				website = mJSONObject.getString("website");
			}
			geopoint.website = website;
			if (!mJSONObject.isNull("description")) {
				description = mJSONObject.getString("description");
			}
			geopoint.description = description;
			if (!mJSONObject.isNull("picture")) {
				picture = mJSONObject.getString("picture");
			}
			geopoint.picture = picture;
			// fetchFirstPicture runs last, so a first images element without an image key loses
			// only pictureUrl. Every other field is already set.
			geopoint.pictureUrl = fetchFirstPicture(mJSONObject, "images");
		}catch (JSONException e) {
			Log.d("JSONException", e.toString());
		}
		return geopoint;
	}

	/**
	 * Variant without a group. group_id is left as Geopoint initialises it, the picture URL comes
	 * straight from picture_url (empty string by default) instead of the images array, and the
	 * marker icon is chosen from the point's own id.
	 */
	public static Geopoint buildGeopoint(JSONObject mJSONObject) {
		Geopoint geopoint =  new Geopoint();

		int id=0;
		String name="n.d.";
		Double lat = 0.0;
		Double lng = 0.0;
		String description="n.d.";
		String address="n.d.";
		String cap="n.d.";
		String village="n.d.";
		String phoneNumber="n.d.";
		String mobileNumber="n.d.";
		String email="n.d.";
		String website="n.d.";
		String picture="";
		String pictureUrl = "";
		try{

			if (!mJSONObject.isNull("id")) {
				id = mJSONObject.getInt("id");
			}
			geopoint.id = id;
			// Only id 3 gets a marker icon, R.drawable.acqua; any other id leaves marker_icon
			// unchanged.
			switch (geopoint.id){
				case (3): geopoint.marker_icon = R.drawable.acqua;
					break;
			}

			if (!mJSONObject.isNull("name")) {
				name = mJSONObject.getString("name");
			}
			geopoint.name = name;
			if (!mJSONObject.isNull("latitude")) {
				lat = mJSONObject.getDouble("latitude");
			}
			geopoint.lat = lat;
			if (!mJSONObject.isNull("longitude")) {
				lng = mJSONObject.getDouble("longitude");
			}
			geopoint.lng = lng;
			if (!mJSONObject.isNull("address")) {
				address = mJSONObject.getString("address");
			}
			geopoint.address = address;
			if (!mJSONObject.isNull("cap")) {
				cap = mJSONObject.getString("cap");
			}
			geopoint.cap = cap;
			if (!mJSONObject.isNull("city")) {
				village = mJSONObject.getString("city");
			}
			geopoint.city = village;
			if (!mJSONObject.isNull("phonenumber")) {
				phoneNumber = mJSONObject.getString("phonenumber");
			}
			geopoint.phoneNumber = phoneNumber;
			if (!mJSONObject.isNull("mobilenumber")) {
				mobileNumber = mJSONObject.getString("mobilenumber");
			}
			geopoint.mobileNumber = mobileNumber;
			if (!mJSONObject.isNull("mail")) {
				email = mJSONObject.getString("mail");
			}
			geopoint.email = email;
			if (!mJSONObject.isNull("website")) {
				website = mJSONObject.getString("website");
			}
			geopoint.website = website;
			if (!mJSONObject.isNull("description")) {
				description = mJSONObject.getString("description");
			}
			geopoint.description = description;
			if (!mJSONObject.isNull("picture")) {
				picture = mJSONObject.getString("picture");
			}
			geopoint.picture = picture;
			if (!mJSONObject.isNull("picture_url")) {
				pictureUrl = mJSONObject.getString("picture_url");
			}
			geopoint.pictureUrl = pictureUrl;
		}catch (JSONException e) {
			Log.d("JSONException", e.toString());
		}
		return geopoint;

	}


	/**
	 * Builds a MapGeopoint for map display. Coordinates and distance are read as strings and
	 * parsed with Double.parseDouble, and most text fields default to null rather than "n.d.".
	 */
	public static MapGeopoint buildMapGeopoint(JSONObject mJSONObject) {
		MapGeopoint geopoint = new MapGeopoint();


		// The locals live inside the try, so after a JSONException only the values already copied
		// onto geopoint survive.
		try{
			int id=0;
			String name=null;
			Double lat =null;
			Double lng =null;
            Double distance = null;
			String phoneNumber="";
			String email=null;
			String address=null;
			String cap=null;
			String village=null;
			String description="";
			String website="";
			String picture=null;

			// the group id selects the marker icon, then the id is overwritten by the point's own id
			if (!mJSONObject.isNull("geopoint_group_id")) {
				id = mJSONObject.getInt("geopoint_group_id");
			}
			geopoint.id = id;
			// Group 3 maps to R.drawable.acqua and group 8 to R.drawable.chiese; any other group
			// leaves marker_icon unchanged.
			switch (geopoint.id){
				case (3): geopoint.marker_icon = R.drawable.acqua;
					break;
				case (8): geopoint.marker_icon = R.drawable.chiese;
						break;
			}

			// When the point has no id key, the local still holds the group id, so geopoint.id
			// ends up equal to the group id. With neither key it is 0.
			if (!mJSONObject.isNull("id")) {
				id = mJSONObject.getInt("id");
			}
			geopoint.id = id;
			if (!mJSONObject.isNull("name")) {
				name = mJSONObject.getString("name");

			}
			geopoint.name = name;
			// Reading with getString and then parsing accepts both numeric JSON values and numeric
			// strings. A missing key stores null. A non-numeric string throws
			// NumberFormatException, which is caught here so the text fields below are still read.
			// Fields from the failing one onward in this block stay unassigned: a bad longitude
			// leaves lat set but lng and distance unset.
			try {
				if (!mJSONObject.isNull("latitude")) {
					lat = Double.parseDouble(mJSONObject.getString("latitude"));
				}
				geopoint.lat = lat;
				if (!mJSONObject.isNull("longitude")){
					lng = Double.parseDouble(mJSONObject.getString("longitude"));
				}
				geopoint.lng = lng;
                if (!mJSONObject.isNull("distance")){
                    distance = Double.parseDouble(mJSONObject.getString("distance"));
                }
                geopoint.distance = distance;
            }
            catch(NumberFormatException e){
                Log.d("buildMapGeopoint", "NumberFormatException");
            }
            if (!mJSONObject.isNull("address")) {
				address = mJSONObject.getString("address");
			}
			geopoint.address = address;
			// mail is read first and email second, so when both are present the email value wins.
			// When neither is present the field is null.
			if (!mJSONObject.isNull("mail")) {
				email = mJSONObject.getString("mail");
			}
			geopoint.email = email;
			if (!mJSONObject.isNull("email")) {
				email = mJSONObject.getString("email");
			}
			geopoint.email = email;
			if (!mJSONObject.isNull("website")) {
				website = mJSONObject.getString("website");
			}
			geopoint.website = website;
			if (!mJSONObject.isNull("cap")) {
				cap = mJSONObject.getString("cap");
			}
			geopoint.cap = cap;
			if (!mJSONObject.isNull("city")) {
				village = mJSONObject.getString("city");
			}
			geopoint.city = village;
			if (!mJSONObject.isNull("picture")) {
				picture = mJSONObject.getString("picture");
			}
			geopoint.picture = picture;
			// Only the phone number gets the "+39 " prefix here, and it defaults to an empty
			// string; no mobile number is read.
			if (!mJSONObject.isNull("phonenumber")) {
				if (!mJSONObject.getString("phonenumber").equals("")){
					phoneNumber = "+39 " + mJSONObject.getString("phonenumber");
				}
			}
			geopoint.phoneNumber = phoneNumber;
			if (!mJSONObject.isNull("description")) {
				description = mJSONObject.getString("description");
			}
			geopoint.description = description;

		}catch (JSONException e) {
			Log.d("JSONException", e.toString());
		}
		return geopoint;
	}

	/**
	 * Builds a Shop with number prefixing and field defaults close to buildRestoration, except
	 * that the picture defaults to "n.d.". It reads shop_id, shop_categories and shop_groups in
	 * place of the restaurant keys, and reads no rankings or services.
	 */
	public static Shop buildShop(JSONObject mJSONObject) {

		Shop shop = new Shop();
		int id = 0;
		String name = "";
		Double lat = 0.0;
		Double lng = 0.0;
		String description = "n.d.";
		String address = "n.d.";
		String cap = "n.d.";
		String village = "n.d.";
		String email = "n.d.";
		String phoneNumber = "n.d.";
		String mobileNumber = "n.d.";
		String website = "n.d.";
		String picture = "n.d.";
		boolean mon = false;
		boolean tue = false;
		boolean wed = false;
		boolean thu = false;
		boolean fri = false;
		boolean sat = false;
		boolean sun = false;
		ArrayList<Category> categories = new ArrayList<Category>();
		int weight = 0;
		ArrayList<GeopointGroup> groups = new ArrayList<GeopointGroup>();
		int disabilityLevel = 0;
		String disabilityLevelDetail = "";

		try {
			if (!mJSONObject.isNull("shop_id")) {
				id = mJSONObject.getInt("shop_id");
			}
			shop.id = id;
			if (!mJSONObject.isNull("name")) {
				name = mJSONObject.getString("name");
			}
			shop.name = name;
			if (!mJSONObject.isNull("latitude")) {
				lat = mJSONObject.getDouble("latitude");
			}
			shop.lat = lat;
			if (!mJSONObject.isNull("longitude")) {
				lng = mJSONObject.getDouble("longitude");
			}
			shop.lng = lng;
			if (!mJSONObject.isNull("description")) {
				description = mJSONObject.getString("description");
			}
			shop.description = description;
			if (!mJSONObject.isNull("address")) {
				address = mJSONObject.getString("address");
			}
			shop.address = address;
			if (!mJSONObject.isNull("cap")) {
				cap = mJSONObject.getString("cap");
			}
			shop.cap = cap;
			if (!mJSONObject.isNull("city")) {
				village = mJSONObject.getString("city");
			}
			shop.city = village;
			if (!mJSONObject.isNull("email")) {
				email = mJSONObject.getString("email");
			}
			shop.email = email;
			if (!mJSONObject.isNull("phonenumber")) {
				if (!mJSONObject.getString("phonenumber").equals("")){
					phoneNumber ="+39 " + mJSONObject.getString("phonenumber");
				}
			}
			shop.phoneNumber = phoneNumber;
			if (!mJSONObject.isNull("mobilenumber")) {
				if (!mJSONObject.getString("mobilenumber").equals("")){
					mobileNumber = "+39 " +mJSONObject.getString("mobilenumber");
				}
			}
			shop.mobileNumber = mobileNumber;
			if (!mJSONObject.isNull("website")) {
				website = mJSONObject.getString("website");
			}
			shop.website = website;
			if (!mJSONObject.isNull("picture")) {
				picture = mJSONObject.getString("picture");
			}
			shop.picture = picture;
			shop.pictureUrl = fetchFirstPicture(mJSONObject, "images");
			// Only the first closed_days object is read. The else branches set false just as the
			// initial values do, so a missing weekday counts as open. An empty array throws, which
			// skips the closedDays writes and all later fields.
			if (!mJSONObject.isNull("closed_days")) {
				JSONArray array_closedDays = mJSONObject.getJSONArray("closed_days");
				JSONObject closedDays_jsonObj = array_closedDays.getJSONObject(0);
				if (!closedDays_jsonObj.isNull("monday")) {
					mon = closedDays_jsonObj.getBoolean("monday");
				} else {
					mon = false;
				}
				if (!closedDays_jsonObj.isNull("tuesday")) {
					tue = closedDays_jsonObj.getBoolean("tuesday");
				} else {
					tue = false;
				}
				if (!closedDays_jsonObj.isNull("wednesday")) {
					wed = closedDays_jsonObj.getBoolean("wednesday");
				} else {
					wed = false;
				}
				if (!closedDays_jsonObj.isNull("thursday")) {
					thu = closedDays_jsonObj.getBoolean("thursday");
				} else {
					thu = false;
				}
				if (!closedDays_jsonObj.isNull("friday")) {
					fri = closedDays_jsonObj.getBoolean("friday");
				} else {
					fri = false;
				}
				if (!closedDays_jsonObj.isNull("saturday")) {
					sat = closedDays_jsonObj.getBoolean("saturday");
				} else {
					sat = false;
				}
				if (!closedDays_jsonObj.isNull("sunday")) {
					sun = closedDays_jsonObj.getBoolean("sunday");
				} else {
					sun = false;
				}
			}
			// Slots run from Monday = 0 to Sunday = 6 and are written even when closed_days is
			// absent.
			shop.closedDays[0] = mon;
			shop.closedDays[1] = tue;
			shop.closedDays[2] = wed;
			shop.closedDays[3] = thu;
			shop.closedDays[4] = fri;
			shop.closedDays[5] = sat;
			shop.closedDays[6] = sun;

			if (!mJSONObject.isNull("shop_categories")) {
				JSONArray array_categories = mJSONObject.getJSONArray("shop_categories");
				for (int i = 0; i < array_categories.length(); i++) {
					JSONObject category_jsonObj = array_categories.getJSONObject(i);
					Category category = new Category();
					if (!category_jsonObj.isNull("id")) {
						category.id = category_jsonObj.getInt("id");
					}
					if (!category_jsonObj.isNull("name")) {
						category.label = category_jsonObj.getString("name");
					}
					categories.add(category);
				}
			}
			shop.categories = categories;
			if (!mJSONObject.isNull("weight")) {
				weight = mJSONObject.getInt("weight");
			}
			shop.weight = weight;

			// Each shop_groups entry becomes a GeopointGroup with only id and name set, from
			// group_id and group_name. The list is stored in shop.gruppi and is empty when the key
			// is missing.
			if (!mJSONObject.isNull("shop_groups")) {
				JSONArray array_groups = mJSONObject.getJSONArray("shop_groups");
				for (int i = 0; i < array_groups.length(); i++) {
					JSONObject group_jsonObj = array_groups.getJSONObject(i);
					GeopointGroup group = new GeopointGroup();
					int group_id = 0;
					String groupName = "";
					if (!group_jsonObj.isNull("group_id")) {
						group_id = group_jsonObj.getInt("group_id");
					}
					group.id = group_id;
					if (!group_jsonObj.isNull("group_name")) {
						groupName = group_jsonObj.getString("group_name");
					}
					group.name = groupName;
					groups.add(group);
				}
			}
			shop.gruppi = groups;
			// disabilityLevel is assigned only inside this branch, so without the key the Shop
			// keeps its own initial value rather than the local 0. disabilityLevelDetail is always
			// assigned, with "" as its default.
			if (!mJSONObject.isNull("disability_level")) {
				disabilityLevel = mJSONObject.getInt("disability_level");
				shop.disabilityLevel = disabilityLevel;
			}
			if (!mJSONObject.isNull("disabilityLevelDetail")) {
				disabilityLevelDetail = mJSONObject.getString("disabilityLevelDetail");
			}
			shop.disabilityLevelDetail = disabilityLevelDetail;
		} catch (JSONException e) {
			Log.d("JSONException", e.toString());
		}

		return shop;
	}


	/**
	 * Returns the program id paired with an EventCategory summary. It returns null when any read
	 * throws, because the Pair is created only after all reads succeed. The id defaults to 0.
	 */
	public static Pair<Integer,EventCategory> buildProgram(JSONObject mJSONObject){
		EventCategory eCategory= new EventCategory();
        Pair<Integer, EventCategory> pair = null;
        // The count starts at 0 and firstEventName at "", so both are defined when their keys are
        // absent. Title, first date and picture stay as EventCategory initialises them.
        eCategory.programNumber = 0;
		eCategory.firstEventName = "";
        int id=0;
		try {
			if (!mJSONObject.isNull("program_id")) {
				id = mJSONObject.getInt("program_id");
			}
			if(!mJSONObject.isNull("program_name")){
				eCategory.title = mJSONObject.getString("program_name");
			}
			if(!mJSONObject.isNull("program_events_count")){
				eCategory.programNumber = mJSONObject.getInt("program_events_count");
			}
			if(!mJSONObject.isNull("program_event_start")){
				eCategory.firstEventDate= mJSONObject.getString("program_event_start");
			}
			// The first event's name is read from category_events_start_name, the same key that
			// buildCategory uses.
			if(!mJSONObject.isNull("category_events_start_name")){
				eCategory.firstEventName= mJSONObject.getString("category_events_start_name");
			}
            if(!mJSONObject.isNull("program_picture")){
                eCategory.pictureUrl=mJSONObject.getString("program_picture");
            }
            pair = new Pair<Integer, EventCategory>(id,eCategory);

		}
		catch (JSONException e) {
			Log.d("JSONException", e.toString());
		}
		return pair;
	}


	/**
	 * Category counterpart of buildProgram. It pairs category_id with an EventCategory built from
	 * the category_ keys, storing the category's event count in programNumber. It returns null on
	 * a JSONException. Because programNumber is not preset here, a missing category_events_number
	 * leaves the EventCategory default.
	 */
	public static Pair<Integer,EventCategory> buildCategory(JSONObject mJSONObject){
		EventCategory eCategory= new EventCategory();
        Pair<Integer, EventCategory> pair = null;
        int id=0;
		eCategory.firstEventName = "";
		try {
			if (!mJSONObject.isNull("category_id")) {
				id = mJSONObject.getInt("category_id");
			}
			if(!mJSONObject.isNull("category_name")){
				eCategory.title = mJSONObject.getString("category_name");
			}
			if(!mJSONObject.isNull("category_events_number")){
				eCategory.programNumber = mJSONObject.getInt("category_events_number");
			}
			if(!mJSONObject.isNull("category_events_start")){
				eCategory.firstEventDate = mJSONObject.getString("category_events_start");
			}
			if(!mJSONObject.isNull("category_events_start_name")){
				eCategory.firstEventName = mJSONObject.getString("category_events_start_name");
			}
            pair= new Pair<Integer, EventCategory>(id,eCategory);
		}
		catch (JSONException e) {
			Log.d("JSONException", e.toString());
		}
		return pair;
	}

    /**
     * Builds a full EventProgram with "n.d." text defaults and turns each element of events into
     * an Event through buildEvent. Every nested event therefore stores its raw JSON and may pick
     * up a cached shared counter.
     */
    public static EventProgram buildProgramDetails(JSONObject mJSONObject){
        EventProgram program = new EventProgram();
		int id=0;
		String name= "n.d.";
		String description= "n.d.";
		String pictureUrl= "n.d.";
		String startDate= "n.d.";
		String endDate = "n.d.";
		ArrayList<Event> eventList = new ArrayList<Event>();

        try {
            if (!mJSONObject.isNull("id")) {
                id = mJSONObject.getInt("id");
            }
            program.id = id;
            if (!mJSONObject.isNull("name")) {
                name = mJSONObject.getString("name");
            }
            program.name = name;
            if (!mJSONObject.isNull("event_program_description")) {
                description = mJSONObject.getString("event_program_description");
            }
            program.description = description;
            if (!mJSONObject.isNull("event_program_picture_url")) {
                pictureUrl = mJSONObject.getString("event_program_picture_url");
            }
            program.pictureUrl = pictureUrl;
            if (!mJSONObject.isNull("start_date")) {
                startDate = mJSONObject.getString("start_date");
            }
            program.startDate = startDate;
            if (!mJSONObject.isNull("end_date")) {
                endDate = mJSONObject.getString("end_date");
            }
            program.endDate = endDate;
            if (!mJSONObject.isNull("events")) {
                JSONArray array_events = mJSONObject.getJSONArray("events");
                // eventList is attached only after the loop completes. A non-object element makes
                // getJSONObject throw, which drops all events parsed so far and leaves
                // program.eventList at its initial value.
                for(int i=0; i<array_events.length();i++){
                    Event e = buildEvent(array_events.getJSONObject(i));
                    eventList.add(e);
                }
            }

            program.eventList = eventList;
        }
        catch (JSONException e) {
            Log.d("JSONException", e.toString());
        }
        return program;
    }

    /*
     * Table Accomodation
     *
     * 		_id	| id	| NAME 	| latitude 	| longitude 	| description 		| ADDRESS 		| cap 	| city 		| email 		|WEBSITE 	|phoneNumber 	| mobileNumber 	| weight 	| disabilityLevel 	| disabilityLevelDetail | ranking | SERVICES | HOSPITALITY | PICTURES 		| typology 		| creation_date	 |
        0					1		2       3               4                   5                   6                   7       8       9               10              11              12                      13              14                  15                      16          17          18              19                  20              21
	 */

	public static Accomodation buildAccomodation(Cursor cursor){
		// Reads an Accomodation from the row the caller has positioned the cursor on, using the
		// column positions in the table comment above. Column 0 (_id) is skipped and id comes from
		// column 1. Ranking, services and hospitalities are stored as single strings and expanded
		// by the Accomodation setters. creation_date is parsed with the single-argument
		// dateFromString.
		Accomodation accomodation = new Accomodation();
		accomodation.id = cursor.getInt(1);
		accomodation.name = cursor.getString(2);
		accomodation.lat = cursor.getDouble(3);
		accomodation.lng = cursor.getDouble(4);
		accomodation.description = cursor.getString(5);
		accomodation.address = cursor.getString(6);
		accomodation.cap = cursor.getString(7);
		accomodation.city = cursor.getString(8);
		accomodation.email = cursor.getString(9);
		accomodation.website = cursor.getString(10);
		accomodation.phoneNumber = cursor.getString(11);
		accomodation.mobileNumber = cursor.getString(12);
		accomodation.weight = cursor.getInt(13);
		accomodation.disabilityLevel = cursor.getInt(14);
		accomodation.disabilityLevelDetail = cursor.getString(15);
		accomodation.setRankings(cursor.getString(16));
		accomodation.setServices(cursor.getString(17));
		accomodation.setHospitalities(cursor.getString(18));
		accomodation.pictureUrl = cursor.getString(19);
		accomodation.typology = cursor.getString(20);
		accomodation.creation_date= CoffeeTypesUtilities.dateFromString(cursor.getString(21));
		return accomodation;
	}
	/*
	 * Table GEOPOINT
	 *
	 * 		_id	| id	| NAME 	| description 		| Phone Number 	| Mobile Number	| email | address 		| cap 	| city 		| website 	| latitude 		| longitude 	| picture url 	| group_id 	| creation_date |
	 		0		1		2		3				4					5				6		7				8		9				10			11				12				13				14			15
	 */
	public static Geopoint buildGeopoint(Cursor cursor){
		// Reads a Geopoint row whose column order differs from the JSON key order: description is
		// third, coordinates sit in columns 11 and 12, and group_id is in column 14. Any change to
		// the table layout needs matching index changes here.
		Geopoint geo= new Geopoint();
		geo.id = cursor.getInt(1);
		geo.name = cursor.getString(2);
		geo.description = cursor.getString(3);
		geo.phoneNumber = cursor.getString(4);
		geo.mobileNumber = cursor.getString(5);
		geo.email = cursor.getString(6);
		geo.address = cursor.getString(7);
		geo.cap = cursor.getString(8);
		geo.city = cursor.getString(9);
		geo.website = cursor.getString(10);
		geo.lat = cursor.getDouble(11);
		geo.lng = cursor.getDouble(12);
		geo.pictureUrl = cursor.getString(13);
		geo.group_id = cursor.getInt(14);
		geo.creation_date = CoffeeTypesUtilities.dateFromString(cursor.getString(15));
		return geo;
	}

	/*
	 * Table RESTORATION
	 *	_id 	| id		| NAME 	| latitude 	| longitude 	| description 		| ADDRESS 		| cap 	| city 		| email 		|WEBSITE 	|phoneNumber 	| mobileNumber 	| weight 	| disabilityLevel 	| disabilityLevelDetail | CATEGORIES | SERVICES | CLOSED DAYS | PICTURES | RANKINGS | creation_date |
        0            1              2      3               4                   5                   6             7       8           9               10             11              12               13         14                  15                    16           17              18           19           20             21
	 */


	public static Restoration buildRestoration(Cursor cursor){
		// Restaurant row reader. Categories, services, closed days and rankings arrive as single
		// strings in columns 16, 17, 18 and 20 and are expanded by the Restoration setters. Column
		// 19 is stored directly as the picture URL.
		Restoration restoration = new Restoration();
		restoration.id = cursor.getInt(1);
		restoration.name = cursor.getString(2);
		restoration.lat = cursor.getDouble(3);
		restoration.lng = cursor.getDouble(4);
		restoration.description = cursor.getString(5);
		restoration.address = cursor.getString(6);
		restoration.cap = cursor.getString(7);
		restoration.city = cursor.getString(8);
		restoration.email = cursor.getString(9);
		restoration.website = cursor.getString(10);
		restoration.phoneNumber = cursor.getString(11);
		restoration.mobileNumber = cursor.getString(12);
		restoration.weight = cursor.getInt(13);
		restoration.disabilityLevel = cursor.getInt(14);
		restoration.disabilityLevelDetail = cursor.getString(15);
		restoration.setCategories(cursor.getString(16));
		restoration.setServices(cursor.getString(17));
		restoration.setClosedDays(cursor.getString(18));
		restoration.pictureUrl = cursor.getString(19);
		restoration.setRankings(cursor.getString(20));
		restoration.creation_date= CoffeeTypesUtilities.dateFromString(cursor.getString(21));
		return restoration;
	}

	/*
	 * Table EVENT
	 *
	 * 		_id 0 | id 1 | NAME 2 | DESCRIPTION 3 | PICTURE URL 4 | ORGANIZER 5 | TICKETPRICE 6 | PHONENUMBER 7 | MOBILENUMBER 8 | START DATE 9 | END DATE 10 | WEBSITE 11 | GEOPOINTS 12 | CATEGORIES 13 | EVENT PROGRAM 14 | ... | EMAIL 17 |
	*/


	public static Event buildEvent(Cursor cursor){
		// Event row reader. Columns 15 and 16 are not read, and email comes from column 17.
		// Geopoints, categories and the event program are decoded by setters from strings in
		// columns 12 to 14. Unlike the JSON builder, it restores no weight, status or raw json and
		// makes no CacheEvent lookup.
		Event event = new Event();
		event.id = cursor.getInt(1);
		event.name = cursor.getString(2);
		event.description = cursor.getString(3);
		event.pictureUrl = cursor.getString(4);
		event.organizer = cursor.getString(5);
		event.ticketPrice = cursor.getString(6);
		event.phoneNumber = cursor.getString(7);
		event.mobileNumber = cursor.getString(8);
		event.startDate = cursor.getString(9);
		event.endDate = cursor.getString(10);
		event.webSite = cursor.getString(11);
		event.setGeopoints(cursor.getString(12));
		event.setCategories(cursor.getString(13));
		event.setEventProgram(cursor.getString(14));
		event.email = cursor.getString(17);
		return event;
	}

	/*
	 * SHOP TABLE
	 *
	 * _id 0 | id 1 | NAME 2 | LATITUDE 3 | LONGITUDE 4 | DESCRIPTION 5 | ADDRESS 6 | CAP 7 | CITY 8 | EMAIL 9 |	WEBSITE 10 | 	PHONENUMBER 11 | MOBILENUMBER 12 | weight 13 | disabilityLevel 14|	disabilityLevelDetails 15 |	CATEGORIES 16 | CLOSED DAYS 17 | GROUPS 18 | PICTURES 19 | creation_date 20|;
	*/
	public static Shop buildShop(Cursor cursor){
		// Shop row reader. The table comment lists no rankings or services columns, so
		// creation_date sits in column 20, one earlier than in the accommodation and restaurant
		// tables. Categories, closed days and groups are expanded from strings by the Shop
		// setters.
		Shop shop = new Shop();
		shop.id = cursor.getInt(1);
		shop.name = cursor.getString(2);
		shop.lat = cursor.getDouble(3);
		shop.lng = cursor.getDouble(4);
		shop.description = cursor.getString(5);
		shop.address = cursor.getString(6);
		shop.cap = cursor.getString(7);
		shop.city = cursor.getString(8);
		shop.email = cursor.getString(9);
		shop.website = cursor.getString(10);
		shop.phoneNumber = cursor.getString(11);
		shop.mobileNumber = cursor.getString(12);
		shop.weight = cursor.getInt(13);
		shop.disabilityLevel = cursor.getInt(14);
		shop.disabilityLevelDetail = cursor.getString(15);
		shop.setCategories(cursor.getString(16));
		shop.setClosedDays(cursor.getString(17));
		shop.setGroups(cursor.getString(18));
		shop.pictureUrl = cursor.getString(19);
		shop.creation_date= CoffeeTypesUtilities.dateFromString(cursor.getString(20));
		return shop;
	}

	/**
	 * Returns the image string of the first element in the array under key, or "n.d." when the key
	 * is missing or null or the array is empty. It catches nothing: a non-array value, a
	 * non-object first element or a first element without image throws JSONException into the
	 * calling builder's catch, which skips the fields after the call.
	 */
	private static String fetchFirstPicture(JSONObject mJSONObject, String key) throws JSONException{
		if (!mJSONObject.isNull(key)) {
			JSONArray tmpArray = mJSONObject.getJSONArray(key);
			if(tmpArray.length() > 0) {
				JSONObject tmpJSON = tmpArray.getJSONObject(0);
				return tmpJSON.getString("image");
			}

		}
		return "n.d.";
	}


}
