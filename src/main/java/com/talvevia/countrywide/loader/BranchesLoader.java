/*
 * Downloads one page of branch listings, merges it into the local Database, and returns the server
 * Response to the caller. After a successful reply, the stored BranchSearch decides whether the
 * branches replace the previous search or are appended to it. The stored branch count then sets
 * the next page to fetch, and the search state is written back.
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
import com.talvevia.countrywide.domain.Branch;
import com.talvevia.countrywide.domain.BranchSearch;
import com.talvevia.countrywide.domain.command.GetBranchListings;
import com.talvevia.countrywide.domain.response.GetBranchListingsResult;
import com.talvevia.countrywide.utils.ResourceUtil;

public class BranchesLoader extends AsyncTaskLoader<Response<GetBranchListingsResult>> {
    private final String TAG = getClass().getSimpleName();
    
    private final String baseUrl;

	private GetBranchListings inputData;

    
    public BranchesLoader(Context context, GetBranchListings inputData) {
        super(context);
        baseUrl = ResourceUtil.getString(context, "webServer");
        
        Log.d(TAG, "Creating new BranchesLoader");
        this.inputData = inputData;
    }
    
	@Override
	public Response<GetBranchListingsResult> loadInBackground() {
		RequestAPI api = new RequestAPIImpl(baseUrl);
		
		Log.d(TAG, "BranchesLoader AsyncTaskLoader running");

		Log.d(TAG, "Fetching page " + inputData.getGetBranchListings().getCurrentPage());
		Response<GetBranchListingsResult> response = api.getBranchListings(inputData);
		
		
		
		// Only a non-null response with status 200 and a body touches the database; any other
		// outcome is returned unchanged for the caller to handle.
		if(response!=null&&
		   response.getHttpStatusCode() == 200 &&
		   response.getResponseBody()!=null) {
			GetBranchListingsResult result = response.getResponseBody();
        	Branch[] branches = result.getBranches();
        	
        	Database db = Database.getInstance();
			BranchSearch branchSearch = db.getBranchSearch();
			
			// The stored search page, not the page in inputData, picks the path. Above 1, the
			// branches are added to the existing list; otherwise a new search is started with
			// them. Both paths tag the rows with the "SiteId" resource.
			if(branchSearch.getCurrentPage()>1) {
				Database.getInstance().insertBranches(branches, ResourceUtil.getInteger(getContext(), "SiteId"));
			} else {
				Database.getInstance().insertNewBranchSearch(branches, ResourceUtil.getInteger(getContext(), "SiteId"));
			}
			
			int totalRecordsDownloaded = 0;
			Cursor cursor = Database.getInstance().getBranchCursor();
			if(cursor!=null){
				totalRecordsDownloaded = cursor.getCount();
				cursor.close();
			}

			//Calculate new page
			int currentPage = totalRecordsDownloaded / Constants.PAGE_SIZE_DEFAULT;

			// The next page is the number of full pages stored plus one. With a page size of 20,
			// 45 stored rows give 45 / 20 = 2, so page 3 is saved.
			branchSearch.setCurrentPage(currentPage +1);
			Database.getInstance().insertOrUpdateBranchSearch(branchSearch);
		} 

		return response;
	}

    @Override
    protected void onStartLoading() {
        Log.d(TAG, "onStartLoading");
        super.onStartLoading();
        forceLoad();
    } 

    @Override
    protected void onStopLoading() {
        Log.d(TAG, "onStopLoading");
        super.onStopLoading();
        cancelLoad();
    }    
}
