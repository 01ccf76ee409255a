/*
 * Stores the single saved branch search as one row of an SQLite table, with each BranchSearch
 * field in its own column. insertOrUpdate overwrites whichever row an unfiltered query returns
 * first, or inserts when the table is empty, so as long as rows enter only through it the table
 * holds at most one row. get rebuilds a BranchSearch from that first row, or returns null when
 * there is none. create and upgrade are driven by the database helper, and upgrade discards the
 * stored search.
 */
package com.talvevia.countrywide.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvevia.countrywide.domain.BranchSearch;

public class BranchSearchTable
{
    // canonical name of this table
    private static final String TABLE_NAME = "BranchSearchTable";
    
    // Column names
    public static final String ID = "_id";
    public static final String TYPE = "type";
    public static final String SEARCH_STRING = "search_string";
    public static final String CURRENT_PAGE = "current_page";
    public static final String RESULT_PAGE_SIZE = "page_size";
    public static final String RADIUS = "radius";
    public static final String PROMOTION_ID = "pid";
    
    // SQL command to create table
    private static final String TABLE_CREATE =
                "CREATE TABLE " + TABLE_NAME + " (" +
                        ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        TYPE + " INTEGER, " +
                        SEARCH_STRING + " TEXT, " +
                        CURRENT_PAGE + " INTEGER, " +
                        RESULT_PAGE_SIZE + " INTEGER, " +
                        RADIUS + " INTEGER, " +
                        PROMOTION_ID + " INTEGER " +
                " );";
    
    static void create(SQLiteDatabase db)
    {
        // Called from the helper's onCreate when the database file is first made, alongside the
        // other tables.
        db.execSQL(TABLE_CREATE);
    }
    
    static void upgrade(SQLiteDatabase db)
    {
        // Dropping the table throws away the saved search, so after an upgrade get returns null
        // until insertOrUpdate runs again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        create(db);
    }
    
    static void insertOrUpdate(SQLiteDatabase db, BranchSearch branchSearch)
    {
        // No selection, projection or order is given, so this reads the whole table and only the
        // first row is used below.
        Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null);
        
        if (c != null && c.moveToFirst())
        {
            ContentValues dbEntry = new ContentValues();
            // The _id of the first row becomes the update target; any further rows are left as
            // they are.
            Long id = c.getLong(c.getColumnIndex(ID));
            setContentValues(dbEntry, branchSearch);
            
            String[] whereArgs = {String.valueOf(id)};
            db.update(TABLE_NAME, dbEntry, ID + " = ? ", whereArgs);
        } else
        {
            ContentValues dbEntry = new ContentValues();
            setContentValues(dbEntry, branchSearch);
            // Empty table (or a null cursor): a fresh row is inserted and SQLite assigns its _id
            // through AUTOINCREMENT.
            db.insert(TABLE_NAME, null, dbEntry);
        }
        
        // The cursor is closed on both the update and the insert path.
        if (c != null)
        {
            c.close();
        }
        
    }
    
    static BranchSearch get(SQLiteDatabase db)
    {
        // Stays null when the table is empty, which callers see as no saved branch search.
        BranchSearch branchSearch = null;
        Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null);
        
        if (c != null && c.moveToFirst())
        {
            branchSearch = new BranchSearch();
            branchSearch.setBranchType(c.getInt(c.getColumnIndex(TYPE)));
            branchSearch.setCurrentPage(c.getInt(c.getColumnIndex(CURRENT_PAGE)));
            branchSearch.setSearchString(c.getString(c.getColumnIndex(SEARCH_STRING)));
            branchSearch.setPromotionID(c.getInt(c.getColumnIndex(PROMOTION_ID)));
            branchSearch.setRadius(c.getInt(c.getColumnIndex(RADIUS)));
            branchSearch.setResultsPageSize(c.getInt(c.getColumnIndex(RESULT_PAGE_SIZE)));
        }
        
        if (c != null)
        {
            c.close();
        }
        
        return branchSearch;
    }
    
    /**
     * Copies the six search fields but never _id, so an insert gets a new id and an update keeps
     * the existing one.
     */
    private static void setContentValues(ContentValues dbEntry, BranchSearch branchSearch)
    {
        dbEntry.put(TYPE, branchSearch.getBranchType());
        dbEntry.put(CURRENT_PAGE, branchSearch.getCurrentPage());
        dbEntry.put(SEARCH_STRING, branchSearch.getSearchString());
        dbEntry.put(PROMOTION_ID, branchSearch.getPromotionID());
        dbEntry.put(RADIUS, branchSearch.getRadius());
        dbEntry.put(RESULT_PAGE_SIZE, branchSearch.getResultsPageSize());
    }
    
}
