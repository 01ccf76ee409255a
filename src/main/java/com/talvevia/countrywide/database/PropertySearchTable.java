/*
 * Keeps saved property-search criteria in one SQLite table, with insertOrUpdate holding it to at
 * most two rows, one per property instruction type. Callers save a PropertySearch with
 * insertOrUpdate, read one back by instruction type with get, or take the search text of the most
 * recently saved row with getSearchString. setContentValues and getProperty map between the object
 * and the columns, so both must stay in step with TABLE_CREATE.
 */
package com.talvevia.countrywide.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvevia.countrywide.domain.PropertySearch;

public class PropertySearchTable {

	private static final String TABLE_NAME = "SearchPropertyTable";
	public static final String ID = "_id";

	// Ans search fields
	private static final String SEARCH_STRING = "searchString";
	private static final String ASKING_PRICE_MIN = "askingPriceMin";
	private static final String ASKING_PRICE_MAX = "askingPriceMax";
	private static final String NUM_BEDROOMS_MIN = "bedroomsMin";
	private static final String NUM_BEDROOMS_MAX = "bedroomsMax";
	private static final String NUM_RECEPTIONS_MIN = "receptionsMin";
	private static final String NUM_RECEPTIONS_MAX = "receptionsMax";
	private static final String NUM_BATHROOMS_MIN = "bathroomsMin";
	private static final String NUM_BATHROOMS_MAX = "bathroomsMax";
	private static final String ORDER_BY = "orderBy";
	private static final String CURRENT_PAGE = "currentPage";
	private static final String RESULT_PAGE_SIZE = "resultsPageSize";
	private static final String LATIDUDE = "lat";
	private static final String LONGITUDE = "lon";
	private static final String RADIUS = "radius";
	private static final String TENURE_TYPE = "tenureTypeId";
	private static final String PROPERTY_TYPE = "propertyTypeId";
	private static final String PROMOTION_ID = "promotionId";

	private static final String PAYMENT_DURATION = "paymentDuration";
	
	private static final String PROPERTY_INSTRUCTION_TYPE = "propertyInstructionType";

	/**
	 * Column order here does not matter to the mapping code, which looks every column up by name.
	 * A column added here also needs a put in setContentValues and a read in getProperty.
	 */
	private static final String TABLE_CREATE = 
			"CREATE TABLE " + TABLE_NAME + " (" 
					+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
					+ SEARCH_STRING + " TEXT, "
					+ ASKING_PRICE_MIN + " INTEGER, "
					+ ASKING_PRICE_MAX + " INTEGER, "
					+ NUM_BEDROOMS_MIN + " INTEGER, "
					+ NUM_BEDROOMS_MAX + " INTEGER, "
					+ NUM_RECEPTIONS_MIN + " INTEGER, "
					+ NUM_RECEPTIONS_MAX + " INTEGER, "
					+ NUM_BATHROOMS_MIN + " INTEGER, "
					+ NUM_BATHROOMS_MAX + " INTEGER, "
					+ ORDER_BY + " TEXT, "
					+  CURRENT_PAGE + " INTEGER, " 
					+ RESULT_PAGE_SIZE + " INTEGER, " 
					+ LATIDUDE + " REAL, "
					+ LONGITUDE + " REAL, " 
					+ RADIUS + " REAL, " 
					+  TENURE_TYPE + " INTEGER, " 
					+  PROPERTY_TYPE + " INTEGER, " 
					+  PROMOTION_ID + " INTEGER, " 
					+ PAYMENT_DURATION + " TEXT, " 
					+ PROPERTY_INSTRUCTION_TYPE + " INTEGER "
					+ " );";

	static void create(SQLiteDatabase db) {
		db.execSQL(TABLE_CREATE);
	}

	/**
	 * Drops the table and every saved search in it, then recreates the table empty.
	 */
	static void upgrade(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		create(db);
	}

