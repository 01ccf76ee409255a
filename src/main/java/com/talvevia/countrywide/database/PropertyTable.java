/*
 * Stores property listings in an SQLite table where _id is a local autoincrement key and
 * propertyId carries the listing's own id, which update, delete and the single-field update
 * methods match on. Whole listings are written through setContentValues, while notes, ratings,
 * favourite and image flags, photo counts and detail fields also have their own one-column
 * updates. Boolean flags are stored as Short.MAX_VALUE for true and Short.MIN_VALUE for false, and
 * every read and filter compares against Short.MAX_VALUE. populateProperty turns the first row of
 * a cursor back into a Property, looking its branch up through BranchTable.
 */
package com.talvevia.countrywide.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talvevia.countrywide.domain.Branch;
import com.talvevia.countrywide.domain.Property;

public class PropertyTable {

	public static final String ID = "_id";
	public static final String PROPERTY_ID = "propertyId";
	public static final String SUMMARY = "summary";
	public static final String PRICE = "price";
	public static final String ADDRESS = "address";
	public static final String NUM_BEDROOMS = "numBedrooms";
	public static final String NUM_BATHROOMS = "numBathrooms";
	public static final String DESCRIPTION = "description";
	public static final String BRANCH_ID = "branch";
	public static final String PRICE_REDUCTION = "priceReduction";
	
	public static final String MAIN_IMAGE_PATH = "mainImagePath";
	
	public static final String NUM_PHOTOS = "numPhotos";
	public static final String NUM_USER_PHOTOS = "numUserPhotos";
	
	
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	
	public static final String IS_USER_FAVORITE = "isUserFavorite";
	
	public static final String HAS_USER_IMAGE = "hasUserImage";
	

	public static final String USER_NOTE = "userNote";
	public static final String USER_RATING = "userRating";
	public static final String SHOW_IN_LIST = "showInList";
	
	public static final String IS_SOLD_SUBJECT_CONTRACT = "ssc";
	
	public static final String TABLE_NAME = "PropertyTable";
	public static final String EPC_URL = "epcUrl";
	
	public static final String LINKEDRICHMEDIAITEM_URL = "LinkedRichMediaItem";

	/**
	 * The SHORT columns hold the boolean flags. SQLite gives that type name numeric affinity, so
	 * the short values are stored as integers.
	 */
	private static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME
			+ " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + PROPERTY_ID
			+ " INTEGER, " + SUMMARY + " TEXT, " + PRICE + " TEXT, " + ADDRESS
			+ " TEXT, " + NUM_BEDROOMS + " INTEGER, " + NUM_BATHROOMS + " INTEGER, "
			+ PRICE_REDUCTION + " TEXT, " + MAIN_IMAGE_PATH + " TEXT, " + NUM_PHOTOS + " INTEGER, "+ NUM_USER_PHOTOS+ " INTEGER, " + DESCRIPTION + " TEXT, "
			+ BRANCH_ID + " INTEGER, " + LATITUDE + " REAL, " + LONGITUDE
			+ " REAL, " + IS_USER_FAVORITE + " SHORT," + HAS_USER_IMAGE +  " SHORT," + SHOW_IN_LIST +  " SHORT, "
			+ USER_NOTE + " TEXT, " + USER_RATING + " INTEGER, "+ IS_SOLD_SUBJECT_CONTRACT + " SHORT," + EPC_URL + " TEXT, "+LINKEDRICHMEDIAITEM_URL + " TEXT);";
	
	
	static void create(SQLiteDatabase db) {
		db.execSQL(TABLE_CREATE);
	}

	/**
	 * Recreates the table empty, which discards user notes, ratings, favourites and photo counts
	 * along with the listings.
	 */
	static void upgrade(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		create(db);
	}

	/**
	 * setContentValues never writes the user photo count, so a new row starts it at 0 here. update
	 * leaves the stored count as it is.
	 */
	static long insert(SQLiteDatabase db, Property property) {
		ContentValues thisContentValues = new ContentValues();
		setContentValues(thisContentValues, property);
		thisContentValues.put(NUM_USER_PHOTOS, 0);
		return db.insert(TABLE_NAME, null, thisContentValues);
	}

	/**
	 * Matches on propertyId, not _id, and returns the number of rows changed, which is 0 when the
	 * listing isn't stored. setContentValues does not write the user photo count or the linked
	 * media URL, so those two keep their stored values. Every other column is replaced by the
	 * object's values, user fields included.
	 */
	static int update(SQLiteDatabase db, Property property) {
		ContentValues thisContentValues = new ContentValues();
		setContentValues(thisContentValues, property);
		return db.update(TABLE_NAME, thisContentValues, PROPERTY_ID + " = ? ",
						new String[] { String.valueOf(property.getID()) });
	}

