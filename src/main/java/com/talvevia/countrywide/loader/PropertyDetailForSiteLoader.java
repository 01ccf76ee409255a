/*
 * Fetches the details of a single property for the site and, when the server answers, stores them
 * in the local Database before handing the Response back. The database is written only for a
 * non-null response with status 200, a body, and a non-null inner detail result. The update is
 * tagged with the "SiteId" resource. Errors and empty replies are returned without any write, and
 * the caller sees the same Response either way.
 */
package com.talvevia.countrywide.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.veltenia.network.Response;
import com.talvevia.countrywide.client.RequestAPI;
import com.talvevia.countrywide.client.RequestAPIImpl;
import com.talvevia.countrywide.database.Database;
import com.talvevia.countrywide.domain.command.GetPropertyDetailForSite;
import com.talvevia.countrywide.domain.response.GetPropertyDetailForSiteResult;
import com.talvevia.countrywide.utils.ResourceUtil;

public class PropertyDetailForSiteLoader extends AsyncTaskLoader<Response<GetPropertyDetailForSiteResult>> {
    private final String TAG = getClass().getSimpleName();
    
    private final String baseUrl;

	private GetPropertyDetailForSite inputData;

    
    public PropertyDetailForSiteLoader(Context context, GetPropertyDetailForSite inputData) {
        super(context);
        baseUrl = ResourceUtil.getString(context, "webServer");
        
        Log.d(TAG, "Creating new PropertyDetailForSiteLoader");
        this.inputData = inputData;
    }
    
	@Override
	public Response<GetPropertyDetailForSiteResult> loadInBackground() {
		RequestAPI api = new RequestAPIImpl(baseUrl);
		
		Log.d(TAG, "AsyncTaskLoader running");
		
		Response<GetPropertyDetailForSiteResult> response = api.getPropertyDetailForSite(inputData);
		
		if(response!=null &&
		   response.getHttpStatusCode() == 200 &&
		   response.getResponseBody()!=null) {
			GetPropertyDetailForSiteResult result = response.getResponseBody();
        	// The body can be present while its inner detail object is null; that case is returned
        	// without a database update.
        	if(result.getGetPropertyDetailForSiteResult()!=null){
				Database.getInstance().updatePropertyDetails(result.getGetPropertyDetailForSiteResult(), ResourceUtil.getInteger(getContext(), "SiteId"));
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