	/**
	 * Saves a search so that the row an unordered query returns last holds the search saved most
	 * recently. When the table already has three or more rows, nothing is written.
	 */
	static void insertOrUpdate(SQLiteDatabase db, PropertySearch prop) {
		
		ContentValues thisContentValues = new ContentValues();
		setContentValues(thisContentValues, prop);

		// Reads every row with no selection and no ordering, so the branches below depend on the
		// row count and on the order SQLite returns rows in.
		Cursor c = db.query(TABLE_NAME, null,
				null, null, null, null, null);

		// An empty table simply gets the first row. With one row, a matching instruction type
		// overwrites that row, while a different type adds a second row: a stored type 1 search
		// plus a new type 2 search leaves two rows.
		if (c.getCount() == 0) {
			db.insert(TABLE_NAME, null, thisContentValues);
		} else if (c.getCount() == 1) {
			
			c.moveToFirst();
			
			if (c.getInt(c.getColumnIndex(PROPERTY_INSTRUCTION_TYPE)) == prop.getPropertyInstructionType()) {
				db.update(TABLE_NAME, thisContentValues, ID + " = ? ",
						new String[] { String.valueOf(c.getLong(c
								.getColumnIndex(ID))) });
			}
			else {
				db.insert(TABLE_NAME, null, thisContentValues);
			}
			
		} else if (c.getCount() == 2) {

			c.moveToFirst();

			// When the first row matches, its id and the second row's contents are kept so the two
			// rows can swap places. Example: row 1 holds type A and row 2 holds type B. Saving
			// type A writes the new A values into row 2 and the old B values into row 1, so the
			// new search becomes the last row.
			if (c.getInt(c.getColumnIndex(PROPERTY_INSTRUCTION_TYPE)) == prop.getPropertyInstructionType()) {
				
				int thisId = c.getInt(c.getColumnIndex(ID));
				
				c.moveToNext();
				int nextId = c.getInt(c.getColumnIndex(ID));
				
				// The second row is read into an object before either update runs, because the
				// first update overwrites that row.
				PropertySearch nextProperty = getProperty(c);
				
				ContentValues nextContentValues = new ContentValues();
				
				setContentValues(nextContentValues, nextProperty);
				
				db.update(TABLE_NAME, thisContentValues, ID + " = ? ",
						new String[] { String.valueOf(nextId) });
				
				db.update(TABLE_NAME, nextContentValues, ID + " = ? ",
						new String[] { String.valueOf(thisId) });

			} else {
				// When the first row does not match, the new values overwrite the second row,
				// whatever its instruction type.
				c.moveToNext();
				db.update(TABLE_NAME, thisContentValues, ID + " = ? ",
						new String[] { String.valueOf(c.getLong(c
								.getColumnIndex(ID))) });
			}
		}

		if (c != null) {
			c.close();
		}
	}

	/**
	 * Builds a PropertySearch from the cursor's current row. The caller positions the cursor, and
	 * this method never moves it.
	 */
	private static PropertySearch getProperty(Cursor c) {
		PropertySearch dbSearch = new PropertySearch();
		dbSearch.setSearchString(c.getString(c
				.getColumnIndex(SEARCH_STRING)));
		dbSearch.setAskingPriceMin(c.getInt(c
				.getColumnIndex(ASKING_PRICE_MIN)));
		dbSearch.setAskingPriceMax(c.getInt(c
				.getColumnIndex(ASKING_PRICE_MAX)));
		
		dbSearch.setBedroomsMin(c.getInt(c
				.getColumnIndex(NUM_BEDROOMS_MIN)));
		
		dbSearch.setBedroomsMax(c.getInt(c
				.getColumnIndex(NUM_BEDROOMS_MAX)));
		dbSearch.setReceptionsMin(c.getInt(c
				.getColumnIndex(NUM_RECEPTIONS_MIN)));
		dbSearch.setReceptionsMax(c.getInt(c
				.getColumnIndex(NUM_RECEPTIONS_MAX)));
		dbSearch.setBathroomsMin(c.getInt(c
				.getColumnIndex(NUM_BATHROOMS_MIN)));
		dbSearch.setBathroomsMax(c.getInt(c
				.getColumnIndex(NUM_BATHROOMS_MAX)));
		dbSearch.setOrderBy(c.getString(c
				.getColumnIndex(ORDER_BY)));
		
		dbSearch.setCurrentPage(c.getInt(c
				.getColumnIndex(CURRENT_PAGE)));
		dbSearch.setResultsPageSize(c.getInt(c
				.getColumnIndex(RESULT_PAGE_SIZE)));
		dbSearch.setLatitude(c.getDouble(c
				.getColumnIndex(LATIDUDE)));
		dbSearch.setLongitude(c.getDouble(c
				.getColumnIndex(LONGITUDE)));
		dbSearch.setRadius(c.getDouble(c
				.getColumnIndex(RADIUS)));
		dbSearch.setTenureTypeID(c.getInt(c
				.getColumnIndex(TENURE_TYPE)));
		dbSearch.setPropertyTypeID(c.getInt(c
				.getColumnIndex(PROPERTY_TYPE)));
		dbSearch.setPromotionID(c.getInt(c
				.getColumnIndex(PROMOTION_ID)));
		dbSearch.setPropertyInstructionType(c.getInt(c
				.getColumnIndex(PROPERTY_INSTRUCTION_TYPE)));
		dbSearch.setPaymentDuration(c.getString(c
				.getColumnIndex(PAYMENT_DURATION)));
		
		return dbSearch;
	}
	