	/**
	 * Removes every row with the listing's propertyId and returns how many were removed.
	 */
	static int delete(SQLiteDatabase db, Property property) {
		return db.delete(TABLE_NAME, PROPERTY_ID + " = ? ",
						new String[] { String.valueOf(property.getID()) });
	}
	
	/**
	 * Branch rows for properties are cleared through BranchTable first. Then only listings the
	 * user has not touched are deleted: no note, rating 0, and both the favourite and user-image
	 * flags false. A row whose rating is NULL is kept, because NULL = 0 is not true in SQL.
	 */
	static int deleteAllNotEditedByUser(Context context, SQLiteDatabase db) {

		Log.d("PropertyTable", "deleteAllNotEditedByUser");
				
		BranchTable.deleteAllPropertyBranches(db);
		
		return db.delete(TABLE_NAME, USER_NOTE + " IS NULL AND "
                                     + USER_RATING + " = 0 AND " 
                                     + IS_USER_FAVORITE + " = ? AND "
                                     + HAS_USER_IMAGE + " = ?",
                       new String[] {String.valueOf(Short.MIN_VALUE), String.valueOf(Short.MIN_VALUE)});
	}

	static int updateHasUserImage(SQLiteDatabase db, boolean hasUserImage, Integer propertyId) {
		
		ContentValues thisContentValues = new ContentValues();
		thisContentValues.put(HAS_USER_IMAGE, hasUserImage ? Short.MAX_VALUE : Short.MIN_VALUE );
				
		return db.update(TABLE_NAME, thisContentValues,
							PROPERTY_ID + " = ?", new String[] { String.valueOf(propertyId) });
		
	}

	/**
	 * Adds incrementNum to the stored user photo count by reading the row first: a count of 2 with
	 * an incrementNum of -1 becomes 1. The listing must already be stored, since get returns null
	 * when no row has this propertyId.
	 */
	static int updateNumPhotos(SQLiteDatabase db, Integer propertyId, int incrementNum){
		Log.d("PROPERTYTABLE", "updating numphotos, adding " + incrementNum);
		ContentValues thisContentValues = new ContentValues();
		Property tempProperty = get(db, propertyId);
		thisContentValues.put(NUM_USER_PHOTOS, tempProperty.getNumUserPhotos() + incrementNum);
		return db.update(TABLE_NAME, thisContentValues, PROPERTY_ID + " = ?", new String[] {String.valueOf(propertyId)});
	}

	static int updateUserRating(SQLiteDatabase db, Integer rating, Integer propertyId) {
		ContentValues thisContentValues = new ContentValues();
		thisContentValues.put(USER_RATING, rating);
		
		return db.update(TABLE_NAME, thisContentValues,
				PROPERTY_ID + " = ?", new String[] { String.valueOf(propertyId) });
	}

	static int updateUserFavorite(SQLiteDatabase db, boolean isUserFavorite, Integer propertyId) {
		ContentValues thisContentValues = new ContentValues();
		thisContentValues.put(IS_USER_FAVORITE, isUserFavorite ? Short.MAX_VALUE : Short.MIN_VALUE );
				
		return db.update(TABLE_NAME, thisContentValues,
                           PROPERTY_ID + " = ?", new String[] { String.valueOf(propertyId) });
	}

	static int updateUserNote(SQLiteDatabase db, String note, Integer propertyId) {
		ContentValues thisContentValues = new ContentValues();
		thisContentValues.put(USER_NOTE, note);
		
		return db.update(TABLE_NAME, thisContentValues,
                           PROPERTY_ID + " = ?", new String[] { String.valueOf(propertyId) });
	}
	
