/*
 * Downloads pictures named by a string array through RequestAPIImpl, passing the loader's Context
 * to the download, and returns a Response carrying an integer.
 */
package com.talvevia.countrywide.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.veltenia.network.Response;
import com.talvevia.countrywide.client.RequestAPI;
import com.talvevia.countrywide.client.RequestAPIImpl;
import com.talvevia.countrywide.utils.ResourceUtil;

public class PictureLoader extends AsyncTaskLoader<Response<Integer>> {
    private final String baseUrl;
    public static final int ID = 21;
    
    /**
     * Passed unchanged to downloadPicture on every load.
     */
    private String[] inputData;
    
    public PictureLoader(Context context, String [] inputData) {
        super(context);
        baseUrl = ResourceUtil.getString(context, "webServer");
        this.inputData = inputData;
    }
    
	@Override
	public Response<Integer> loadInBackground() {
		RequestAPI api = new RequestAPIImpl(baseUrl);
		return api.downloadPicture(getContext(), inputData);
	}

    /**
     * Each start triggers a new download and each stop cancels the running one.
     */
    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        forceLoad();
        if(!isStarted()) {
            forceLoad();
        }
    } 

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
        cancelLoad();
    }    
}
