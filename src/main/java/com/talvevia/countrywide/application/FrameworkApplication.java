/*
 * Sets up process-wide state at app start. On the first launch it builds a 32-digit identifier and
 * stores it in the "FirstTime" preferences. Each later launch reloads that identifier. It then
 * gives the image cache its database and retention time and runs a pass that removes old images.
 * Subclasses run this onCreate through super, then install a NavigationUtil with setNavigator,
 * which getNavigator hands to the rest of the app.
 */
package com.talvevia.countrywide.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.veltenia.download.image.ImageManager;
import com.talvevia.countrywide.database.Database;
import com.talvevia.countrywide.framework.R;
import com.talvevia.countrywide.utils.NavigationUtil;

public class FrameworkApplication extends Application {

	/**
	 * Null until onCreate has run; if a later launch finds no stored value, it becomes the empty
	 * string.
	 */
	private String GUID;
	/**
	 * getClass() gives the runtime class, so under HandsetApplication the tag reads
	 * "HandsetApplication".
	 */
	private final String TAG = getClass().getSimpleName();
	/**
	 * Null until a subclass calls setNavigator, which HandsetApplication does only after
	 * super.onCreate returns.
	 */
	private NavigationUtil navigator;

	/**
	 * Set the Navigation Utility for an instance to use.
	 */
	public void setNavigator(NavigationUtil navigator) {
		this.navigator = navigator;
	}


	/**
	 * Return the {@link NavigationUtil} set for global application usage.
	 */
	public NavigationUtil getNavigator() {
		return navigator;
	}

    public String getGUID(){
        return GUID;
    }

	@Override
	public void onCreate() {
		super.onCreate();

		// "check" defaults to true, so only a launch that finds no stored flag takes this branch;
		// the flag is cleared before the GUID is made and stored.
		if(getSharedPreferences("FirstTime", Context.MODE_PRIVATE).getBoolean("check", true)){
			getSharedPreferences("FirstTime", Context.MODE_PRIVATE).edit().putBoolean("check", false).commit();
			GUID = makeGUID();

            Log.d(TAG, "GUID registered as        " + GUID);

            getSharedPreferences("FirstTime", Context.MODE_PRIVATE).edit().putString("GUID", GUID).commit();
		} else {
			GUID = getSharedPreferences("FirstTime", Context.MODE_PRIVATE).getString("GUID", "");
		}
		Log.e("FA", "FA oncreate");

		ImageManager.initializeDb(Database.getInstance(this).db);

		int timeToKeepImages = getResources().getInteger(R.integer.timeToKeepImages);
		ImageManager.setTimeToKeepImages(timeToKeepImages);

		ImageManager.deleteOldImages(Database.getInstance(this).db);
	}

	private char getRand() {
		// Math.floor gives a double such as 7.0; its string "7.0" starts with the single digit 0
		// to 9 returned here.
		return String.valueOf(Math.floor(Math.random() * 10)).charAt(0);
	}

    private String makeGUID(){
        // The millisecond timestamp forms the leading digits of the GUID.
        String timestamp = String.valueOf(System.currentTimeMillis());

        StringBuilder random = new StringBuilder(timestamp);

        // pad the timestamp with random digits up to 32 characters
        while (random.length() < 32){
            random.append(getRand());
        }

        // A 13-digit timestamp plus 19 random digits makes 32 characters, which the 8-4-4-4-12
        // split turns into 36 with four hyphens.
        String guid = random.substring(0, 8) + "-" +
                        random.substring(8, 12) + "-" +
                        random.substring(12, 16) + "-" +
                        random.substring(16, 20) + "-" +
                        random.substring(20);
        return guid;
    }

	public boolean isTrackingAllowed(){

		SharedPreferences prefs = getSharedPreferences("SHARED_PREFERENCE_FILE", Context.MODE_PRIVATE);

		// Returns true when the flag has never been written.
		return prefs.getBoolean("GA_TRACKING", true);

	}
}