	/**
	 * A branchId of -1 leaves the stored branch unchanged. Every other argument is written as
	 * given, so a null latitude or longitude stores NULL. This is the only method here that writes
	 * the linked rich media URL.
	 */
	static int updateDetails(SQLiteDatabase db, Integer propertyId, String description, Integer branchId,
                             Double latitude, Double longtitude, int numPhotos, String epcUrl, String linkedRichMediaItem) {
		ContentValues thisContentValues = new ContentValues();
		thisContentValues.put(DESCRIPTION, description);
		
		if(branchId!=-1){
			thisContentValues.put(BRANCH_ID, branchId);
		}
		thisContentValues.put(LATITUDE, latitude);
		thisContentValues.put(LONGITUDE, longtitude);
		thisContentValues.put(NUM_PHOTOS, numPhotos);
		//SET EPC URL HERE
		thisContentValues.put(EPC_URL, epcUrl);
		thisContentValues.put(LINKEDRICHMEDIAITEM_URL, linkedRichMediaItem);
		return db.update(TABLE_NAME, thisContentValues,
				PROPERTY_ID  + " = ?", new String[] { String.valueOf(propertyId) });
	}
	
	/**
	 * Looks the row up by the listing's propertyId. The overload taking a Long matches _id
	 * instead, so the boxed type of the argument picks the column.
	 */
	static Property get(SQLiteDatabase database, Integer propertyId) {

		Cursor c = database.query(TABLE_NAME, null, PROPERTY_ID + " = ?",
				new String[] { String.valueOf(propertyId) }, null, null, null);
		Property property = populateProperty(database, c);
		
		if (c != null) {
			c.close();
		}
		
		return property;
	}

	
	/**
	 * Only the first row of the cursor is read, and null comes back when the cursor is null or
	 * empty. The caller keeps the cursor and closes it.
	 */
	private static Property populateProperty(SQLiteDatabase database, Cursor c) {
		Property property = null;

		if (c != null && c.moveToFirst()) {
			property = new Property();
			property.setID(c.getInt(c.getColumnIndex(PROPERTY_ID)));
			property.setAddress(c.getString(c.getColumnIndex(ADDRESS)));
			
			String debugconnector = "c.getInt(c.getColumnIndex(BRANCH_ID) ";
			debugconnector += c.getInt(c.getColumnIndex(BRANCH_ID));
			Log.i("PropertyTable", debugconnector);
			
			int id = c.getInt(c.getColumnIndex(BRANCH_ID));
			Log.i("PropertyTable", "PropertyTable branch " + id);
			// The branch is fetched by the stored branch column. When BranchTable finds none, the
			// property's branch is left unset.
			Branch branch = BranchTable.getById(database,
					c.getInt(c.getColumnIndex(BRANCH_ID)));
			Log.i("PropertyTable", "PropertyTable branch " + branch);
			
			if (branch != null) {
				Log.i("PropertyTable", "PropertyTable branch " + branch.getId());
				property.setBranch(branch);
			}
			property.setDescription(c.getString(c
					.getColumnIndex(DESCRIPTION)));
			
			property.setLatitude(c.getDouble(c.getColumnIndex(LATITUDE)));
			property.setLongitude(c.getDouble(c.getColumnIndex(LONGITUDE)));
			property.setNumBathrooms(c.getInt(c.getColumnIndex(NUM_BATHROOMS)));
			property.setNumBedrooms(c.getInt(c.getColumnIndex(NUM_BEDROOMS)));
			property.setPrice(c.getString(c.getColumnIndex(PRICE)));
			property.setPriceReduction(c.getString(c
					.getColumnIndex(PRICE_REDUCTION)));
			
			property.setMainPhotoURL(c.getString(c
					.getColumnIndex(MAIN_IMAGE_PATH)));
			
			property.setNumPhotos(c.getInt(c
					.getColumnIndex(NUM_PHOTOS)));
			Log.d("PropertyTable", "Num photos inserted to property object was " + c.getInt(c
					.getColumnIndex(NUM_PHOTOS)));
			property.setNumUserPhotos(c.getInt(c
					.getColumnIndex(NUM_USER_PHOTOS)));
			
			property.setSummary(c.getString(c.getColumnIndex(SUMMARY)));
			property.setUserNote(c.getString(c.getColumnIndex(USER_NOTE)));
			// Any stored value other than Short.MAX_VALUE reads as false for these flags.
			property.setUserFavorite(c.getShort(
					c.getColumnIndex(IS_USER_FAVORITE)) == Short.MAX_VALUE );
			property.setUserRating(c.getInt(c.getColumnIndex(USER_RATING)));
			property.setHasUserImage(c.getShort(c.getColumnIndex(HAS_USER_IMAGE)) == Short.MAX_VALUE );
			property.setShowInList(c.getShort(
					c.getColumnIndex(SHOW_IN_LIST)) == Short.MAX_VALUE );
			property.setIsSoldSubjectToContract(c.getShort(
					c.getColumnIndex(IS_SOLD_SUBJECT_CONTRACT)) == Short.MAX_VALUE );
			property.setEPCUrl(c.getString(c
				.getColumnIndex(EPC_URL)));
			property.setLinkedRichMediaItemUrl(c.getString(c
					.getColumnIndex(LINKEDRICHMEDIAITEM_URL)));
		}
		return property;
	}
	
