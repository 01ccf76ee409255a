package com.talvevia.countrywide.location.utils;

import android.app.AlarmManager;
import android.content.Context;
import android.location.LocationManager;

import com.talvevia.countrywide.location.utils.base.ILastLocationFinder;
import com.talvevia.countrywide.location.utils.base.LocationUpdateRequester;
import com.talvevia.countrywide.location.utils.base.SharedPreferenceSaver;

/**
 * 
 * Factory returning the location and shared preference helper implementations used by the app.
 * 
 */
public class PlatformSpecificImplementationFactory {

	/**
	 * Method to retrieve the ILastLocationFinder implementation, used to find the last best location.
	 * 
	 * @param context
	 *            The Context within which to find last best location
	 * @return an instance of {@link LegacyLastLocationFinder}, never null
	 */
	public static ILastLocationFinder getLastLocationFinder(Context context) {
		// Returns a new finder on every call, so cancel() must be called on the same instance that
		// started the search.
		return new LegacyLastLocationFinder(context);
	}

	/**
	 * Method to retrieve the {@link LocationUpdateRequester} implementation, used for requesting location updates.
	 * 
	 * @param locationManager
	 *            The system's {@link LocationManager} instance
	 * @param appAlarmManager
	 *            The system's {@link AlarmManager} instance
	 * @return an instance of {@link LegacyLocationUpdateRequester}, never null
	 */
	public static LocationUpdateRequester getLocationUpdateRequester(LocationManager locationManager,
			AlarmManager appAlarmManager) {
		// Also a new instance per call. Both managers are handed to it unchanged.
		return new LegacyLocationUpdateRequester(locationManager, appAlarmManager);
	}

	/**
	 * Method to retrieve the {@link SharedPreferenceSaver} implementation, used for handling operations on
	 * SharedPreferences.
	 * 
	 * @param context
	 *            The Context within which to handle shared preferences
	 * @return an instance of {@link LegacySharedPreferenceSaver}, never null
	 */
	public static SharedPreferenceSaver getSharedPreferenceSaver(Context context) {
		// This is always the commit()-based saver, so every save blocks the calling thread.
		return new LegacySharedPreferenceSaver(context);
	}

}
