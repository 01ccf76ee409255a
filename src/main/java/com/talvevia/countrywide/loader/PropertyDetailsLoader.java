/*
 * Fetches full details for one property, saves them through Database.updatePropertyDetails under
 * the "SiteId" resource, and returns the server Response. Unlike the listing loaders, it reads and
 * writes no paging state. Network and database work run on the loader's worker thread, and each
 * start of the loader forces a fresh fetch.
 */
package com.talvevia.countrywide.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.veltenia.network.Response;
import com.talvevia.countrywide.client.RequestAPI;
import com.talvevia.countrywide.client.RequestAPIImpl;
import com.talvevia.countrywide.database.Database;
import com.talvevia.countrywide.domain.command.GetPropertyDetails;
import com.talvevia.countrywide.domain.response.GetPropertyDetailsResult;
import com.talvevia.countrywide.utils.ResourceUtil;

public class PropertyDetailsLoader extends AsyncTaskLoader<Response<GetPropertyDetailsResult>> {
    private final String TAG = getClass().getSimpleName();
    
    /**
     * Set once in the constructor from the "webServer" resource and read by each load.
     */
    private String baseUrl;

	private GetPropertyDetails inputData;

    
    public PropertyDetailsLoader(Context context, GetPropertyDetails inputData) {
        super(context);
        baseUrl = ResourceUtil.getString(context, "webServer");
        
        Log.d(TAG, "Creating new GetPropertyListingsLoader");
        this.inputData = inputData;
    }
    
	@Override
	public Response<GetPropertyDetailsResult> loadInBackground() {
		RequestAPI api = new RequestAPIImpl(baseUrl);
		
		Log.d(TAG, "AsyncTaskLoader running");
		
		Response<GetPropertyDetailsResult> response = api.getPropertyDetails(inputData);
		
		if(response!=null &&
		   response.getHttpStatusCode() == 200 &&
		   response.getResponseBody()!=null) {
			GetPropertyDetailsResult result = response.getResponseBody();
        	// Only a 200 reply whose body holds a non-null detail result is written; anything else
        	// is returned untouched.
        	if(result.getGetPropertyDetailResult()!=null){
				Database.getInstance().updatePropertyDetails(result.getGetPropertyDetailResult(), ResourceUtil.getInteger(getContext(), "SiteId"));
        	}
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