	static Property get(SQLiteDatabase database, Long id) {

		Cursor c = database.query(TABLE_NAME, null, ID + " = ?",
				new String[] { String.valueOf(id) }, null, null, null);
		Property property = populateProperty(database, c);
		
		
		if (c != null) {
			c.close();
		}
		
		return property;
	}

	/**
	 * Returns the rows flagged to show in the list, ordered by _id and so in insertion order. The
	 * caller must close the cursor.
	 */
	static Cursor getCursor(SQLiteDatabase database) {

		return database.query(TABLE_NAME, null, 
									SHOW_IN_LIST + " = ? ", 
									new String[] { String.valueOf(Short.MAX_VALUE) },
									null, null, ID);
	}
	
	/**
	 * Works like getCursor, but filters on the favourite flag instead.
	 */
	static Cursor getFavoritesCursor(SQLiteDatabase database) {

		return database.query(TABLE_NAME, null, 
								IS_USER_FAVORITE + " = ? ", 
								new String[] { String.valueOf(Short.MAX_VALUE) },
								null, null, ID);
	}

	private static void setContentValues(ContentValues thisContentValues,
			Property property) {

		thisContentValues.put(PROPERTY_ID, property.getID());
		thisContentValues.put(SUMMARY, property.getSummary());
		thisContentValues.put(PRICE, property.getPrice());
		thisContentValues.put(ADDRESS, property.getAddress());
		thisContentValues.put(NUM_BEDROOMS, property.getNumBedrooms());
		thisContentValues.put(NUM_BATHROOMS, property.getNumBathrooms());
		thisContentValues.put(DESCRIPTION, property.getDescription());
		// Without a branch the values carry no branch column, so an insert stores NULL there and
		// an update keeps the old branch.
		if (property.getBranch() != null) {
			thisContentValues.put(BRANCH_ID, property.getBranch().getBranchId());
			Log.i("PropertyTable", "setContentValues " + property.getBranch().getBranchId());
		} else {
			Log.i("PropertyTable", "setContentValues branch is null.");
		}

		thisContentValues.put(PRICE_REDUCTION, property.getPriceReduction());
		
		thisContentValues.put(MAIN_IMAGE_PATH, property.getMainPhotoURL());
		
		thisContentValues.put(NUM_PHOTOS, property.getNumPhotos());
		Log.d("PropertyTable", "num photos inserted was " + property.getNumPhotos());
		
		thisContentValues.put(LATITUDE, property.getLatitude());
		thisContentValues.put(LONGITUDE, property.getLongitude());
		
		thisContentValues.put(IS_USER_FAVORITE, property.isUserFavorite() ? Short.MAX_VALUE : Short.MIN_VALUE);
		thisContentValues.put(USER_NOTE, property.getUserNote());
		// A null or zero rating is stored as 0 and any other rating as it is: null becomes 0 and 4
		// stays 4. This keeps unrated rows matching the rating = 0 test in
		// deleteAllNotEditedByUser.
		thisContentValues.put(USER_RATING, property.getUserRating() != null 
											&& property.getUserRating() != 0 
												? property.getUserRating() 
												: 0);
		thisContentValues.put(HAS_USER_IMAGE, property.getHasUserImage() ? Short.MAX_VALUE : Short.MIN_VALUE);
		
		thisContentValues.put(SHOW_IN_LIST, property.isShowInList() ? Short.MAX_VALUE : Short.MIN_VALUE);
		
		thisContentValues.put(IS_SOLD_SUBJECT_CONTRACT, property.getIsSoldSubjectToContract() ? Short.MAX_VALUE : Short.MIN_VALUE);
		
		thisContentValues.put(EPC_URL, property.getEPCUrl());
				
	}

	/**
	 * Clears the show-in-list flag on every row and returns the number of rows changed. After
	 * this, rows written with the flag set are the only ones getCursor returns.
	 */
	static int updateAllToNotShowInList(SQLiteDatabase database) {
				
		ContentValues thisContentValues = new ContentValues();
		thisContentValues.put(SHOW_IN_LIST, Short.MIN_VALUE);
		
		return database.update(TABLE_NAME, thisContentValues, 
				null, null);
	}

}
