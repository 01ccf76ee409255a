/*
 * Provides static helpers that create, query and delete rows of a SQLite table linking image file
 * paths to property ids. Each helper takes an already open SQLiteDatabase from the caller. A user
 * image is stored with the flag Short.MAX_VALUE and any other image with Short.MIN_VALUE, and
 * every filter on that column compares against one of those two values. Methods that return a
 * Cursor leave closing it to the caller, while the count and lookup methods close their own
 * cursors.
 */
package com.talvevia.countrywide.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvevia.countrywide.domain.Image;

public class ImageTable {

	private static final String TABLE_NAME = "ImageTable";

	public static final String ID = "_id";
	public static final String PROPERTY_ID = "property_id";
	public static final String IMAGE_PATH = "path";
	public static final String IS_USER_IMAGE = "is_user_image";

	private static final String TABLE_CREATE = "CREATE TABLE "
			+ TABLE_NAME + " (" + ID  + 
			" INTEGER PRIMARY KEY AUTOINCREMENT, " + 
			IS_USER_IMAGE + " SHORT, " + 
			PROPERTY_ID + " INTEGER, " + 
			IMAGE_PATH + " TEXT );";
	
	static void create(SQLiteDatabase database) {
		database.execSQL(TABLE_CREATE);
	}

	/**
	 * Drops and recreates the table, so every stored row is lost on upgrade.
	 */
	static void upgrade(SQLiteDatabase database) {
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		create(database);
	}
	
	static void deleteAllPropertyImages(SQLiteDatabase db, Integer propertyId) {
		String where = PROPERTY_ID + " = ? ";
		String[] whereArgs = new String[] {String.valueOf(propertyId)};
		db.delete(TABLE_NAME, where, whereArgs);
	}
	
	static Cursor getPropertyImageCursor(SQLiteDatabase db, Integer propertyId) {
		String where = PROPERTY_ID + " = ?";  				
		String[] whereArgs = new String[] {String.valueOf(propertyId)};   
		// Sorting by the flag in ascending order puts non-user rows (Short.MIN_VALUE) before user
		// rows (Short.MAX_VALUE).
		return db.query(TABLE_NAME, new String[] { ID, IMAGE_PATH, PROPERTY_ID, IS_USER_IMAGE }, where, whereArgs, null, null, IS_USER_IMAGE);
	}
	
	static Cursor getPropertyUserImageCursor(SQLiteDatabase db, Integer propertyId) {
		// The flag value is written into the SQL text rather than bound as an argument. In SQLite,
		// == is the same equality operator as =.
		String where = PROPERTY_ID + " = ? AND " + IS_USER_IMAGE + " == " + Short.MAX_VALUE;
		String[] whereArgs = new String[] {String.valueOf(propertyId)};   
		return db.query(TABLE_NAME, new String[] { ID, IMAGE_PATH, PROPERTY_ID, IS_USER_IMAGE }, where, whereArgs, null, null, IS_USER_IMAGE);
	}
	
	static int getPropertyImageCount(SQLiteDatabase db, Integer propertyId) {
		String where = PROPERTY_ID + " = ?";  				
		String[] whereArgs = new String[] {String.valueOf(propertyId)};   
		Cursor cursor = db.query(TABLE_NAME, new String[] { ID }, where, whereArgs, null, null, null);
		int imagesCount = cursor.getCount();
		cursor.close();
		return imagesCount;
	}
	
	/**
	 * Returns the new row id, or -1 when SQLiteDatabase.insert fails. Nothing here prevents a
	 * second row with the same property and path.
	 */
	static long insert(SQLiteDatabase db, Image image) {
		ContentValues values = new ContentValues();
		values.put(PROPERTY_ID, image.getPropertyId());
		values.put(IS_USER_IMAGE, image.isUserImage() ? Short.MAX_VALUE : Short.MIN_VALUE );
		values.put(IMAGE_PATH, image.getFilePath()); 
		return db.insert(TABLE_NAME, null, values);
	}
	
	/**
	 * Removes only rows flagged Short.MIN_VALUE, so the user images for the property stay.
	 */
	public static void deleteAllNonUserImages(SQLiteDatabase db, Integer propertyId) {
		String where = PROPERTY_ID + " = ? AND " + IS_USER_IMAGE + " = ?";
		String[] whereArgs = new String[] {String.valueOf(propertyId), String.valueOf(Short.MIN_VALUE)};
		db.delete(TABLE_NAME, where, whereArgs);
	}

	public static void deleteImage(SQLiteDatabase db, Integer propertyId, String filePath) {
		String where = PROPERTY_ID + " = ? AND " + IMAGE_PATH + " = ?";
		String[] whereArgs = new String[] { String.valueOf(propertyId), filePath };
		db.delete(TABLE_NAME, where, whereArgs);
	}
	
	public static Image getImage(SQLiteDatabase db, Integer propertyId, String filePath) {
		String where = PROPERTY_ID + " = ? AND " + IMAGE_PATH + " = ?";
		String[] whereArgs = new String[] { String.valueOf(propertyId), filePath };
		// Because rows are ordered by ID, the earliest matching row wins when duplicates exist,
		// and null is returned when nothing matches. The property id and path come from the
		// arguments, and the row id is not copied to the Image.
		Cursor cursor = db.query(TABLE_NAME, new String[] { ID, IMAGE_PATH, IS_USER_IMAGE }, where, whereArgs, null, null, ID);
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			Image image = new Image();
			image.setUserImage(Short.MAX_VALUE == cursor.getShort(cursor.getColumnIndex(IS_USER_IMAGE)));
			image.setPropertyId(propertyId);
			image.setFilePath(filePath);
			cursor.close();
			return image;
		}
		cursor.close();
		return null;
	}
	
	static int getUserImageCount(SQLiteDatabase db, Integer propertyId) {
		String where = PROPERTY_ID + " = ? AND " + IS_USER_IMAGE + " = ?";  				
		String[] whereArgs = new String[] {String.valueOf(propertyId), String.valueOf(Short.MAX_VALUE)};   
		Cursor cursor = db.query(TABLE_NAME, new String[] { ID }, where, whereArgs, null, null, null);
		int imagesCount = cursor.getCount();
		cursor.close();
		return imagesCount;
	}
	
	/**
	 * getAllUserImages and getUserImageCursor select the same paths. The first binds the flag as
	 * an argument, and the second writes it into the SQL text.
	 */
	static Cursor getAllUserImages(SQLiteDatabase db) {
		String where = IS_USER_IMAGE + " = ?";  				
		String[] whereArgs = new String[] { String.valueOf(Short.MAX_VALUE) };
		return db.query(TABLE_NAME, new String[] { IMAGE_PATH }, where, whereArgs, null, null, null);
	}
	
	static Cursor getUserImageCursor(SQLiteDatabase db) {
		String where = IS_USER_IMAGE + " = "+Short.MAX_VALUE;
		return db.query(TABLE_NAME, new String[] { IMAGE_PATH }, where, null, null, null, null);
	}
	
}
