package com.talvevia.countrywide.location.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.talvevia.countrywide.location.PlacesConstants;
import com.talvevia.countrywide.location.utils.LegacyLastLocationFinder;
import com.talvevia.countrywide.location.utils.PlatformSpecificImplementationFactory;
import com.talvevia.countrywide.location.utils.base.SharedPreferenceSaver;

/**
 * This receiver receives changed location information from a LocationManager
 * using the passive location provider. This will save new location details to
 * shared preferences - allowing the location provider to be frequently pinged
 * to obtain coarse updates.
 * 
 */
public class PassiveLocationChangedReceiver extends BroadcastReceiver {

	protected static final String TAG = PassiveLocationChangedReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		// Handle coarse location updates.
		String key = LocationManager.KEY_LOCATION_CHANGED;
		// Null means nothing is saved at the end.
		Location location = null;

		if (intent.hasExtra(key)) {
			// If we have an update, extract the location from the Intent.
			location = (Location) intent.getExtras().get(key);
		} else {
			// Without an update in the Intent, fall back to the last known
			// location.
			LegacyLastLocationFinder lastLocationFinder = new LegacyLastLocationFinder(
					context);

			// Get the last good location from over each of the providers,
			// compare and take the better.
			location = lastLocationFinder.getLastBestLocation(
					PlacesConstants.PASSIVE_MAX_DISTANCE,
					System.currentTimeMillis() - PlacesConstants.PASSIVE_MAX_TIME);

			// If the last list update is recent or close by, pretend there is
			// no location.
			SharedPreferences prefs = context.getSharedPreferences(
					PlacesConstants.SHARED_PREFERENCE_FILE, 0);
			// Long.MIN_VALUE marks "never updated", which always fails the recency test below.
			long time = prefs.getLong(
					PlacesConstants.SP_KEY_LAST_LIST_UPDATE_TIME,
					Long.MIN_VALUE);
			// The coordinates under these keys are read as longs, so lastLocation carries
			// whole-number values.
			long lat = prefs
					.getLong(PlacesConstants.SP_KEY_LAST_LIST_UPDATE_LAT,
							Long.MIN_VALUE);
			long lng = prefs
					.getLong(PlacesConstants.SP_KEY_LAST_LIST_UPDATE_LNG,
							Long.MIN_VALUE);
			Location lastLocation = new Location(PlacesConstants.CONSTRUCTED_LOCATION_PROVIDER);
			lastLocation.setLatitude(lat);
			lastLocation.setLongitude(lng);

			// A fallback location is dropped if the last list update happened within
			// PASSIVE_MAX_TIME (900,000 ms) or lies under 75 m away. For example, an update 10
			// minutes ago means nothing is saved. With no last known location there is nothing to
			// measure or save.
			if ((time > (System.currentTimeMillis() - PlacesConstants.PASSIVE_MAX_TIME))
					|| (location != null && lastLocation.distanceTo(location) < PlacesConstants.PASSIVE_MAX_DISTANCE)){
				location = null;
			}
		}

		// A location delivered in the intent is always saved. A fallback location is saved only if
		// it survived the checks above.
		if (location != null) {
			Log.d(TAG, "Received new passive location: ["
					+ location.getLatitude() + ", " + location.getLongitude()
					+ "]");

			// Save the location details.
			SharedPreferences prefs = context.getSharedPreferences(
					PlacesConstants.SHARED_PREFERENCE_FILE, 0);
			SharedPreferences.Editor prefsEditor = prefs.edit();

			SharedPreferenceSaver sharedPreferenceSaver = PlatformSpecificImplementationFactory
					.getSharedPreferenceSaver(context);

			Log.d(TAG, "Saving location to shared prefs");

			// Same keys as LocationChangedReceiver, so whichever receiver writes last wins.
			prefsEditor.putFloat(PlacesConstants.SP_KEY_LATITUDE,
					(float) location.getLatitude());
			prefsEditor.putFloat(PlacesConstants.SP_KEY_LONGITUDE,
					(float) location.getLongitude());
			prefsEditor.putLong(PlacesConstants.SP_KEY_TIME_SAVED,
					location.getTime());

			sharedPreferenceSaver.savePreferences(prefsEditor, false);
		}
	}
}
