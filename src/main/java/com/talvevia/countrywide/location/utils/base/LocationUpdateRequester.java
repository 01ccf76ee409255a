/*
 * Holds the LocationManager and AlarmManager passed to the protected constructor, which subclasses
 * use directly through the protected fields. It leaves both ways of registering a PendingIntent to
 * them. Callers choose the active or the passive request, and the subclass decides how a provider
 * is found.
 */
package com.talvevia.countrywide.location.utils.base;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.location.Criteria;
import android.location.LocationManager;

/**
 * 
 * Abstract base class for requesting location updates that are delivered to a PendingIntent.
 *
 */
public abstract class LocationUpdateRequester {

	/**
	 * Set once in the constructor and not reassigned here; subclasses call it directly.
	 */
	protected LocationManager locationManager;
	protected AlarmManager alarmManager;

	protected LocationUpdateRequester(LocationManager locationManager, AlarmManager alarmManager) {
		this.locationManager = locationManager;
		this.alarmManager = alarmManager;
	}

	/**
	 * Requests active location updates from the best provider for the given criteria.
	 * 
	 * @param minTime Minimum time between updates in milliseconds
	 * @param minDistance Minimum distance between updates in meters
	 * @param criteria Criteria used to pick the provider
	 * @param pendingIntent PendingIntent receiving the updates
	 */
	public abstract void requestLocationUpdates(long minTime, long minDistance, Criteria criteria, PendingIntent pendingIntent);

	/**
	 * Requests passive location updates, i.e. fixes other applications asked for.
	 * 
	 * @param minTime Minimum time between updates in milliseconds
	 * @param minDistance Minimum distance between updates in meters
	 * @param pendingIntent PendingIntent receiving the updates
	 */
	public abstract void requestPassiveLocationUpdates(long minTime, long minDistance, PendingIntent pendingIntent);

}
