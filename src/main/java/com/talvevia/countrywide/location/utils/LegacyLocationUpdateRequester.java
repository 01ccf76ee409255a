/*
 * Fills in both abstract requests. The active one picks a provider by criteria among the enabled
 * ones, while the passive one goes straight to the passive provider. Both hand fixes to the
 * PendingIntent.
 */
package com.talvevia.countrywide.location.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.location.Criteria;
import android.location.LocationManager;

import com.talvevia.countrywide.location.utils.base.LocationUpdateRequester;

/**
 * 
 * LocationUpdateRequester implementation that registers the PendingIntents directly with the LocationManager.
 *
 */
public class LegacyLocationUpdateRequester extends LocationUpdateRequester {

	public LegacyLocationUpdateRequester(LocationManager locationManager, AlarmManager alarmManager) {
		super(locationManager, alarmManager);
	}

	/**
	 * minDistance is widened from long to float, the type LocationManager takes.
	 */
	@Override
	public void requestLocationUpdates(long minTime, long minDistance, Criteria criteria, PendingIntent pendingIntent) {
		// Null when no provider is enabled; then nothing is registered.
		String provider = locationManager.getBestProvider(criteria, true);
		if (provider != null)
			locationManager.requestLocationUpdates(provider, minTime, minDistance, pendingIntent);
	}

	@Override
	public void requestPassiveLocationUpdates(long minTime, long minDistance, PendingIntent pendingIntent) {
		// No provider is chosen or checked here, so this registration is always made.
		locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, minTime, minDistance, pendingIntent);
	}

}
