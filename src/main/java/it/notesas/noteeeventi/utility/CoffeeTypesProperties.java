/*
 * Central app-wide constants: server base URLs, database path and name, preference name, numeric
 * codes for item types, categories and home rows, map and distance settings, font asset names, and
 * a few mutable static values. Several fields are not final. LAST_EVENT_DOWNLOAD is written by
 * GetEventsTask and read by CoffeeTypesUtilities.tooOldEvents, so it is shared process state that
 * starts as null each time the process starts.
 */
package it.notesas.noteeeventi.utility;

import java.util.Date;

public class CoffeeTypesProperties {
/**
 * Schema version of the local favorites database; it is not final, like the database path and name
 * below.
 */
public static int DB_SCHEMA_VERSION = 1;
	
	/**
	 * Base for the endpoint URLs built in this class, including routeListUrl and kmlUrl; the
	 * trailing slash lets a path be appended directly.
	 */
	public static final String serverAddressPath = "http://api.example/";
	public static final String serverAddressPathInGroupAdapter = "http://api.example/";

    /**
     * Alternative server bases; localStaging uses a private-network address, so it is reachable
     * only from that local network.
     */
    public static final String production = "http://api.example/";
    public static final String develop = "http://api.example/";
    public static final String localStaging = "http://192.168.3.55:3000/";
    public static final String staging = "http://staging.example/";

	/**
	 * Follows the Android layout /data/data/<application id>/databases/, so it resolves only if
	 * that segment matches the installed application id.
	 */
	public static String DB_PATH = "/data/data/it.notesas.coffeetypes/databases/";
	public static String DB_NAME = "coffeetypes_favorites.sqlite";
	
	public static final String PREF_NAME = "luccapp";

	
	/**
	 * String labels for the item kinds; the int TYPE_ codes below number the same kinds 1 to 4 in
	 * a different order, with restaurant as 2 and event as 4.
	 */
	public static final String DB_TYPE_ACCOMODATION = "Accomodation";
	public static final String DB_TYPE_EVENT = "Event";
	public static final String DB_TYPE_RESTAURANT = "Restaurant";
	public static final String DB_TYPE_SHOP = "Shop";
	
	/**
	 * GetGeopointListTask switches on these codes, and only TYPE_ACCOMODATION and TYPE_RESTAURANT
	 * have cases there; any other type gives an empty list.
	 */
	public static final int TYPE_ACCOMODATION = 1;
	public static final int TYPE_RESTAURANT = 2;
	public static final int TYPE_SHOP = 3;
	public static final int TYPE_EVENT = 4;
	
	public static final int SHP_CATEGORY1 = 1;
	public static final int SHP_CATEGORY2 = 2;
	public static final int SHP_CATEGORY3 = 3;
	public static final int SHP_CATEGORY4 = 4;
	
	//Category Items
	public static final int ALL_CATEGORIES = -1;
	/**
	 * NOTHING has the same value as ALL_CATEGORIES, -1, so a comparison by value cannot tell the
	 * two apart.
	 */
	public static final int CLOSE_CATEGORIES = -2;
	public static final int NOTHING = -1;
	
	/**
	 * Selector for the two event lists: 1 for highlights and 0 for main events.
	 */
	public static final int HIGHLIGHTS_EVENTS = 1;
	public static final int MAIN_EVENTS = 0;
	
	//Home Items
	public final static int ROW1_TEATRO = 1;
	/**
	 * Home item ids run from 1 to 15 with no gaps: row 1 is 1–6, row 2 is 7–13, and row 0 is 14
	 * and 15.
	 */
	public final static int ROW1_MUSICA = 2;
	public final static int ROW1_CINEMA = 3;
	public final static int ROW1_MOSTRE = 4;
	public final static int ROW1_EVENTI = 5;
	public final static int ROW1_SPORT = 6;
	public final static int ROW2_MANGIARE = 7;
	public final static int ROW2_DORMIRE = 8;
	public final static int ROW2_ESCURSIONI = 9;
	public final static int ROW2_LUOGHI = 10;
	public final static int ROW2_QUI_COMUNE = 11;
	public final static int ROW2_SERVIZI = 12;
	public final static int ROW2_PREFERITI = 13;
	public final static int ROW0_NOTE1 = 14;
	public final static int ROW0_NOTE2 = 15;
	
	/**
	 * POI codes 8–11 reuse values that ROW2 home ids also use, so they belong to a separate
	 * numbering.
	 */
	public final static int POI_PUNTI_CONSIGLIATI = 8;
	public final static int POI_AUTONOLEGGIO = 9;
	public final static int POI_BIKE = 10;
	public final static int POI_TAXI = 11;
	
	//Events Categories
	public final static int EVT_CINEMA = 1;
	/**
	 * Event category ids are not contiguous (1, 2, 3, 6, 7, 8, 15, 18), so they cannot serve as
	 * dense array indexes.
	 */
	public final static int EVT_SPORT = 2;
	public final static int EVT_TEATRO = 3;
	public final static int EVT_MUSICA = 6;
	public final static int EVT_MOSTRE = 7;
	public final static int EVT_FIERE_MERCATI = 8;
	public static final int EVT_CULTURA = 15;
	public static final int EVT_VARIE = 18;
	
