/*
 * Posts one phone-activity audit record to the web server on a loader worker thread. The server
 * address is read once from the "webServer" resource in the constructor. Each load builds a new
 * RequestAPIImpl from that address, each start forces a new load, and each stop cancels the
 * running one.
 */
package com.talvevia.countrywide.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.talvevia.countrywide.client.RequestAPI;
import com.talvevia.countrywide.client.RequestAPIImpl;
import com.talvevia.countrywide.domain.command.AuditPhoneActivity;
import com.talvevia.countrywide.utils.ResourceUtil;

public class AuditPhoneLoader extends AsyncTaskLoader<Void> {
    private final String TAG = getClass().getSimpleName();
    
    private final String baseUrl;

	private AuditPhoneActivity inputData;

    
    public AuditPhoneLoader(Context context, AuditPhoneActivity inputData) {
        super(context);
        baseUrl = ResourceUtil.getString(context, "webServer");
        
        Log.d(TAG, "Creating new AutoCompleteLoader");
        this.inputData = inputData;
    }
    
	/**
	 * The result is always null, so a callback learns only that the call returned, not whether the
	 * server accepted the record.
	 */
	@Override
	public Void loadInBackground() {
		RequestAPI api = new RequestAPIImpl(baseUrl);
		
		Log.d(TAG, "AsyncTaskLoader running");
		api.auditPhoneActivity(inputData);
		
		return null;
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
