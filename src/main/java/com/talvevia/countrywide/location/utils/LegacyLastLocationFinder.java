/*
 * getLastBestLocation answers at once from the providers' cached fixes. When that answer is stale
 * or too coarse, it also asks for one fresh fix, which arrives later on the main looper at
 * singleUpdateListener. That listener forwards the fix to the one set through
 * setChangedLocationListener. The listener must be set before the call, or no update is requested,
 * and cancel drops a request not yet answered.
 */
package com.talvevia.countrywide.location.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.talvevia.countrywide.location.utils.base.ILastLocationFinder;

/**
 * 
 * ILastLocationFinder implementation that checks the last known fix of every provider and, when
 * none is good enough, asks for a single update delivered to the changed-location listener.
 *
 */
public class LegacyLastLocationFinder implements ILastLocationFinder {

	protected LocationManager locationManager;
	protected Context context;
	protected Criteria criteria;
	protected LocationListener locationListener;

	public LegacyLastLocationFinder(Context context) {
		this.context = context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// A coarse fix is enough for the single update.
		criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
	}

	/**
	 * Returns the most accurate last known fix newer than minTime, or else the newest one. When
	 * that fix is older than minTime or less accurate than minDistance, and a changed-location
	 * listener is set, a single update is requested for that listener.
	 * 
	 * @param minDistance Minimum accuracy in meters
	 * @param minTime Point in time (ms since the epoch) a fix must be newer than
	 * @return the last best location, or null if no provider has one
	 */
	public Location getLastBestLocation(int minDistance, long minTime) {
		Location bestResult = null;
		// Float.MAX_VALUE doubles as the sign that no fix newer than minTime has been found yet.
		float bestAccuracy = Float.MAX_VALUE;
		long bestTime = Long.MIN_VALUE;

		for (String provider : locationManager.getAllProviders()) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location == null) continue;
			float accuracy = location.getAccuracy();
			long time = location.getTime();
			// Example with minTime 1000: fixes at 1500 with accuracy 50, at 2000 with 20 and at
			// 800 with 5, seen in that order, end with the 2000 one. The 800 fix is too old, and
			// once a recent fix is held an older one never replaces it.
			if (time > minTime && accuracy < bestAccuracy) {
				bestResult = location;
				bestAccuracy = accuracy;
				bestTime = time;
			} else if (bestAccuracy == Float.MAX_VALUE && time > bestTime) {
				// No fix newer than minTime yet, so keep the newest.
				bestResult = location;
				bestTime = time;
			}
		}

		// With that result, minDistance 30 asks for no update and minDistance 10 asks for one.
		// With no fix at all, bestTime stays Long.MIN_VALUE, so an update is requested and null is
		// returned.
		if (locationListener != null && (bestTime <= minTime || bestAccuracy > minDistance)) {
			String provider = locationManager.getBestProvider(criteria, true);
			// Called from an AsyncTask, so the update is delivered on the main looper.
			if (provider != null)
				locationManager.requestSingleUpdate(provider, singleUpdateListener, context.getMainLooper());
		}

		return bestResult;
	}

	/**
	 * Hands the single update to the changed-location listener. The LocationManager drops the
	 * request after that one update.
	 */
	protected LocationListener singleUpdateListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			// Drops a null fix and one arriving after the listener was cleared.
			if (locationListener != null && location != null)
				locationListener.onLocationChanged(location);
		}
		public void onStatusChanged(String provider, int status, Bundle extras) { }
		public void onProviderEnabled(String provider) { }
		public void onProviderDisabled(String provider) { }
	};

	public void setChangedLocationListener(LocationListener locationListener) {
		this.locationListener = locationListener;
	}

	public void cancel() {
		// Removes the single-update listener, so a request still unanswered no longer calls back.
		locationManager.removeUpdates(singleUpdateListener);
	}

}
