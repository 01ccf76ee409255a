/*
 * Downloads one page of property listings for an instruction type, merges it into the local
 * Database, and returns the server Response. On a successful reply, the stored PropertySearch for
 * that type decides between starting a new search and appending to it. The total of stored
 * property rows then sets the next page, and the search state is saved. Any other reply leaves the
 * database as it was.
 */
package com.talvevia.countrywide.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.veltenia.network.Response;
import com.talvevia.countrywide.Constants;
import com.talvevia.countrywide.client.RequestAPI;
import com.talvevia.countrywide.client.RequestAPIImpl;
import com.talvevia.countrywide.database.Database;
import com.talvevia.countrywide.domain.Property;
import com.talvevia.countrywide.domain.PropertySearch;
import com.talvevia.countrywide.domain.command.GetPropertyListings;
import com.talvevia.countrywide.domain.response.GetPropertyListingsResult;
import com.talvevia.countrywide.utils.ResourceUtil;

public class PropertiesLoader extends AsyncTaskLoader<Response<GetPropertyListingsResult>> {
    private final String TAG = getClass().getSimpleName();
    
    private final String baseUrl;

	private GetPropertyListings inputData;

    
    public PropertiesLoader(Context context, GetPropertyListings inputData) {
        super(context);
        baseUrl = ResourceUtil.getString(context, "webServer");
        
        Log.d(TAG, "Creating new GetPropertyListingsLoader " + inputData);
        this.inputData = inputData;
    }
    
	@Override
	public Response<GetPropertyListingsResult> loadInBackground() {
		RequestAPI api = new RequestAPIImpl(baseUrl);
		
		Log.d(TAG, "AsyncTaskLoader running");
		
		Response<GetPropertyListingsResult> response = api.getPropertyListings(inputData);
		
		
		// Status 200 with a non-null body is the only case that writes to the database.
		if(response!=null&& response.getHttpStatusCode() == 200 &&
		   response.getResponseBody()!=null) {
			GetPropertyListingsResult propertyListResult = response.getResponseBody();
        	Property[] properties = propertyListResult.getProperties();
        	
        	Database db = Database.getInstance();
			// The search state is looked up by the request's instruction type, while the row count
			// below comes from getPropertyCursor, which takes no type.
			PropertySearch propertySearch = db.getPropertySearch(inputData.getPropertyInstructionType());
			
			Log.e(TAG, "current page loaded " + propertySearch.getCurrentPage() + " " + inputData.getPropertyInstructionType());
			
			// A stored page above 1 appends the new properties. A page of 1 or less passes them,
			// with the Context, to insertNewPropertySearch, which starts a new search.
			if(propertySearch.getCurrentPage()>1) {
				Database.getInstance().insertProperties(properties);
			} else {				
				Database.getInstance().insertNewPropertySearch(getContext(), properties);
			}
			
			int totalRecordsDownloaded = 0;
			Cursor cursor = Database.getInstance().getPropertyCursor();
			if(cursor!=null){
				totalRecordsDownloaded = cursor.getCount();
				cursor.close();

			}
			
			// Integer division counts only full pages. With a page size of 20, 40 rows and 59 rows
			// both give 2, so the next request saved is page 3.
			int currentPage = totalRecordsDownloaded / Constants.PAGE_SIZE_DEFAULT;			
			propertySearch.setCurrentPage(currentPage +1);
			
			Database.getInstance().insertOrUpdatePropertySearch(propertySearch);
		}

		return response;
	}

    @Override
    protected void onStartLoading() {
        Log.d(TAG, "onStartLoading");
        super.onStartLoading();
        forceLoad();
        if(!isStarted()) {
        	Log.d(TAG, "forceloading");
            forceLoad();
        }
    } 

    @Override
    protected void onStopLoading() {
        Log.d(TAG, "onStopLoading");
        super.onStopLoading();
        cancelLoad();
    }    
}
