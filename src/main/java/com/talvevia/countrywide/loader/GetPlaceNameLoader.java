/*
 * Looks up a place name for a Location on a loader worker thread and returns the server's Response
 * as it is. The server address comes from the "webServer" resource at construction. Each load
 * builds a new RequestAPIImpl, so no client state carries over between loads.
 */
package com.talvevia.countrywide.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.veltenia.network.Response;
import com.talvevia.countrywide.client.RequestAPI;
import com.talvevia.countrywide.client.RequestAPIImpl;
import com.talvevia.countrywide.domain.command.Location;
import com.talvevia.countrywide.domain.response.GetPlaceNameResult;
import com.talvevia.countrywide.utils.ResourceUtil;

public class GetPlaceNameLoader extends AsyncTaskLoader<Response<GetPlaceNameResult>> {
    private final String TAG = getClass().getSimpleName();
    
    private final String baseUrl;

	private Location inputData;

    
    public GetPlaceNameLoader(Context context, Location inputData) {
        super(context);
        baseUrl = ResourceUtil.getString(context, "webServer");
        
        Log.d(TAG, "Creating new GetPlaceNameLoader");
        this.inputData = inputData;
    }
    
	@Override
	public Response<GetPlaceNameResult> loadInBackground() {
		RequestAPI api = new RequestAPIImpl(baseUrl);
		
		Log.d(TAG, "AsyncTaskLoader running");
		return api.getPlaceName(inputData);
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

    /**
     * Stopping the loader cancels a pending or running request, so a reply that arrives afterwards
     * goes to the loader's cancel path rather than being delivered as a normal result.
     */
    @Override
    protected void onStopLoading() {
        Log.d(TAG, "onStopLoading");
        super.onStopLoading();
        cancelLoad();
    }    
}
