/*
 * Reads the display's densityDpi once and caches it in a static field, so every later call returns
 * that first value, whatever Activity is passed.
 */
package com.veltenia.download.image.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;

public class ScreenDensity {
	private static final String TAG = ScreenDensity.class.getSimpleName();
	
	/**
	 * -1 marks "not yet read"; any real densityDpi replaces it on the first call.
	 */
	private static int dpiClassification = -1;

    public static int getScreenDensity (Activity activity) {

    	if (dpiClassification==-1) {
    		DisplayMetrics displaymetrics = new DisplayMetrics();
    		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

    		dpiClassification = displaymetrics.densityDpi;
    		Log.d(TAG, "dpiClassification: " + dpiClassification);
    	}
        return dpiClassification;
    }
    
    
}
