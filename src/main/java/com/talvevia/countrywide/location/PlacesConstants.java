package com.talvevia.countrywide.location;

import android.os.Build;

public class PlacesConstants {

	/**
	 * These URIs already contain a query string, so extra parameters must be appended with '&'.
	 * The detail URI ends in "reference=", so the reference value is appended directly.
	 */
	public static final String PLACES_LIST_BASE_URI = "https://maps.googleapis.com/maps/api/place/search/xml?sensor=true";
	public static final String PLACES_DETAIL_BASE_URI = "https://maps.googleapis.com/maps/api/place/details/xml?sensor=true&reference=";
	public static final String PLACES_CHECKIN_URI = "https://maps.googleapis.com/maps/api/place/check-in/xml?sensor=true";

	/** Check in successful message returned by Places API */
	public static final String PLACES_CHECKIN_OK_STATUS = "OK";

	/** Default radius when finding locations to checkin. **/
	public static final int DEFAULT_RADIUS = 150;
	/**
	 * True on API level 5 and above.
	 */
	public static final boolean SUPPORTS_ECLAIR = Build.VERSION.SDK_INT >= 5;

	// Use WiFi to prefetch results and update them infrequently.
	public static final boolean PREFETCH_ON_WIFI_ONLY = false;
	// Only prefetch search locations if not on Low Battery.
	public static final boolean DISABLE_PREFETCH_ON_LOW_BATTERY = true;
	// Use GPS to keep update frequently while the user is looking at the
	// activity.
	public static final boolean USE_GPS_WHEN_ACTIVITY_VISIBLE = true;
	// Turn off passive location update if user exits the app (i.e. GPS being
	// used while looking at the activity).
	public static final boolean DISABLE_PASSIVE_LOCATION_WHEN_USER_EXIT = false;

	/** Max distance between passive locations required we don't reload. **/
	public static final int PASSIVE_MAX_DISTANCE = 75;
	/** Max age of the last passive location before a new one will be fetched. **/
	public static final long PASSIVE_MAX_TIME = 15 * 60 * 1000; // 15mins
	// Update frequency and distance threshold to use when updating based on the
	// active (GPS)
	// location provider while the user is looking at the map.
	/**
	 * Max distance between required we don't reload if saved location is fresh
	 * enough.
	 **/
	public static final int MAX_DISTANCE = 75;
	/**
	 * Max age of the last location before a new one will be fetched with the
	 * force refresh flag set.
	 **/
	public static final long MAX_TIME = 15 * 60 * 1000; // 15 min in Millis
	/**
	 * Max age of details before they're automatically updated when requested.
	 **/
	public static final long MAX_DETAILS_UPDATE_LATENCY = 24 * 60 * 60 * 1000; // 24hrs

	/**
	 * Both location receivers read and write this one preferences file. Renaming it or any key
	 * below leaves values already stored on a device unreadable.
	 */
	public static final String SHARED_PREFERENCE_FILE = "SHARED_PREFERENCE_FILE";
	public static final String SP_KEY_LAST_LIST_UPDATE_TIME = "SP_KEY_LAST_LIST_UPDATE_TIME";
	/**
	 * The passive receiver reads these two with getLong. Storing them with another type under the
	 * same key would make that read throw a ClassCastException.
	 */
	public static final String SP_KEY_LAST_LIST_UPDATE_LAT = "SP_KEY_LAST_LIST_UPDATE_LAT";
	public static final String SP_KEY_LAST_LIST_UPDATE_LNG = "SP_KEY_LAST_LIST_UPDATE_LNG";
	public static final String SP_KEY_LAST_CHECKIN_ID = "SP_KEY_LAST_CHECKIN_ID";
	public static final String SP_KEY_LAST_CHECKIN_TIMESTAMP = "SP_KEY_LAST_CHECKIN_TIMESTAMP";
	public static final String SP_KEY_FOLLOW_LOCATION_CHANGES = "SP_KEY_FOLLOW_LOCATION_CHANGES";
	/**
	 * Latitude and longitude are stored as floats and the time as epoch milliseconds taken from
	 * Location.getTime.
	 */
	public static final String SP_KEY_LATITUDE = "SP_KEY_LATITUDE";
	public static final String SP_KEY_LONGITUDE = "SP_KEY_LONGITUDE";
	public static final String SP_KEY_TIME_SAVED = "SP_KEY_TIME_SAVED";

	public static final boolean DEVELOPER_MODE = true;

	/** Key for extra data used to send and receive location details. **/
	public static final String ARGUMENTS_KEY_REFERENCE = "reference";
	/**
	 * Each ARGUMENTS_ and EXTRA_ pair holds the same string, so either name reads the same entry.
	 */
	public static final String EXTRA_KEY_REFERENCE = "reference";
	public static final String ARGUMENTS_KEY_ID = "id";
	public static final String EXTRA_KEY_ID = "id";
	public static final String EXTRA_KEY_LOCATION = "location";
	public static final String EXTRA_KEY_RADIUS = "radius";
	public static final String EXTRA_KEY_FORCEREFRESH = "force_refresh";
	public static final String EXTRA_KEY_TIME_STAMP = "time_stamp";
	
	/**
	 * Provider name for Location objects built from stored coordinates rather than from a real
	 * provider.
	 */
	public static final String CONSTRUCTED_LOCATION_PROVIDER = "CONSTRUCTED_LOCATION_PROVIDER";

	/** ID used for check in notifications. **/
	public static final int CHECKIN_NOTIFICATION = 0;
	/** Intent action used to launch the activity from a notification. **/
	public static final String NEW_CHECKIN_ACTION = "com.radioactiveyak.places.NEW_CHECKIN_ACTION";
	public static final String RETRY_QUEUED_CHECKINS_ACTION = "com.radioactiveyak.places.retry_queued_checkins";

	/** Alerting user when Active Location Provider is disabled **/
	public static final String ACTIVE_LOCATION_UPDATE_PROVIDER_DISABLED = "com.radioactiveyak.places.active_location_update_provider_disabled";

	public static final String EXTRA_KEY_IN_BACKGROUND = "EXTRA_KEY_IN_BACKGROUND";
}
