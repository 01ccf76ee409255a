/*
 * Gives the app one shared SQLite connection and a facade over the table helpers for properties,
 * branches, images, locations and saved searches. getInstance(Context) builds the singleton
 * lazily, opening the writable database through a nested SQLiteOpenHelper that creates every table
 * on first use and, on a version change, drops and recreates them, with extra file cache work when
 * upgrading from version 1. Methods here coordinate several tables: new search results replace old
 * ones while keeping user edits, property details write branch and image rows, and user ratings,
 * favourites and notes flag the linked branch so branch cleanup keeps it. getInstance() without a
 * Context returns null until the Context version has run.
 */
package com.talvevia.countrywide.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.talvevia.countrywide.domain.Branch;
import com.talvevia.countrywide.domain.BranchSearch;
import com.talvevia.countrywide.domain.Image;
import com.talvevia.countrywide.domain.Location;
import com.talvevia.countrywide.domain.Property;
import com.talvevia.countrywide.domain.PropertyDetail;
import com.talvevia.countrywide.domain.PropertySearch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.util.List;

public class Database
{
    // canonical name of the class: used for log calls
    private final String TAG = this.getClass().getSimpleName();

    // instance of the database
    public SQLiteDatabase db;

    /**
     * Set on the first getInstance(Context) call and reused afterwards; null before that.
     */
    private static Database instance;

    //
    // This class manages the db and is called only through the Database class
    //
    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        /**
         * Raising this number makes onUpgrade run on existing installs, which drops and recreates
         * all six tables and so loses their rows.
         */
        public static final int DATABASE_VERSION = 4;
        public static final String DATABASE_NAME = "CountryWide.db";

        /**
         * Kept so moveOldUserImages can build a FileCacheStorage during an upgrade; it is the
         * application context passed in by the outer constructor.
         */
        private Context mContext;

