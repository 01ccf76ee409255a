/*
 * Persists branches in an SQLite table and keeps two per-row flags that govern how long a row
 * lives: showInList marks branches of the current search list, isPropertyBranch marks branches
 * tied to a saved property. Both flags are stored as Short.MAX_VALUE for true and Short.MIN_VALUE
 * for false, and the readers and filters here compare against those exact values. insertOrUpdate
 * finds an existing row by the external branch id and updates it in place, otherwise inserts, and
 * returns the local _id. The delete and update-all methods reset the list between searches, and
 * getCursor returns the listed branches ordered by distance.
 */
package com.talvevia.countrywide.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talvevia.countrywide.domain.Branch;

public class BranchTable
{
    // canonical name of this table
    private static final String TABLE_NAME = "BranchTable";
    
    // column names
    public static final String ID = "_id";
    /**
     * External branch id carried by the Branch object, separate from the local _id; insertOrUpdate
     * matches rows on it.
     */
    public static final String BRANCH_ID = "branchId";
    public static final String TYPE = "type";
    public static final String NAME = "name";
    public static final String ADDRESS = "address";
    public static final String PHONE = "phone";
    public static final String DISTANCE = "distance";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitud";
    public static final String IS_PROPERTY_BRANCH = "isPropertyBranch";
    public static final String SHOW_IN_LIST = "showInList";
    /**
     * Filled from the brand logo URL in setContentValues and read back into the same field.
     */
    public static final String LOGO_PATH = "logo";
    
    // boolean flags are stored as shorts
    private static final short TRUE_ENCODING = Short.MAX_VALUE;
    /**
     * False is Short.MIN_VALUE rather than zero, so a row whose flag is null or 0 is read as false
     * by populateBranch yet matches neither the true nor the false filters below.
     */
    private static final short FALSE_ENCODING = Short.MIN_VALUE;
    
    // SQL command to create table
    private static final String TABLE_CREATE =
                "CREATE TABLE " + TABLE_NAME + " (" +
                        ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        BRANCH_ID + " INTEGER, " +
                        TYPE + " INTEGER, " +
                        NAME + " TEXT, " +
                        ADDRESS + " TEXT, " +
                        PHONE + " TEXT, " +
                        DISTANCE + " REAL, " +
                        LATITUDE + " REAL, " +
                        LONGITUDE + " REAL, " +
                        IS_PROPERTY_BRANCH + " SHORT, " +
                        SHOW_IN_LIST + " SHORT, " +
                        LOGO_PATH + " TEXT" +
                " );";
    
    static void create(SQLiteDatabase db)
    {
        db.execSQL(TABLE_CREATE);
    }
    
    static void upgrade(SQLiteDatabase db)
    {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        create(db);
    }
    
    static void setIsPropertyBranch(SQLiteDatabase db, boolean isPropertyBranch, Integer id)
    {
        // Matches on the local _id, not branchId; a null id becomes the string "null" through
        // String.valueOf and matches no row.
        Log.i(TABLE_NAME, "setIsPropertyBranchsetIsPropertyBranch1  " + id);
        
        ContentValues dbEntry = new ContentValues();
        dbEntry.put(BranchTable.IS_PROPERTY_BRANCH,
                isPropertyBranch ? TRUE_ENCODING : FALSE_ENCODING);
        
        String whereClause = ID + " = ?";
        String[] whereArgs = {String.valueOf(id)};
        
        // update returns how many rows changed, 0 when no row has that _id; the count is only
        // logged.
        int num = db.update(TABLE_NAME, dbEntry, whereClause, whereArgs);
        Log.i(TABLE_NAME, "setIsPropertyBranchsetIsPropertyBranch2  " + num);
    }
    
