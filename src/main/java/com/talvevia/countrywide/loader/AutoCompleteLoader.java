/*
 * Fetches auto-complete lookup results from the web server on a loader worker thread and hands the
 * raw Response back to the loader's callbacks. The constructor fixes both the server address, from
 * the "webServer" resource, and the lookup request. Each load creates a new RequestAPIImpl and
 * passes the request straight through, with no status check and no local storage.
 */
package com.talvevia.countrywide.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.veltenia.network.Response;
import com.talvevia.countrywide.client.RequestAPI;
import com.talvevia.countrywide.client.RequestAPIImpl;
import com.talvevia.countrywide.domain.command.AutoCompleteLookUp;
import com.talvevia.countrywide.domain.response.AutoCompleteLookupResult;
import com.talvevia.countrywide.utils.ResourceUtil;

public class AutoCompleteLoader extends AsyncTaskLoader<Response<AutoCompleteLookupResult>> {
    private final String TAG = getClass().getSimpleName();
    
    private final String baseUrl;

	private AutoCompleteLookUp inputData;

    
    public AutoCompleteLoader(Context context, AutoCompleteLookUp inputData) {
        super(context);
        baseUrl = ResourceUtil.getString(context, "webServer");
        
        Log.d(TAG, "Creating new AutoCompleteLoader");
        this.inputData = inputData;
    }
    
	@Override
	public Response<AutoCompleteLookupResult> loadInBackground() {
		RequestAPI api = new RequestAPIImpl(baseUrl);
		
		Log.d(TAG, "AsyncTaskLoader running");
		return api.autoCompleteLookUp(inputData);
	}

    /**
     * Starts a new request each time the loader is started instead of waiting for a content
     * change, and onStopLoading cancels the request in flight.
     */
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
