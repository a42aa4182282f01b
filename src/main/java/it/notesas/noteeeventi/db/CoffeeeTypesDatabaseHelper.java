/*
 * Gives the app a SQLite database that ships prebuilt in the assets. The constructor records the
 * databases folder in a shared static path. When checkDataBase cannot open an existing file,
 * createDataBase copies the asset file into that folder, and openDataBase then opens it read-only.
 * Per-table add, delete and getAll methods write or read rows for events, geopoints,
 * accommodations, restorations and shops, and list-like fields are stored as JSON text. Every add
 * and delete method closes the database it is given, while the getAll methods query through the
 * helper's own connection and hand back an open cursor.
 */
package it.notesas.noteeeventi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import it.notesas.noteeeventi.item.Accomodation;
import it.notesas.noteeeventi.item.Event;
import it.notesas.noteeeventi.item.Geopoint;
import it.notesas.noteeeventi.item.Restoration;
import it.notesas.noteeeventi.item.Shop;
import it.notesas.noteeeventi.utility.CoffeeTypesProperties;
import it.notesas.noteeeventi.utility.CoffeeTypesUtilities;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CoffeeeTypesDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Read-only connection set by openDataBase; it stays null until an open succeeds, and close()
	 * shuts it together with the helper's own connection.
	 */
	SQLiteDatabase myDataBase;
	private final Context myContext;

	/**
	 * Table names used by the add, delete and getAll methods; they must match tables already in
	 * the prebuilt asset file, because onCreate creates none.
	 */
	private String RESTORATIONS = "restorations";
	private String ACCOMODATIONS = "accomodations";
	private String SHOPS = "shops";
	private String GEOPOINTS = "geopoints";
	private String EVENTS = "events";

	/**
	 * Constructor Takes and keeps a reference of the passed context in order to
	 * access to the application assets and resources.
	 * 
	 * @param context
	 */
	public CoffeeeTypesDatabaseHelper(Context context) {

		// DB_NAME and DB_SCHEMA_VERSION go to SQLiteOpenHelper, so its getWritableDatabase and
		// getReadableDatabase open the same file that copyDataBase overwrites.
		super(context, CoffeeTypesProperties.DB_NAME, null, CoffeeTypesProperties.DB_SCHEMA_VERSION);
		this.myContext = context;
		// The databases folder of this package, where SQLiteOpenHelper keeps DB_NAME.
		CoffeeTypesProperties.DB_PATH = context.getDatabasePath(CoffeeTypesProperties.DB_NAME).getParent() + "/";
	}

	/**
	 * Left empty because the tables come from the copied asset file, not from SQL run here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 * */
	public void createDataBase() throws IOException {

		// A false result means the file could not be opened, whether it is missing or unreadable,
		// and leads to a fresh copy written over it.
		boolean dbExist = checkDataBase();

		if (dbExist) {
			// do nothing - database already exist
			Log.d("DATABASE", "Il database esiste... SKIP");
		} else {

			// By calling this method and empty database will be created into
			// the default system path
			// of your application so we are gonna be able to overwrite that
			// database with our database.
			this.getWritableDatabase();

			try {

				// Overwrites the empty file just created by getWritableDatabase with the bytes of
				// the asset.
				copyDataBase();

			} catch (IOException e) {

				// Wrapping the IOException in an Error makes it unchecked, so a caller that
				// catches IOException does not intercept a failed copy.
				throw new Error("Error copying database:" + e.toString());

			}
		}

	}

	/**
	 * Check if the database already exist to avoid re-copying the file each
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	public boolean checkDataBase() {

		SQLiteDatabase checkDB = null;

		try {
			// DB_PATH is only set by the constructor, so this path is valid only after a helper
			// has been built.
			String myPath = CoffeeTypesProperties.DB_PATH + CoffeeTypesProperties.DB_NAME;
			// Opening read-only does not create the file; a missing file throws SQLiteException,
			// which leaves checkDB null.
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);

		} catch (SQLiteException e) {

			Log.d("DATABASE", "Database inesistente:" + e.toString());

		}

		if (checkDB != null) {

			checkDB.close();

		}

		// True exactly when the open above succeeded; the connection has already been closed, so
		// nothing is held open.
		return checkDB != null ? true : false;
	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transferring bytestream.
	 * */
	private void copyDataBase() throws IOException {

		Log.d("DATABASE", "Copio database...");

		// Open your local db as the input stream

		InputStream myInput = myContext.getAssets().open(CoffeeTypesProperties.DB_NAME);

		// Path to the just created empty db
		String outFileName = CoffeeTypesProperties.DB_PATH + CoffeeTypesProperties.DB_NAME;

		// Open the empty db as the output stream

		OutputStream myOutput = new FileOutputStream(outFileName);

		// transfer bytes from the inputfile to the outputfile

		byte[] buffer = new byte[1024];

		int length;

		// read returns -1 at end of stream, which ends the loop; each pass writes only the length
		// just read, so a short final chunk, say 300 bytes in the 1024-byte buffer, is written as
		// 300 bytes.
		while ((length = myInput.read(buffer)) > 0) {

			myOutput.write(buffer, 0, length);

		}

		// Close the streams

		myOutput.flush();

		// The output is flushed and closed before the input, so the database file is complete on
		// disk before anything opens it.
		myOutput.close();

		myInput.close();
		Log.d("DATABASE", "DATABASE copiato");

	}

	/**
	 * Opens the copied file read-only into myDataBase; createDataBase should run first so the file
	 * holds the asset's tables rather than an empty database.
	 */
	public void openDataBase() throws SQLException {

		// Open the database
		String myPath = CoffeeTypesProperties.DB_PATH + CoffeeTypesProperties.DB_NAME;
		try {
			Log.d("DATABASE", "Apro il Database con path " + myPath);

			myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
		} catch (SQLException sqle) {

			// A failed open is only logged, so myDataBase keeps its previous value, which is null
			// if no open has succeeded.
			Log.d("DATABASE", sqle.toString());
		}
	}

	@Override
	public synchronized void close() {

		if (myDataBase != null)
			myDataBase.close();

		// Closes the connection that SQLiteOpenHelper keeps from getWritableDatabase or
		// getReadableDatabase, which is separate from myDataBase.
		super.close();

	}

	/**
	 * Empty, so raising DB_SCHEMA_VERSION leaves the tables of an existing file unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Inserts one events row; the geopoints, categories and program fields are stored as JSON text
	 * from the event's own converters, and creation_date is set to the current time. The passed
	 * database is closed before return, so each call needs a freshly opened writable database.
	 */
	public void addEvent(SQLiteDatabase database, Event event) {

		ContentValues v = new ContentValues();

		v.put("event_id", event.id);
		v.put("event_name", event.name);
		v.put("event_description", event.description);
		v.put("picture_url", event.pictureUrl);
		v.put("event_planner", event.organizer);
		v.put("event_price", event.ticketPrice);
		v.put("event_phonenumber", event.phoneNumber);
		v.put("event_mobilenumber", event.mobileNumber);
		v.put("event_startdate", event.startDate);
		v.put("event_enddate", event.endDate);
		v.put("event_website", event.webSite);
		v.put("geopoints", event.geopointsToJson());
		v.put("categories", event.categoriesToJson());
		v.put("event_program", event.eventProgramToJson());
		v.put("creation_date", CoffeeTypesUtilities.getCurrentTime());
		v.put("event_deferred", event.deferred);
		v.put("email", event.email);

		
		// If insertOrThrow throws, the assignment never happens, so the log line reports this 1000
		// rather than an insert result.
		long res = 1000; 
		try{
			  res = database.insertOrThrow(EVENTS, null, v); 
			 } catch (Exception e) {
				 Log.d("DATABASE", "res = " + res + "; Lanciata Eccezione:" + e.toString());
			 }

		// Logged whether or not the insert succeeded, since the failure was caught above.
		Log.d("DATABASE", "Inserito Event ");

		database.close();

	}
	
	/**
	 * Deletes the rows whose event_id equals the event's id, which is concatenated into the where
	 * clause, and returns true when at least one row was removed; the passed database is then
	 * closed.
	 */
	public boolean deleteEvent(SQLiteDatabase database, Event event) {
		
		boolean res = false;
		if (database.delete(EVENTS, "event_id ="
				+ event.id, null) > 0)
			res = true;
		database.close();
		return res;

	}
	
	/**
	 * Same pattern as addEvent for the geopoints table: a failed insert is logged rather than
	 * thrown, and the passed database is closed afterwards.
	 */
	public void addGeopoint(SQLiteDatabase database, Geopoint geo) {

		ContentValues v = new ContentValues();

		v.put("geopoint_id", geo.id);
		v.put("name", geo.name);
		v.put("description", geo.description);
		v.put("phonenumber", geo.phoneNumber);
		v.put("mobilenumber", geo.mobileNumber);
		v.put("email", geo.email);
		v.put("address", geo.address);
		v.put("cap", geo.cap);
		v.put("city", geo.city);
		v.put("website", geo.website);
		v.put("latitude", geo.lat);
		v.put("longitude", geo.lng);
		v.put("picture_url", geo.pictureUrl);
		v.put("creation_date", CoffeeTypesUtilities.getCurrentTime());
		
		long res = 1000; 
		try{
			  res = database.insertOrThrow(GEOPOINTS, null, v); 
			 } catch (Exception e) {
				 Log.d("DATABASE", "res = " + res + "; Lanciata Eccezione:" + e.toString());
			 }

		Log.d("DATABASE", "Inserito Geopoint");

		database.close();

	}
	
	/**
	 * The database argument is not used; the query runs on the helper's own writable connection,
	 * and the caller owns the returned cursor and must close it.
	 */
	public Cursor getAllEvents(SQLiteDatabase database) {
		String selectQuery = "SELECT * FROM " + EVENTS;
		
		SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
		Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);

		return cursor;
	}
	
	/**
	 * Same as deleteEvent, matching geopoint_id, and it also closes the passed database.
	 */
	public boolean deleteGeopoint(SQLiteDatabase database, Geopoint geo) {
		
		boolean res = false;
		if (database.delete(GEOPOINTS, "geopoint_id ="
				+ geo.id, null) > 0)
			res = true;
		database.close();
		return res;

	}
	
	/**
	 * Like getAllEvents, but it goes through getReadableDatabase; the argument is likewise unused.
	 */
	public Cursor getAllGeopoints(SQLiteDatabase database) {
		String selectQuery = "SELECT * FROM " + GEOPOINTS;
		
		SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);

		return cursor;
	}

	/**
	 * Writes one accommodations row; ranking, services and hospitalities are serialized to JSON
	 * and the remaining fields are copied as they are, then the passed database is closed.
	 */
	public void addAccomodation(SQLiteDatabase database, Accomodation a) {
		ContentValues v = new ContentValues();

		v.put("accomodation_id" , a.id);
		v.put("name" , a.name);
		v.put("latitude" , a.lat);
		v.put("longitude" , a.lng);
		v.put("description" , a.description);
		v.put("address" , a.address);
		v.put("cap" , a.cap);
		v.put("city" , a.city);
		v.put("email" , a.email);
		v.put("website" , a.website);
		v.put("phonenumber" , a.phoneNumber);
		v.put("mobilenumber" , a.mobileNumber);
		v.put("weight" , a.weight);
		v.put("disabilityLevel" , a.disabilityLevel);
		v.put("disabilityLevelDetail" , a.disabilityLevelDetail);
		v.put("ranking" , a.rankingToJson());
		v.put("services" , a.servicesToJson());
		v.put("hospitalities" , a.hospitalitiesToJson());
		v.put("picture_url", a.pictureUrl);
		v.put("typology", a.typology);
		v.put("hospitalities" , a.hospitalitiesToJson());

		v.put("creation_date", CoffeeTypesUtilities.getCurrentTime());
		
		
		long res = 1000; 
		try{
			  res = database.insertOrThrow(ACCOMODATIONS, null, v); 
			 } catch (Exception e) {
				 Log.d("DATABASE", "res = " + res + "; Lanciata Eccezione:" + e.toString());
			 }

		Log.d("DATABASE", "Inserita Accomodation");

		database.close();

	}
	/**
	 * Returns every accommodations row through the helper's writable connection, ignoring the
	 * argument.
	 */
	public Cursor getAllAccomodations(SQLiteDatabase database) {
		String selectQuery = "SELECT * FROM " + ACCOMODATIONS;
		
		SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
		Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);

		return cursor;
	}

	/**
	 * Removes the rows matching accomodation_id, returns true if any row went, and closes the
	 * passed database.
	 */
	public boolean deleteAccomodation(SQLiteDatabase database, Accomodation ac) {
		boolean res = false;
		if (database.delete(ACCOMODATIONS, "accomodation_id ="
				+ ac.id, null) > 0)
			res = true;
		database.close();
		return res;
	}
	
	/**
	 * Writes one restorations row with rankings, services, closed days and categories stored as
	 * JSON; a failed insert is only logged, and the passed database is closed afterwards.
	 */
	public void addRestoration(SQLiteDatabase database, Restoration r) {
		
		ContentValues v = new ContentValues();

		v.put("restoration_id" , r.id);
		v.put("name" , r.name);
		v.put("latitude" , r.lat);
		v.put("longitude" , r.lng);
		v.put("description" , r.description);
		v.put("address" , r.address);
		v.put("cap" , r.cap);
		v.put("city" , r.city);
		v.put("email" , r.email);
		v.put("website" , r.website);
		v.put("phonenumber" , r.phoneNumber);
		v.put("mobilenumber" , r.mobileNumber);
		v.put("weight" , r.weight);
		v.put("disabilityLevel" , r.disabilityLevel);
		v.put("disabilityLevelDetail" , r.disabilityLevelDetail);
		v.put("ranking" , r.rankingsToJson());
		v.put("services" , r.servicesToJson());
		v.put("closed_days" , r.closedDaysToJson());
		v.put("categories" , r.categoriesToJson());
		v.put("picture_url", r.pictureUrl);
		v.put("creation_date", CoffeeTypesUtilities.getCurrentTime());
		
		
		long res = 1000; 
		try{
			  res = database.insertOrThrow(RESTORATIONS, null, v); 
			 } catch (Exception e) {
				 Log.d("DATABASE", "res = " + res + "; Lanciata Eccezione:" + e.toString());
			 }

		Log.d("DATABASE", "Inserita Restoration");

		database.close();
	}
	
	/**
	 * Reads every restorations row through getReadableDatabase; the caller closes the cursor.
	 */
	public Cursor getAllRestorations(SQLiteDatabase database) {
		String selectQuery = "SELECT * FROM " + RESTORATIONS;
		
		SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);

		return cursor;
	}

	/**
	 * Removes the rows matching restoration_id and closes the passed database; it returns true
	 * only when the delete count is above zero.
	 */
	public boolean deleteRestoration(SQLiteDatabase database, Restoration re) {
		boolean res = false;
		if (database.delete(RESTORATIONS, "restoration_id ="
				+ re.id, null) > 0)
			res = true;
		database.close();
		return res;
	}

	/**
	 * Writes one shops row with categories, closed days and groups stored as JSON, then closes the
	 * passed database.
	 */
	public void addShop(SQLiteDatabase database, Shop s) {
		ContentValues v = new ContentValues();

		v.put("shop_id" , s.id);
		v.put("name" , s.name);
		v.put("latitude" , s.lat);
		v.put("longitude" , s.lng);
		v.put("description" , s.description);
		v.put("address" , s.address);
		v.put("cap" , s.cap);
		v.put("city" , s.city);
		v.put("email" , s.email);
		v.put("website" , s.website);
		v.put("phonenumber" , s.phoneNumber);
		v.put("mobilenumber" , s.mobileNumber);
		v.put("weight" , s.weight);
		v.put("disabilityLevel" , s.disabilityLevel);
		v.put("disabilityLevelDetail" , s.disabilityLevelDetail);
		v.put("shop_categories" , s.categoriesToJson());
		v.put("closed_days" , s.closedDaysToJson());
		v.put("shop_groups" , s.groupsToJson());
		v.put("picture_url", s.pictureUrl);
		v.put("creation_date", CoffeeTypesUtilities.getCurrentTime());
		
		
		long res = 1000; 
		try{
			  res = database.insertOrThrow(SHOPS, null, v); 
			 } catch (Exception e) {
				 Log.d("DATABASE", "res = " + res + "; Lanciata Eccezione:" + e.toString());
			 }

		Log.d("DATABASE", "Inserito Shop");

		database.close();
	}
	
	/**
	 * Returns all shops through the helper's writable connection, whatever database is passed in.
	 */
	public Cursor getAllShops(SQLiteDatabase database) {
		String selectQuery = "SELECT * FROM " + SHOPS;
		
		SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
		Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);

		return cursor;
	}

	/**
	 * Removes the rows matching shop_id, closes the passed database, and reports whether at least
	 * one row was deleted.
	 */
	public boolean deleteShop(SQLiteDatabase database, Shop sh) {
		boolean res = false;
		if (database.delete(SHOPS, "shop_id ="
				+ sh.id, null) > 0)
			res = true;
		database.close();
		return res;
	}

}