        DatabaseHelper(Context context)
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            mContext = context;
        }

        //
        // This method is only launched first time round when database can't be found on disk; only used once in the life of the app
        //
        @Override
        public void onCreate(SQLiteDatabase db)
        {
            // Runs only when the database file does not exist yet and builds all six tables in one
            // pass.
            PropertyTable.create(db);
            BranchTable.create(db);
            LocationTable.create(db);
            ImageTable.create(db);
            PropertySearchTable.create(db);
            BranchSearchTable.create(db);
        }

        //
        // This method is launched only when there's a need to upgrade the database, for example when the database version number has changed
        //
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // Every table is rebuilt whatever the old and new versions are, so cached properties,
            // branches, locations, images and saved searches are all cleared.
            PropertyTable.upgrade(db);
            BranchTable.upgrade(db);
            LocationTable.upgrade(db);
            ImageTable.upgrade(db);
            PropertySearchTable.upgrade(db);
            BranchSearchTable.upgrade(db);

            // Upgrades from version 2 or 3 skip the file migration and only rebuild the tables.
            if (oldVersion == 1)
            {
                // from database version 1 we need to handle user images
                moveOldUserImages(db);
                deleteOldNonUserImages();
            }
        }

        private void deleteOldNonUserImages()
        {
            Log.w("MG", "deleteOldNonUserImages");

            // Nothing happens unless external storage is mounted; the old cache is the "pw"
            // directory at the storage root.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            {
                File sdDir = Environment.getExternalStorageDirectory();
                File oldCacheDir = new File(sdDir, "pw");

                Log.w("MG", "we have an SD card!");

                // delete all files in this dir that don't have extensions
                if (oldCacheDir.exists() && oldCacheDir.isDirectory())
                {
                    Log.w("MG", "Old cache dir exists and is a directory");

                    FilenameFilter filter = new FilenameFilter()
                    {
                        @Override
                        public boolean accept(File dir, String name)
                        {
                            // Keeps only names without a dot, e.g. "a1b2" is deleted while
                            // "photo.jpg" stays.
                            return (!name.contains("."));
                        }
                    };

                    File[] filesToDelete = oldCacheDir.listFiles(filter);

                    for (File f : filesToDelete)
                    {
                        try
                        {
                            f.delete();
                            Log.w("MG", "deleted file " + f);
                        } catch (SecurityException e)
                        {
                            Log.e("Database", "Permission denied to delete file "
                                    + f.getAbsolutePath(), e);
                        }
                    }

                    // The directory itself goes only when nothing is left in it, so any file with
                    // an extension keeps it.
                    if (oldCacheDir.listFiles().length == 0)
                    {
                        oldCacheDir.delete();
                        Log.w("MG", "deleted oldCacheDir");
                    }
                }
            }
        }

        private void moveOldUserImages(SQLiteDatabase db)
        {
            // Walks the user image rows and reads each "path" column value to locate the file
            // under the old cache naming.
            Cursor mCursor = ImageTable.getUserImageCursor(db);

            if (mCursor.moveToFirst())
            {
                FileCacheStorage tmpFileStorage = new FileCacheStorage(mContext);
                do
                {
                    String imagePath = mCursor.getString(mCursor.getColumnIndex("path"));

                    File oldFile = new File(tmpFileStorage.getOldFileName(imagePath));

                    // Missing old files are skipped, so rows whose file is already gone need no
                    // handling.
                    if (oldFile.exists())
                    {
                        InputStream is;
                        try
                        {
                            is = new FileInputStream(oldFile);
                            // The old file is deleted only when put reports success, so a failed
                            // copy leaves the original in place; a FileNotFoundException is
                            // swallowed and the file also stays.
                            if (tmpFileStorage.put(imagePath, is))
                            {
                                oldFile.delete();
                            }

                        } catch (FileNotFoundException e)
                        {
                        }
                    }
                } while (mCursor.moveToNext());
            }

            mCursor.close();
        }
    }

    private Database(Context context)
    {
        // The application context is used so the long-lived singleton does not hold an Activity;
        // getWritableDatabase is where SQLiteOpenHelper runs onCreate or onUpgrade when needed.
        DatabaseHelper mOpenHelper = new DatabaseHelper(context.getApplicationContext());
        db = mOpenHelper.getWritableDatabase();
    }

    public static Database getInstance(Context context)
    {
        // Only the first caller's context is used; later calls ignore their argument and return
        // the same instance.
        if (instance == null)
        {
            instance = new Database(context);
        }

        return instance;
    }

    //
    // This method is useful when we already know there is a database instance available and we don't need to pass the Context
    //
    public static Database getInstance()
    {
        // Returns null if getInstance(Context) has never been called.
        return instance;
    }

    /**************************************************************************
     * Property
     *************************************************************************/
    //
    // This method deletes the properties not edited by the user and hides the rest from the list
    //
    public void deleteOldPropertySearches(Context context)
    {
        // Order matters: properties the user never edited are removed first, then the remaining
        // edited ones are hidden from the list rather than deleted.
        PropertyTable.deleteAllNotEditedByUser(context, this.db);
        PropertyTable.updateAllToNotShowInList(this.db);
    }

    public void insertNewPropertySearch(Context context, Property[] newPropertyList)
    {
        // An empty or null new list still clears the old results, because deletion happens before
        // insertProperties checks its argument.
        deleteOldPropertySearches(context);
        insertProperties(newPropertyList);
    }

    public void insertProperties(Property[] newPropertyList)
    {
        if (newPropertyList != null && newPropertyList.length > 0)
        {
            Log.i(TAG, "number of properties to insert   " + newPropertyList.length);

            // All replacements run in one transaction, so either the whole batch lands or, on an
            // exception, none of it, including the deletes of saved copies.
            db.beginTransaction();

            try
            {
                int i = 0;
                while (newPropertyList != null && i < newPropertyList.length)
                {

                    Property tmpNewProperty = newPropertyList[i];

                    Log.i(TAG, tmpNewProperty.toString());

                    // check whether the property is already saved
                    Property tmpSavedProperty = getProperty(tmpNewProperty.getID());

                    // An existing copy means the user may have edited it; favourite, note, rating
                    // and user image flag are carried over to the incoming object before the old
                    // row is deleted.
                    if (tmpSavedProperty != null)
                    {
                        Log.i(TAG, "inserting saved property again: " + tmpSavedProperty.isUserFavorite() + " " + tmpSavedProperty + " " +
                                "" + tmpSavedProperty.getUserRating() + " " + tmpSavedProperty.getHasUserImage());

                        tmpNewProperty.setUserFavorite(tmpSavedProperty.isUserFavorite());
                        tmpNewProperty.setUserNote(tmpSavedProperty.getUserNote());
                        tmpNewProperty.setUserRating(tmpSavedProperty.getUserRating());
                        tmpNewProperty.setHasUserImage(tmpSavedProperty.getHasUserImage());

                        // the saved copy is replaced by the new one, which keeps the user's edits
                        PropertyTable.delete(db, tmpSavedProperty);
                    } else
                    {
                        Log.d(TAG, "inserting new property " + tmpNewProperty.getMainPhotoURL());
                    }

                    // Every inserted property is marked as part of the current list, whether it is
                    // new or replaced.
                    tmpNewProperty.setShowInList(true);
                    PropertyTable.insert(db, tmpNewProperty);

                    i++;
                }

                // Reached only when every insert succeeded; if an exception skips this call,
                // endTransaction rolls the batch back.
                db.setTransactionSuccessful();
            } finally
            {
                db.endTransaction(); // end transaction (or rollback if not successful)
            }
        }
    }

    public long insertUserImage(String newFileName, int propertyID)
    {
        // add the user image
        Image image = new Image();
        image.setPropertyId(propertyID);
        image.setFilePath(newFileName);
        image.setUserImage(true);

        // These three writes run outside a transaction; the +1 photo count here pairs with the -1
        // in deleteImage. The returned value is ImageTable.insert's result.
        PropertyTable.updateHasUserImage(db, true, propertyID);
        PropertyTable.updateNumPhotos(db, propertyID, 1);

        return ImageTable.insert(db, image);
    }

    //
    // This method needs a Context because the image file is deleted from the file cache storage as well as from the db
    //
    public void deleteImage(Context context, String imagePath, int propertyID)
    {
        FileCacheStorage localFileStorage = new FileCacheStorage(context);

        // The file is removed from the cache before the row, and the count drops by one for the
        // property.
        localFileStorage.delete(imagePath);

        ImageTable.deleteImage(db, propertyID, imagePath);

        PropertyTable.updateNumPhotos(db, propertyID, -1);

        // The user image flag is cleared only when no user image is left; e.g. with two user
        // images, deleting one leaves a count of 1 and the flag stays.
        if (ImageTable.getUserImageCount(db, propertyID) == 0)
        {
            PropertyTable.updateHasUserImage(db, false, propertyID);
        }
    }

    public Cursor getImageCursor(int propertyID)
    {
        // The caller owns the returned cursor and must close it.
        return ImageTable.getPropertyImageCursor(db, propertyID);
    }

    public Cursor getUserImageCursor(int propertyID)
    {
        return ImageTable.getPropertyUserImageCursor(db, propertyID);
    }

    public Image getImage(String imageName, int propertyID)
    {
        return ImageTable.getImage(db, propertyID, imageName);
    }

    public long updatePropertyDetails(PropertyDetail tmpNewPropertyDetail,
                                      Integer promotionId)
    {
        long numRows;
        Log.i(TAG, "updatePropertyDetails " + tmpNewPropertyDetail);
        // The branch is saved first so its local _id can be stored on each image row and on the
        // property; it stays -1 when the detail has no branch.
        Branch tmpBranch = tmpNewPropertyDetail.getBranch();

        int branchId = -1;
        if (tmpBranch != null)
        {
            // For a new row this stores the property flag as true; for an existing row
            // insertOrUpdate uses it only when the branch is not shown in the list.
            tmpBranch.setPropertyBranch(true);

            branchId = BranchTable.insertOrUpdate(db, tmpBranch, promotionId);
        }

        Log.d(
                TAG,
                "Branch insertion from property details returned ID " +
                        branchId);

        int propertyId = tmpNewPropertyDetail.getID();

        Log.i(TAG, "Inserting " + tmpNewPropertyDetail.getPhotos().length +
                        " photo URLs to ImageTable in database for property ID " +
                        propertyId);

        // Non-user images for the property are cleared before the new photo URLs are added, so
        // repeated detail loads do not pile up duplicate rows.
        ImageTable.deleteAllNonUserImages(db, propertyId);

        for (String url : tmpNewPropertyDetail.getPhotos())
        {
            Image tmpImageNew = new Image();
            tmpImageNew.setBranchId(branchId);
            tmpImageNew.setFilePath(url);
            tmpImageNew.setPropertyId(propertyId);
            tmpImageNew.setUserImage(false);

            ImageTable.insert(db, tmpImageNew);
        }

        // The photo count stored on the property is the number of URLs in this detail, e.g. 8 URLs
        // stores 8.
        numRows = PropertyTable.updateDetails(db,
                propertyId,
                tmpNewPropertyDetail.getDescription(),
                branchId,
                tmpNewPropertyDetail.getLatitude(),
                tmpNewPropertyDetail.getLongitude(),
                tmpNewPropertyDetail.getPhotos().length,
                tmpNewPropertyDetail.getEPCUrl(),
                tmpNewPropertyDetail.getLinkedRichMediaItem().getURL());

        return numRows;
    }

    public long updatePropertyUserRating(Integer propertyDatabaseId,
                                         Integer rating)
    {

        // propertyDatabaseId must identify a stored property, as the result is used without a null
        // check; this goes through the same Integer overload of PropertyTable.get as getProperty.
        Property tmpProperty = PropertyTable.get(db, propertyDatabaseId);

        tmpProperty.setUserRating(rating);

        // now we have a branch associated to this property
        // making sure it doesn't get deleted before property delete
        flagBranchBelongsToProperty(tmpProperty.getUserRating() != null, tmpProperty.getBranch());

        return PropertyTable.updateUserRating(db,
                tmpProperty.getUserRating(), tmpProperty.getID());
    }

    public long updatePropertyUserFavorite(Integer propertyDatabaseId,
                                           boolean isUserFavorite)
    {

        Property tmpProperty = PropertyTable.get(db, propertyDatabaseId);

        // now we have a branch associated to this property
        flagBranchBelongsToProperty(isUserFavorite, tmpProperty.getBranch());

        return PropertyTable.updateUserFavorite(db, isUserFavorite,
                tmpProperty.getID());
    }

    public long updatePropertyUserNote(Integer propertyDatabaseId,
                                       String userNote)
    {

        Property tmpProperty = PropertyTable.get(db, propertyDatabaseId);

        // now we have a branch associated to this property
        flagBranchBelongsToProperty(userNote != null,
                tmpProperty.getBranch());

        return PropertyTable.updateUserNote(db, userNote,
                tmpProperty.getID());
    }

    public Cursor getPropertyCursor()
    {
        return PropertyTable.getCursor(db);
    }

    public Cursor getFavoritePropertyCursor()
    {
        return PropertyTable.getFavoritesCursor(db);
    }

    /**
     * Only ever sets the flag to true, using the branch's local _id; a false flag or a null branch
     * does nothing, so no path here clears it.
     */
    private void flagBranchBelongsToProperty(boolean isFlagged, Branch tmpBranch)
    {
        Log.i(TAG, isFlagged + " b: " + tmpBranch);
        if (isFlagged && tmpBranch != null)
        {
            BranchTable.setIsPropertyBranch(db, true, tmpBranch.getId());
        }
    }

    public Property getProperty(Integer propertyId)
    {
        Property dbProperty = null;
        // A null id returns null without touching the database.
        if (propertyId != null)
        {
            dbProperty = PropertyTable.get(db, propertyId);
        }
        return dbProperty;
    }

    public Property getPropertyByDbId(Long propertyDatabaseId)
    {
        Property tmpProperty = null;
        if (propertyDatabaseId != null)
        {
            // Uses the Long overload of PropertyTable.get, whereas getProperty and the user update
            // methods use the Integer one.
            tmpProperty = PropertyTable.get(db, propertyDatabaseId);
        }
        return tmpProperty;
    }

    /**************************************************************************
     * Location
     *************************************************************************/

    public void insertLocations(List<Location> locationList)
    {

        Log.i(TAG, "insertLocations 1");
        // The whole list is handed to LocationTable in one call.
        LocationTable.insertLocations(db, locationList);
        Log.i(TAG, "insertLocations 2");
    }

    public Cursor getLocationCursor()
    {
        Log.i(TAG, "getLocationCursor 1");

        // The caller owns the returned cursor and must close it.
        return LocationTable.getCursor(db);

    }

    /**************************************************************************
     * Branch
     *************************************************************************/

    public void deleteExistingBranches()
    {
        // Order matters: non-property rows are deleted first, then every remaining row is hidden,
        // so property branches survive but leave the list until a new search shows them again.
        BranchTable.deleteAllNonPropertyBranches(db);
        BranchTable.updateAllToNotShowInList(db);
    }

    public void insertNewBranchSearch(Branch[] newBranchList, Integer promotionId)
    {
        // A null or empty new list still leaves the branch list empty, because clearing happens
        // before insertBranches checks its argument.
        deleteExistingBranches();
        insertBranches(newBranchList, promotionId);
    }

    public void insertBranches(Branch[] newBranchList, Integer promotionId)
    {
        // A null or empty array writes nothing and opens no transaction.
        if (newBranchList != null && newBranchList.length > 0)
        {
            db.beginTransaction();

            try
            {
                int i = 0;
                while (i < newBranchList.length)
                {
                    Branch tmpNewBranch = newBranchList[i];
                    // Mutates the caller's Branch objects; with showInList true, insertOrUpdate
                    // keeps any saved property flag on existing rows.
                    tmpNewBranch.setShowInList(true);

                    // The returned local _id is not needed here and is discarded.
                    BranchTable.insertOrUpdate(db, tmpNewBranch, promotionId);

                    i++;
                }

                // Marks the batch for commit only after every branch was written; an exception
                // instead makes endTransaction roll back all of them.
                db.setTransactionSuccessful();

            } finally
            {
                db.endTransaction(); // end transaction (or rollback if not successful)
            }
        }
    }

    public Cursor getBranchCursor()
    {
        // Returns only listed branches, nearest first; the caller must close the cursor.
        return BranchTable.getCursor(db);
    }

    public Branch getBranchByDatabaseId(Integer branchDbId)
    {
        // Looks up by the local _id, e.g. the value stored on images and properties by
        // updatePropertyDetails.
        return BranchTable.getById(db, branchDbId);
    }

    public Branch getBranchByBranchId(Integer branchId)
    {
        // Looks up by the external branch id rather than the local _id.
        return BranchTable.getByBranchId(db, branchId);
    }

    /**************************************************************************
     * Property Search
     *************************************************************************/


    public PropertySearch getPropertySearch(int propertySearchType)
    {

        // Delegates to PropertySearchTable, keyed by the given search type.
        return PropertySearchTable.get(db, propertySearchType);
    }

    public String getPropertySearchString()
    {
        // Delegates to PropertySearchTable for the saved search text.
        return PropertySearchTable.getSearchString(db);
    }

    public void insertOrUpdatePropertySearch(PropertySearch tmpPropertySearch)
    {
        // Saving goes through PropertySearchTable, which decides whether to insert or update.
        PropertySearchTable.insertOrUpdate(db, tmpPropertySearch);
    }

    /**************************************************************************
     * Branch Search
     *************************************************************************/

    public void insertOrUpdateBranchSearch(BranchSearch tmpBranchSearch)
    {
        // Overwrites the one saved branch search, or creates it when none exists.
        BranchSearchTable.insertOrUpdate(db, tmpBranchSearch);
    }

    public BranchSearch getBranchSearch()
    {
        // Returns null when no branch search has been saved, including right after a database
        // upgrade.
        return BranchSearchTable.get(db);
    }

}
