package com.talvevia.countrywide.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.talvevia.countrywide.fragment.SearchFragment;
import com.talvevia.countrywide.location.utils.PlatformSpecificImplementationFactory;
import com.talvevia.countrywide.location.utils.base.SharedPreferenceSaver;

/**
 * Base activity that sets up the shared preferences and offers default GPS, view pager
 * and place name loader hooks for subclasses to override.
 */
public class FrameworkActivity extends FragmentActivity {
	

    /**
     * These are static and shared by all instances. Each onCreate overwrites them, so
     * saveAllowTracking needs some FrameworkActivity created first, or prefsEditor is null.
     */
    static SharedPreferences prefs;
    static SharedPreferences.Editor prefsEditor;
    static SharedPreferenceSaver sharedPreferenceSaver;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		prefs = getSharedPreferences("SHARED_PREFERENCE_FILE", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		sharedPreferenceSaver=PlatformSpecificImplementationFactory.getSharedPreferenceSaver(this);
		
	}
	
	public static void saveAllowTracking(boolean allowTracking) {
        prefsEditor.putBoolean("GA_TRACKING", allowTracking);
        sharedPreferenceSaver.savePreferences(prefsEditor, false);
        
	}


	/*
	 * Return true if the GPS button press from a SearchFragment was handled; by default it is not
	 */
	public boolean onGpsButtonPress(SearchFragment fragment) {
		// Subclasses return true once they have handled the press.
		return false;
	}

	public void setCurrentViewPagerItem(int itemNumber) {
	}

	public int getCurrentViewPagerItem() {
		// -1 means there is no view pager item.
		return -1;
	}

	public void cancelPlaceNameLoader() {
	}

}
