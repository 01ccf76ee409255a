/*
 * Keeps a SQLite table that maps image file paths to the time each path was last recorded, so rows
 * can be looked up, refreshed and expired by age. Callers run createTableIfNotExist before the
 * other methods, record a path with insertOrUpdate, which stamps it with the current time in
 * milliseconds, and remove rows by path or by age. Each method works on an open SQLiteDatabase
 * passed in by the caller. Each method closes its own cursor except get, which hands its cursor to
 * the caller.
 */
package com.veltenia.download.image.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ImageTable {

	private static final String TABLE_NAME = "downloadIT";

    public static final String ID = "_id";    		
    public static final String TIME_STAMP = "time_stamp";    		
    public static final String IMAGE_PATH = "path";    		

    /**
     * IF NOT EXISTS lets this run on every open without touching an existing table or its rows.
     * The path column has no unique constraint, so insertOrUpdate looks the path up first to avoid
     * adding a second row.
     */
    private static final String TABLE_CREATE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
    				ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +	// id will automatically increment when adding a new row
    				TIME_STAMP + " INTEGER, " +
    				IMAGE_PATH + " TEXT" +
                ");";

    public static void createTableIfNotExist(SQLiteDatabase database) {
        database.execSQL(TABLE_CREATE);
    }
    
    public static long getTimeStamp (SQLiteDatabase database, String path) {
    	// -1 is returned when no row has this path. If several rows share the path, only the first
    	// one the query returns is read.
    	long ret = -1;
    	Cursor cursor = database.query(TABLE_NAME, 
    		new String[] {TIME_STAMP}, IMAGE_PATH + " = ?", new String[] { path }, null, null, null);
        if (cursor.moveToFirst()) {
            ret = cursor.getLong(cursor.getColumnIndex(TIME_STAMP));
        }
        cursor.close();
        return ret;
    }
    
    public static int getCount (SQLiteDatabase database) {
    	Cursor cursor = database.query(TABLE_NAME, 
    		null, null, null, null, null, null);
        int ret = cursor.getCount();
        cursor.close();
        return ret;
    }

    /**
     * maxTimeStamp is compared directly against the stored time stamp. The caller owns the returned
     * cursor and must close it.
     */
    public static Cursor get (SQLiteDatabase database, long maxTimeStamp) {
    	return database.query(TABLE_NAME, 
    		new String[] {	IMAGE_PATH, 
				TIME_STAMP
			}, TIME_STAMP + " < ?", new String[] { String.valueOf(maxTimeStamp)}, null, null, null);
    }

    public static Integer getId (SQLiteDatabase database, String path) {
    	// Stays null when the path has no row, which is how insertOrUpdate tells an insert from an
    	// update.
    	Integer id = null;
    	Cursor cursor = database.query(TABLE_NAME, 
    		new String[] {IMAGE_PATH, ID}, IMAGE_PATH + " = ?", new String[] { path }, null, null, null);
        if (cursor.moveToFirst()) {
            id = cursor.getInt(cursor.getColumnIndex(ID));
        }
        cursor.close();
        return id;
    }

    /**
     * Returns the number of rows removed, 0 if the path was not stored.
     */
    public static int delete (SQLiteDatabase database, String path) {
        return database.delete(TABLE_NAME, IMAGE_PATH + " = ?", new String[] { path });
    }

    public static int delete (SQLiteDatabase database, long maxAge) {
    	// The cutoff is now minus maxAge, e.g. now 1,000,000 and maxAge 60,000 give 940,000, so
    	// rows stamped before 940,000 are deleted and the count is returned.
    	long time= System.currentTimeMillis() - maxAge;
        return database.delete(TABLE_NAME, TIME_STAMP + " < ?", new String[] { String.valueOf(time) });
    }
    
    public static void insertOrUpdate (SQLiteDatabase database, String path) {
	    Integer id = getId(database, path);
        ContentValues values = new ContentValues();
    	values.put(TIME_STAMP, System.currentTimeMillis());
    	values.put(IMAGE_PATH, path);
        if (id != null) {
        	Log.d(ImageTable.class.getSimpleName(), "updating image " + path);
        	// Reusing the found id keeps the row's key, so only the time stamp changes and the
        	// path is written again unchanged.
        	values.put(ID, id);
        	database.update(TABLE_NAME, values, ID + " = ?", new String[] { String.valueOf(id) });
        } else {
        	Log.d(ImageTable.class.getSimpleName(), "inserting image " + path);
        	database.insert(TABLE_NAME, null, values);
        }
        
    } 
}
