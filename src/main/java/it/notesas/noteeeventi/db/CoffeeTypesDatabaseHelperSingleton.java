package it.notesas.noteeeventi.db;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

public class CoffeeTypesDatabaseHelperSingleton {
	
	private static CoffeeeTypesDatabaseHelper dbHelper;
	
	
	/**
	 * Builds the helper on the first call only; later calls ignore the context argument and return
	 * that same instance.
	 */
	public static CoffeeeTypesDatabaseHelper getDbHelper(Context context){
		if(dbHelper == null) {
			dbHelper = new CoffeeeTypesDatabaseHelper(context);
			// copies the prebuilt database from the assets unless one is already there
			try {
				dbHelper.createDataBase();
				// the next open reads the copied file, not the empty one opened before the copy
				dbHelper.close();
			} catch (IOException e) {
				Log.d("DATABASE", e.toString());
			}
		}
		return dbHelper;
	}

}
