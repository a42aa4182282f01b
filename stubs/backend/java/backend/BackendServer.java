/*
 * Stand-in for the app's back-end server, written for this project (it is not the real server).
 *
 * The app's URLs stay as written (http://api.backend.example/..., events.example, routes.example,
 * media.example, images.example, server.example and the tracking server http://192.168.3.37:3000/).
 * The JVM runs with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<backend.port>, so every plain-HTTP
 * request of the app arrives here with its absolute URI, and is answered by path from the data in
 * stubs/backend/data (backend.json, kml/, pics/), filtered by the request's parameters.
 *
 * Tests call start() (idempotent, daemon threads) and read what the server received through
 * requests() and trackingBodies(); failTracking(true) makes the tracking server answer 500 until
 * failTracking(false); reset() clears the records. The accessors ask the running server over a
 * direct connection (path /backend-stub/...), so they also work from a Robolectric sandbox other
 * than the one that started it.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public final class BackendServer {

	/** Events per page of getevent_by_category, as EventListAdapter.PAGE_SIZE; pages start at 1. */
	static final int PAGE_SIZE = 8;
	/** Host of the tracking server that SendDataTask names. */
	static final String TRACKING_HOST = "192.168.3.37";
	/** Path prefix of the test accessors (direct requests only, never proxied app requests). */
	static final String CONTROL = "/backend-stub/";

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private static JsonObject data;
	private static File dataDir;
	private static final Set<String> pictures = new HashSet<String>();
	private static final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	private static final List<String> trackingReceived = Collections.synchronizedList(new ArrayList<String>());
	private static volatile boolean trackingFails;

	// true once a server answers on the port (this loader's or another's)
	private static boolean running;

	private BackendServer() {
	}

	static int port() {
		return Integer.parseInt(System.getProperty("backend.port", "18080"));
	}

	/**
	 * Starts the server on 127.0.0.1:backend.port once per JVM. The data folder is
	 * System.getProperty("backend.data", "stubs/backend/data"). If the port is already served by
	 * this stand-in (started from another class loader), that one is used.
	 */
	public static synchronized void start() {
		if (running)
			return;
		dataDir = new File(System.getProperty("backend.data", "stubs/backend/data"));
		try (Reader r = new InputStreamReader(new FileInputStream(new File(dataDir, "backend.json")),
				StandardCharsets.UTF_8)) {
			data = new JsonParser().parse(r).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException("back-end stand-in: cannot read " + dataDir + "/backend.json", e);
		}
		collectPictures(data);
		enrich();

		final IOException[] failure = new IOException[1];
		// The dispatcher thread inherits the daemon flag of the thread that starts it.
		Thread starter = new Thread(new Runnable() {
			public void run() {
				try {
					HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port()), 0);
					s.createContext("/", BackendServer::handle);
					s.setExecutor(Executors.newCachedThreadPool(runnable -> {
						Thread t = new Thread(runnable, "backend-stand-in");
						t.setDaemon(true);
						return t;
					}));
					s.start();
				} catch (IOException e) {
					failure[0] = e;
				}
			}
		}, "backend-stand-in-start");
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (failure[0] instanceof BindException) {
			// Port taken: fine if it is this stand-in, started from another class loader.
			try {
				control("requests");
			} catch (RuntimeException e) {
				throw new IllegalStateException("back-end stand-in: port " + port() + " is in use", failure[0]);
			}
		} else if (failure[0] != null) {
			throw new IllegalStateException("back-end stand-in: cannot start", failure[0]);
		}
		running = true;
	}

	/** The URIs of the requests received so far, in order, e.g. "http://api.backend.example/getroutes?language_id=2". */
	public static List<String> requests() {
		start();
		return control("requests");
	}

	/** The bodies of the POSTs the tracking server accepted (answered 200), in order. */
	public static List<String> trackingBodies() {
		start();
		return control("tracking");
	}

	/** While true the tracking server answers 500 and keeps nothing. */
	public static void failTracking(boolean fail) {
		start();
		control("fail?on=" + fail);
	}

	/** Clears the records and makes tracking succeed again. */
	public static void reset() {
		start();
		control("reset");
	}

	private static List<String> control(String command) {
		try {
			URL url = new URL("http://127.0.0.1:" + port() + CONTROL + command);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			try (InputStream in = conn.getInputStream()) {
				String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				return GSON.fromJson(body, new TypeToken<List<String>>() { }.getType());
			}
		} catch (IOException e) {
			throw new IllegalStateException("back-end stand-in not reachable on port " + port(), e);
		}
	}

	// ---------------------------------------------------------------- requests

	private static void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getPath() == null ? "" : uri.getPath();
			Map<String, String> q = query(uri.getRawQuery());
			if (uri.getHost() == null && path.startsWith(CONTROL)) {
				answerControl(ex, path.substring(CONTROL.length()), q);
				return;
			}
			received.add(uri.toString());
			if (TRACKING_HOST.equals(uri.getHost()) || path.endsWith("/send_statistic")) {
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				if (trackingFails) {
					send(ex, 500, "text/plain", "tracking failure (stand-in)".getBytes(StandardCharsets.UTF_8));
				} else {
					if (ex.getRequestMethod().equals("POST"))
						trackingReceived.add(body);
					sendJson(ex, "{\"status\":\"ok\"}");
				}
				return;
			}
			String lang = "1".equals(q.get("language_id")) || q.get("language_id") == null ? "it" : "en";
			JsonElement answer = answer(path, q);
			if (answer != null) {
				sendJson(ex, GSON.toJson(localize(answer, lang)));
			} else if (path.equals("/getkml")) {
				File kml = kmlFile(q.get("route_id"));
				if (kml == null)
					send(ex, 404, "text/plain", "no such route".getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, "application/vnd.google-earth.kml+xml; charset=utf-8", Files.readAllBytes(kml.toPath()));
			} else if (path.length() > 1 && pictures.contains(path.substring(1))
					&& new File(dataDir, path.substring(1)).isFile()) {
				send(ex, 200, "image/png", Files.readAllBytes(new File(dataDir, path.substring(1)).toPath()));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void answerControl(HttpExchange ex, String command, Map<String, String> q) throws IOException {
		List<String> answer = new ArrayList<String>();
		if (command.equals("requests")) {
			synchronized (received) {
				answer.addAll(received);
			}
		} else if (command.equals("tracking")) {
			synchronized (trackingReceived) {
				answer.addAll(trackingReceived);
			}
		} else if (command.equals("fail")) {
			trackingFails = Boolean.parseBoolean(q.get("on"));
		} else if (command.equals("reset")) {
			received.clear();
			trackingReceived.clear();
			trackingFails = false;
		} else {
			send(ex, 404, "text/plain", "unknown command".getBytes(StandardCharsets.UTF_8));
			return;
		}
		sendJson(ex, GSON.toJson(answer));
	}

	/** The JSON answer of an API path, or null if the path is not one (KML, pictures, unknown). */
	private static JsonElement answer(String path, Map<String, String> q) {
		switch (path) {
			case "/getmainevents":
				return events(flag("main"));
			case "/gethighlights":
				return events(flag("highlight"));
			case "/getallevents":
				return list("events");
			case "/getevent_by_category": {
				int page = Math.max(1, intParam(q, "page", 1));
				JsonArray all = events(inCategories("categories", "event_category_id", intParam(q, "category_id", Integer.MIN_VALUE)));
				JsonArray result = new JsonArray();
				for (int i = (page - 1) * PAGE_SIZE; i < all.size() && i < page * PAGE_SIZE; i++)
					result.add(all.get(i));
				return result;
			}
			case "/getalleventcategories":
				return eventCategories();
			case "/getalleventprograms":
				return programs();
			case "/getevents_by_program":
				return programDetails(intParam(q, "event_program_id", Integer.MIN_VALUE));
			case "/getallevts":
				return allEvts();
			case "/getallaccomodations":
				return list("accomodations");
			case "/getallaccomodations_by_category":
				return filter("accomodations", intEquals("category_id", intParam(q, "category_id", Integer.MIN_VALUE)));
			case "/getallrestorations":
				return list("restorations");
			case "/getallrestorations_by_category":
				return filter("restorations", inCategories("categories", "id", intParam(q, "category_id", Integer.MIN_VALUE)));
			case "/getallshops":
				return list("shops");
			case "/getallshops_by_category":
				return filter("shops", inCategories("shop_categories", "id", intParam(q, "category_id", Integer.MIN_VALUE)));
			case "/get_nearest_shops":
				return nearest("shops", q);
			case "/getallgeopointgroups":
				return list("geopoint_groups");
			case "/getallgeopointgroupsbycategory": {
				final String name = q.get("categoryname");
				return filter("geopoint_groups", o -> o.has("categorynames")
						&& o.getAsJsonArray("categorynames").contains(new JsonPrimitive(String.valueOf(name))));
			}
			case "/getallgeopointsbygroupid":
				return filter("geopoints", intEquals("geopoint_group_id", intParam(q, "geopoint_group_id", Integer.MIN_VALUE)));
			case "/get_nearest_geopoints":
				return nearest("geopoints", q);
			case "/getroutes":
				return list("routes");
			case "/getroute_with_name_and_description": {
				// one object; an unknown id answers [], which the app reads as no route
				JsonArray found = filter("routes", intEquals("id", intParam(q, "route_id", Integer.MIN_VALUE)));
				return found.size() > 0 ? found.get(0) : new JsonArray();
			}
			default:
				return null;
		}
	}

	// ---------------------------------------------------------------- data

	private interface Match {
		boolean test(JsonObject o);
	}

	private static JsonArray list(String kind) {
		return data.has(kind) ? data.getAsJsonArray(kind) : new JsonArray();
	}

	private static JsonArray filter(String kind, Match match) {
		JsonArray result = new JsonArray();
		for (JsonElement e : list(kind))
			if (match.test(e.getAsJsonObject()))
				result.add(e);
		return result;
	}

	private static JsonArray events(Match match) {
		return filter("events", match);
	}

	private static Match flag(final String key) {
		return o -> o.has(key) && o.get(key).getAsBoolean();
	}

	private static Match intEquals(final String key, final int value) {
		return o -> o.has(key) && o.get(key).getAsInt() == value;
	}

	/** Items whose array `key` holds an object with `idKey` == id. */
	private static Match inCategories(final String key, final String idKey, final int id) {
		return o -> {
			if (!o.has(key))
				return false;
			for (JsonElement c : o.getAsJsonArray(key))
				if (c.getAsJsonObject().has(idKey) && c.getAsJsonObject().get(idKey).getAsInt() == id)
					return true;
			return false;
		};
	}

	private static JsonArray eventCategories() {
		JsonArray result = new JsonArray();
		for (JsonElement e : list("event_categories")) {
			JsonObject category = copy(e.getAsJsonObject());
			summarize(category, "category_events_number", "category_events_start",
					events(inCategories("categories", "event_category_id", category.get("category_id").getAsInt())));
			result.add(category);
		}
		return result;
	}

	private static JsonArray programs() {
		JsonArray result = new JsonArray();
		for (JsonElement e : list("programs")) {
			JsonObject p = e.getAsJsonObject();
			JsonObject program = new JsonObject();
			program.add("program_id", p.get("program_id"));
			program.add("program_name", p.get("program_name"));
			program.add("program_picture", p.get("program_picture"));
			summarize(program, "program_events_count", "program_event_start", programEvents(p));
			result.add(program);
		}
		return result;
	}

	private static JsonArray programDetails(int id) {
		JsonArray result = new JsonArray();
		for (JsonElement e : list("programs")) {
			JsonObject p = e.getAsJsonObject();
			if (p.get("program_id").getAsInt() != id)
				continue;
			JsonArray events = programEvents(p);
			JsonObject program = new JsonObject();
			program.add("id", p.get("program_id"));
			program.add("name", p.get("program_name"));
			program.add("event_program_description", p.get("event_program_description"));
			program.add("event_program_picture_url", p.get("program_picture"));
			if (events.size() > 0) {
				program.add("start_date", events.get(0).getAsJsonObject().get("event_startdate"));
				program.add("end_date", events.get(events.size() - 1).getAsJsonObject().get("event_enddate"));
			}
			program.add("events", events);
			result.add(program);
		}
		return result;
	}

	/** The events a program names, by start date. */
	private static JsonArray programEvents(JsonObject program) {
		final Set<Integer> ids = new HashSet<Integer>();
		for (JsonElement id : program.getAsJsonArray("events"))
			ids.add(id.getAsInt());
		return byStart(events(o -> ids.contains(o.get("event_id").getAsInt())));
	}

	/** Adds the count, the first start date and the first event's name (category_events_start_name). */
	private static void summarize(JsonObject target, String countKey, String startKey, JsonArray events) {
		target.addProperty(countKey, events.size());
		JsonArray sorted = byStart(events);
		if (sorted.size() > 0) {
			JsonObject first = sorted.get(0).getAsJsonObject();
			target.add(startKey, first.get("event_startdate"));
			target.add("category_events_start_name", first.get("event_name"));
		}
	}

	private static JsonArray byStart(JsonArray events) {
		List<JsonElement> sorted = new ArrayList<JsonElement>();
		for (JsonElement e : events)
			sorted.add(e);
		// the dates are all yyyy-MM-dd'T'HH:mm:ss.SSS'Z', so text order is time order
		sorted.sort((a, b) -> a.getAsJsonObject().get("event_startdate").getAsString()
				.compareTo(b.getAsJsonObject().get("event_startdate").getAsString()));
		JsonArray result = new JsonArray();
		for (JsonElement e : sorted)
			result.add(e);
		return result;
	}

	/** events.example/getallevts: {cat_overview: {ids: [...], "<id>": [event ids]}, events: [...]}. */
	private static JsonObject allEvts() {
		JsonObject overview = new JsonObject();
		JsonArray ids = new JsonArray();
		for (JsonElement e : list("event_categories")) {
			int id = e.getAsJsonObject().get("category_id").getAsInt();
			JsonArray eventIds = new JsonArray();
			for (JsonElement ev : events(inCategories("categories", "event_category_id", id)))
				eventIds.add(ev.getAsJsonObject().get("event_id"));
			if (eventIds.size() == 0)
				continue;
			ids.add(id);
			overview.add(String.valueOf(id), eventIds);
		}
		overview.add("ids", ids);
		JsonObject result = new JsonObject();
		result.add("cat_overview", overview);
		result.add("events", list("events"));
		return result;
	}

	/** The items within `distance` km of (latitude, longitude), nearest first, with their distance. */
	private static JsonArray nearest(String kind, Map<String, String> q) {
		double lat, lng, radius;
		try {
			lat = Double.parseDouble(q.get("latitude"));
			lng = Double.parseDouble(q.get("longitude"));
			radius = Double.parseDouble(q.get("distance"));
		} catch (RuntimeException e) {
			return list(kind);
		}
		List<JsonObject> near = new ArrayList<JsonObject>();
		for (JsonElement e : list(kind)) {
			JsonObject o = e.getAsJsonObject();
			double km = distanceKm(lat, lng, o.get("latitude").getAsDouble(), o.get("longitude").getAsDouble());
			if (km <= radius) {
				JsonObject c = copy(o);
				c.addProperty("distance", km);
				near.add(c);
			}
		}
		near.sort((a, b) -> Double.compare(a.get("distance").getAsDouble(), b.get("distance").getAsDouble()));
		JsonArray result = new JsonArray();
		for (JsonObject o : near)
			result.add(o);
		return result;
	}

	static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/**
	 * The map parser (ParseUtility.buildMapGeopoint) reads the same answers as the list parsers but
	 * wants "id": add it to every place.
	 */
	private static void enrich() {
		String[][] kinds = { { "accomodations", "accomodation_id" }, { "restorations", "restoration_id" },
				{ "shops", "shop_id" }, { "geopoints", "id" } };
		for (String[] kind : kinds)
			for (JsonElement e : list(kind[0])) {
				JsonObject o = e.getAsJsonObject();
				if (!o.has("id"))
					o.add("id", o.get(kind[1]));
			}
	}

	private static File kmlFile(String routeId) {
		for (JsonElement e : list("routes")) {
			JsonObject route = e.getAsJsonObject();
			if (route.has("kml") && route.get("id").getAsString().equals(routeId)) {
				File f = new File(dataDir, route.get("kml").getAsString());
				return f.isFile() ? f : null;
			}
		}
		return null;
	}

	/** Every picture path the data names (strings ending in .png). */
	private static void collectPictures(JsonElement e) {
		if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet())
				collectPictures(entry.getValue());
		} else if (e.isJsonArray()) {
			for (JsonElement item : e.getAsJsonArray())
				collectPictures(item);
		} else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().endsWith(".png")) {
			pictures.add(e.getAsString());
		}
	}

	/** A copy in which each {"it": ..., "en": ...} text is replaced by the text of `lang`. */
	private static JsonElement localize(JsonElement e, String lang) {
		if (e.isJsonObject()) {
			JsonObject o = e.getAsJsonObject();
			if (o.size() == 2 && o.has("it") && o.has("en"))
				return o.get(lang);
			JsonObject result = new JsonObject();
			for (Map.Entry<String, JsonElement> entry : o.entrySet())
				result.add(entry.getKey(), localize(entry.getValue(), lang));
			return result;
		}
		if (e.isJsonArray()) {
			JsonArray result = new JsonArray();
			for (JsonElement item : e.getAsJsonArray())
				result.add(localize(item, lang));
			return result;
		}
		return e;
	}

	private static JsonObject copy(JsonObject o) {
		JsonObject result = new JsonObject();
		for (Map.Entry<String, JsonElement> entry : o.entrySet())
			result.add(entry.getKey(), entry.getValue());
		return result;
	}

	// ---------------------------------------------------------------- HTTP helpers

	private static Map<String, String> query(String rawQuery) {
		Map<String, String> q = new HashMap<String, String>();
		if (rawQuery == null)
			return q;
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return q;
	}

	private static int intParam(Map<String, String> q, String key, int otherwise) {
		try {
			return Integer.parseInt(q.get(key));
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	private static void sendJson(HttpExchange ex, String json) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
