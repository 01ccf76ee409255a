/*
 * Provides static helpers for a SQLite table that holds only auto-numbered location names: create,
 * drop-and-recreate, bulk insert, an emptiness check and a cursor over all rows. Callers supply
 * the open database and must close the cursor returned by getCursor.
 */
package com.talvevia.countrywide.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvevia.countrywide.domain.Location;

import java.util.List;

public class LocationTable {

	private static final String TABLE_NAME = "LocationTable";

	public static final String ID = "_id";
	public static final String NAME = "name";

	private static final String TABLE_CREATE = "CREATE TABLE "
			+ TABLE_NAME + " (" 
			+ ID  + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
			+ NAME + " TEXT );";
	
	static void create(SQLiteDatabase database) {
		database.execSQL(TABLE_CREATE);
	}

	/**
	 * Dropping and recreating the table loses every stored location.
	 */
	static void upgrade(SQLiteDatabase database) {
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		create(database);
	}
	
	/**
	 * Inserts one row per list entry, without a transaction or duplicate check; an empty list
	 * inserts nothing.
	 */
	static void insertLocations(SQLiteDatabase db, List<Location> locations) {
		for (Location location : locations) {
			ContentValues values = new ContentValues();
			values.put(NAME, location.getName());
			db.insert(TABLE_NAME, null, values);
		}
	}
	
	/**
	 * Returns true when the table has at least one row; the cursor is closed here.
	 */
	static boolean hasLocations(SQLiteDatabase db) {
		boolean locations = false;
		Cursor cursor = getCursor(db);
		if (null != cursor && cursor.moveToFirst())
			locations = true;
		if (null != cursor)
			cursor.close();
		return locations;
	}
	
	static Cursor getCursor(SQLiteDatabase db) {
		return db.query(LocationTable.TABLE_NAME, null, null, null, null, null, null);
	}
	
	
}