	//Accomodation Tipologies
	public static final int ACC_AGRITURISMO = 1;
	/**
	 * Accommodation types run from 1 to 8; ALL_ACC_TIPOLOGY uses -1, outside that range.
	 */
	public static final int ACC_BB = 2;
	public static final int ACC_CASA_VACANZE = 3;
	public static final int ACC_HOTEL = 4;
	public static final int ACC_RIFUGIO = 5;
	public static final int ACC_OSTELLO = 6;
	public static final int ACC_CAMPEGGIO = 7;
	public static final int ACC_RESORT = 8;
	public static final int ALL_ACC_TIPOLOGY = -1;

	
	//Restaurant Tipologies
	public static final int RST_PIZZERIA = 1;
	/**
	 * Restaurant types run from 1 to 5, and ALL_RST_TIPOLOGY is -1, outside that range.
	 */
	public static final int RST_RISTORANTE = 2;
	public static final int RST_TRATTORIA = 3;
	public static final int RST_PUB = 4;
	public static final int RST_BAR_PASTICCERIE = 5;
	public static final int ALL_RST_TIPOLOGY = -1;

	
	//Shop Tipologies
	public static final int ALL_SHP_TIPOLOGY = -1;
	/**
	 * Shop types cover 1 to 23 with each value used once, but they are declared out of numeric
	 * order: 9 comes after 10 and 11 comes last.
	 */
	public static final int CLOTES_SHP = 1;
	public static final int FOOD_SHP = 2;
	public static final int ELECTRO_IT_SHP = 3;
	public static final int MUSIC_SHP = 4;
	public static final int HOLIDAY_SHP = 5;
	public static final int MOTO_SHP = 6;
	public static final int OTHER_SHP = 7;
	public static final int HITECH_SHP = 8;
	public static final int DIGITAL_COMPANIES_SHP = 10;
	public static final int PHONE_SHP = 9;
	public static final int WELLNESS_SHP = 12;
	public static final int SPA_SHP = 13;
	public static final int ESTETICA_SHP = 14;
	public static final int SPORT_SHP = 15;
	public static final int SHOPPING_SHP = 16;
	public static final int DISCO_SHP = 17;
	public static final int LUXURY_SHP = 18;
	public static final int PET_SHP = 19;
	public static final int NIGHTLIFE_SHP = 20;
	public static final int LIVEMUSIC_SHP = 21;
	public static final int CLUB_SHP = 22;
	public static final int DISCO_PUB_SHP = 23;
	public static final int TERME_SHP = 11;
	
	/**
	 * Shares the value 16 with SHOPPING_SHP; the two belong to different code sets.
	 */
	public static final int CONTACTS_SEC = 16;
	
	//Your Settings
	public static final int DEFAULT_ZOOM_MAP = 14;
	/**
	 * The unit of these bounds is set by the code that uses them; getDistance in
	 * CoffeeTypesUtilities returns kilometres.
	 */
	public static final double SHORT_DISTANCE = 100;
	public static final double LONG_DISTANCE = 80000;
	/**
	 * Fixed reference points in decimal degrees, each given as a latitude then longitude pair.
	 */
	public static final double CAPANNORI_LAT = 43.849546;
	public static final double CAPANNORI_LNG = 10.574032;
	public static final double CRESPINA_LAT = 43.5935495;
	public static final double CRESPINA_LNG = 10.5395459;
	public static final double VASTO_LAT = 42.1218295;
	public static final double VASTO_LNG = 14.703904;
	
	//Default info
	public static final String DEFAULT_WEB_SITE = "www.app.example";
	public static final String DEFAULT_EMAIL = "info@app.example";
	
	//ROWS CONF
	public static int NUMBER_OF_ROWS = 0;
	
	//FONTS
	public static final String FONT = "Got720Bt.ttf";
	/**
	 * BOLD_FONT and ITALIC_FONT name the same asset file.
	 */
	public static final String BOLD_FONT = "HelveticaNeueLTStd-Roman_55.otf";
	public static final String ITALIC_FONT = "HelveticaNeueLTStd-Roman_55.otf";
	public static final String PHOTO_CONTEST_FONT = "GrilledCheese_BTN_Toasted.otf";

	//CATEGORIES
	public static final String CAT_FOODMOOD = "Foodmood";
	public static final String CAT_GIULLARE = "Il Giullare";
	public static final String CAT_LIFESTYLE = "Lifestyle";
	public static final String CAT_PEOPLE = "People";
	public static final String CAT_SMART = "Smart";
	public static final String CAT_TUSCANY = "Tuscany";
	
	//FONTS
	public final static String FONTTITLE = "Goth725k.ttf";
	public final static String FONTSUBTITLE = "Got725Bd.ttf";
	
	//DATE
	public static Date LAST_EVENT_DOWNLOAD = null;
	
	 /**
	  * These are plain mutable statics rather than final constants, so any code can reassign them
	  * at runtime.
	  */
	 public static int SURROGATE_EVENT_TYPE = 2;
	 public static String TAGMAIN = "TAGMAIN";
	 public static String TAGHL = "TAGHL";

	public static String SHARED_PREFERENCES_EVENT_DATA_TRACK = "SharedPreferenceEventDataTrack";
	public static String DATA_TO_SEND = "DataToSend";
	/**
	 * Built once at class load by concatenation; callers append a language id or route id after
	 * the trailing '='.
	 */
	public static final String routeListUrl = serverAddressPath + "getroutes?language_id=";
	public static final String kmlUrl = serverAddressPath + "getkml?route_id=";

	//SERVER
	public static final int LIMIT_QUERY = 10;
	public static final int THREAD_POOL_SIZE = 4;
	public static final int NEWS_CAT_NUM = 6; 
	
}
