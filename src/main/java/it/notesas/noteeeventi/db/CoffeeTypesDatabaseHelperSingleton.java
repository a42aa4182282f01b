package it.notesas.noteeeventi.db;

import android.content.Context;

public class CoffeeTypesDatabaseHelperSingleton {
	
	private static CoffeeeTypesDatabaseHelper dbHelper;
	
	
	/**
	 * Builds the helper on the first call only; later calls ignore the context argument and return
	 * that same instance.
	 */
	public static CoffeeeTypesDatabaseHelper getDbHelper(Context context){
		if(dbHelper == null)
			dbHelper = new CoffeeeTypesDatabaseHelper(context);
		return dbHelper;
	}

}