    /**
     * Returns the local _id of the updated row, or the row id from insert for a new branch, cast
     * to int; insert returns -1 when it fails, and that -1 is passed back to the caller.
     */
    static int insertOrUpdate(
            SQLiteDatabase db, Branch tmpBranch, Integer promotionId)
    {
        ContentValues dbEntry = new ContentValues();
        int dbId;
        
        // Initial flag values come straight from the incoming branch; for a new row they are
        // stored as is, for an existing row the property flag may be replaced below.
        dbEntry.put(IS_PROPERTY_BRANCH, tmpBranch.isPropertyBranch() ? TRUE_ENCODING : FALSE_ENCODING);
        dbEntry.put(
                SHOW_IN_LIST, tmpBranch.isShowInList() ? TRUE_ENCODING : FALSE_ENCODING);
        
        // Looks up by the external branch id; if several rows share it, populateBranch takes the
        // first one.
        Branch savedBranch = getByBranchId(db, tmpBranch.getBranchId());
        
        if (savedBranch != null)
        {
            dbId = savedBranch.getId();
            Log.i(TABLE_NAME,"savedBranch != null  " + savedBranch.getAddress() + " " + savedBranch.getBranchId());
            
            // branches shown in the list keep their saved property flag
            if (tmpBranch.isShowInList())
            {
                // Example: a row already flagged as a property branch arrives again from a branch
                // search (insertBranches sets showInList true, isPropertyBranch false); the saved
                // true is written back, so deleteAllNonPropertyBranches will still keep it.
                dbEntry.put(IS_PROPERTY_BRANCH,
                        savedBranch.isPropertyBranch() ? TRUE_ENCODING : FALSE_ENCODING);
            } else
            {
                // Branches not shown in the list take the incoming property flag, which can clear
                // a flag set earlier.
                dbEntry.put(IS_PROPERTY_BRANCH,
                        tmpBranch.isPropertyBranch() ? TRUE_ENCODING : FALSE_ENCODING);
            }
            
            // Adds the remaining columns after the flags; setContentValues does not touch the flag
            // columns, so the choice above stands.
            setContentValues(dbEntry, tmpBranch, promotionId);
            
            String[] whereArgs = {String.valueOf(dbId)};
            db.update(TABLE_NAME, dbEntry, ID + " = ?", whereArgs);
        } else
        {
            Log.i(TABLE_NAME,"savedBranch == null  ");
            setContentValues(dbEntry, tmpBranch, promotionId);
            dbId = (int) db.insert(TABLE_NAME, null, dbEntry);
        }
        
        return dbId;
    }
    
    private static void setContentValues(
            ContentValues dbEntry, Branch tmpBranch, Integer promotionId)
    {
        // promotionId is unboxed for the comparison below, so it must not be null.
        dbEntry.put(TYPE, tmpBranch.getBranchType());
        dbEntry.put(BRANCH_ID, tmpBranch.getBranchId());
        // A negative promotion id stores the brand name in NAME, any other value the branch name;
        // e.g. -1 stores the brand name, 0 or 7 the branch name. populateBranch reads NAME back
        // through setBrandName either way.
        if(promotionId < 0) {
            dbEntry.put(NAME, tmpBranch.getBrandName());
        } else {
            dbEntry.put(NAME, tmpBranch.getBranchName());
        }
        dbEntry.put(ADDRESS, tmpBranch.getAddress());
        dbEntry.put(PHONE, tmpBranch.getPhone());
        dbEntry.put(DISTANCE, tmpBranch.getDistance());
        dbEntry.put(LATITUDE, tmpBranch.getLatitude());
        dbEntry.put(LONGITUDE, tmpBranch.getLongitude());
        dbEntry.put(LOGO_PATH, tmpBranch.getBrandLogoUrl());
    }
    
    //
    // This method deletes all branches that are not shown in the list
    //
    static void deleteAllPropertyBranches(SQLiteDatabase db)
    {
        
        // Only the showInList flag is tested, so a hidden row is deleted even when it is flagged
        // as a property branch.
        String whereClause = SHOW_IN_LIST + " =? ";
        String[] whereArgs = {String.valueOf(FALSE_ENCODING)};
        
        db.delete(TABLE_NAME, whereClause, whereArgs);
        
    }
    