	/**
	 * Returns the first row whose instruction type equals the argument, or null when no row has
	 * it.
	 */
	static PropertySearch get(SQLiteDatabase db, int propertyInstructionType) {
		PropertySearch ps = null;
		Cursor c = db.query(TABLE_NAME, null,
				PROPERTY_INSTRUCTION_TYPE + " = ? ",
				new String[]{String.valueOf(propertyInstructionType)},
				null, null, null);
		
		if (c != null && c.moveToFirst()) {
			ps = getProperty(c);
		}
		
		if (c != null) {
			c.close();
		}		
		return ps;
	}

	/**
	 * Copies every criteria field into the values, the instruction type included. _id is left out,
	 * so an insert gets a new id and an update keeps the row's id.
	 */
	private static void setContentValues(ContentValues thisContentValues,
			PropertySearch property) {
		
		thisContentValues.put(SEARCH_STRING, property.getSearchstring());
		thisContentValues.put(ASKING_PRICE_MIN, property.getAskingPriceMin());
		thisContentValues.put(ASKING_PRICE_MAX, property.getAskingPriceMax());
		thisContentValues.put(NUM_BEDROOMS_MIN, property.getBedroomsMin());
		thisContentValues.put(NUM_BEDROOMS_MAX, property.getBedroomsMax());
		thisContentValues.put(NUM_RECEPTIONS_MIN, property.getReceptionsMin());
		thisContentValues.put(NUM_RECEPTIONS_MAX, property.getReceptionsMax());
		thisContentValues.put(NUM_BATHROOMS_MIN, property.getBathroomsMin());
		thisContentValues.put(NUM_BATHROOMS_MAX, property.getBathroomsMax());
		thisContentValues.put(ORDER_BY, property.getOrderBy());
		
		thisContentValues.put(CURRENT_PAGE, property.getCurrentPage());
		thisContentValues.put(RESULT_PAGE_SIZE, property.getResultsPageSize());
		thisContentValues.put(LATIDUDE, property.getLatitude());
		thisContentValues.put(LONGITUDE, property.getLongitude());
		thisContentValues.put(RADIUS, property.getRadius());
		thisContentValues.put(TENURE_TYPE, property.getTenureTypeID());
		thisContentValues.put(PROPERTY_TYPE, property.getPropertyTypeID());
		thisContentValues.put(PROMOTION_ID, property.getPromotionID());
		thisContentValues.put(PROPERTY_INSTRUCTION_TYPE, property.getPropertyInstructionType());
		thisContentValues.put(PAYMENT_DURATION, property.getPaymentDuration());
	}

	/**
	 * Returns the search text of the last row the unordered query yields, which insertOrUpdate
	 * arranges to be the most recently saved search. Returns null when the table is empty.
	 */
	public static String getSearchString(SQLiteDatabase db) {
		String searchString = null;
		
		Cursor c = db.query(TABLE_NAME, null, null,
							null, null, null, null);
		
		if (c != null && c.moveToLast()) {
			searchString = c.getString(c.getColumnIndex(SEARCH_STRING));
		}
		
		if (c != null) {
			c.close();
		}		

		return searchString;		
	}

}