    //
    // This method deletes all branches that are not flagged as property branches
    //
    static int deleteAllNonPropertyBranches(SQLiteDatabase db)
    {
        // The literal column name is the value of IS_PROPERTY_BRANCH; rows flagged false are
        // removed and the number deleted is returned.
        String whereClause = "isPropertyBranch = ? ";
        String[] whereArgs = {String.valueOf(FALSE_ENCODING)};
        
        return db.delete(TABLE_NAME, whereClause, whereArgs);
    }
    
    static Branch getById(SQLiteDatabase db, Integer id)
    {
        Log.i(TABLE_NAME, "getById id = " + id);
        
        // Selects by the local _id assigned on insert.
        Cursor c = db.query(TABLE_NAME, null, ID + " = ? ",
                new String[]{String.valueOf(id)}, null, null, null);
        
        Branch branch = populateBranch(db, c);
        
        if (c != null)
        {
            c.close();
        }
        
        return branch;
    }
    
    static Branch getByBranchId(SQLiteDatabase db, Integer branchId)
    {
        Log.i(TABLE_NAME, "getByBranchId branchId: = " + branchId);
        // Selects by the external branch id, which insertOrUpdate uses to detect an existing row.
        Cursor c = db.query(TABLE_NAME, null, BRANCH_ID + " = ? ",
                new String[]{String.valueOf(branchId)}, null, null, null);
        
        Branch branch = populateBranch(db, c);
        
        if (c != null)
        {
            c.close();
        }
        
        return branch;
    }
    
    /**
     * Reads only the first row of the cursor and returns null for a null or empty cursor; it does
     * not close the cursor, the callers do.
     */
    static Branch populateBranch(SQLiteDatabase db, Cursor c)
    {
        Branch branch = null;
        
        if (c != null && c.moveToFirst())
        {
            branch = new Branch();
            branch.setId(c.getInt(c.getColumnIndex(ID)));
            branch.setBranchType(c.getInt(c.getColumnIndex(TYPE)));
            branch.setAddress(c.getString(c.getColumnIndex(ADDRESS)));
            branch.setBranchId(c.getInt(c.getColumnIndex(BRANCH_ID)));
            branch.setDistance(c.getDouble(c.getColumnIndex(DISTANCE)));
            branch.setLatitude(c.getDouble(c.getColumnIndex(LATITUDE)));
            branch.setLongitude(c.getDouble(c.getColumnIndex(LONGITUDE)));
            branch.setBrandName(c.getString(c.getColumnIndex(NAME)));
            branch.setBrandLogoUrl(c.getString(c.getColumnIndex(LOGO_PATH)));
            branch.setPhone(c.getString(c.getColumnIndex(PHONE)));
            // A flag is true only when the stored short equals Short.MAX_VALUE; any other value,
            // including null read as 0, gives false.
            branch.setPropertyBranch(
                    c.getShort(c.getColumnIndex(IS_PROPERTY_BRANCH)) == TRUE_ENCODING);
            branch.setShowInList(
                    c.getShort(c.getColumnIndex(SHOW_IN_LIST)) == TRUE_ENCODING);
        }
        
        return branch;
    }
    
    static Cursor getCursor(SQLiteDatabase db)
    {
        
        // Only rows flagged as in the list are returned, ordered by DISTANCE ascending; the caller
        // owns the returned cursor and must close it.
        String whereClause = SHOW_IN_LIST + " = ? ";
        String[] whereArgs = {
                String.valueOf(TRUE_ENCODING)
        };
        
        return db.query(TABLE_NAME, null, whereClause, whereArgs,
                null, null, DISTANCE);
    }
    
    public static int updateAllToNotShowInList(SQLiteDatabase db)
    {
        ContentValues dbEntry = new ContentValues();
        // Clears showInList on every row and returns the count of rows changed; rows stay in the
        // table until a delete removes them.
        dbEntry.put(SHOW_IN_LIST, FALSE_ENCODING);
        
        return db.update(TABLE_NAME, dbEntry, null, null);
    }
    
    private static final String TAG = TABLE_NAME;
}
