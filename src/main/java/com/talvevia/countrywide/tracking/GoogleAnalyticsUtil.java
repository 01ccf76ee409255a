/*
 * Wraps one shared analytics tracker in static methods, so any screen can record page views and
 * events without holding a reference to it. startTracker must run first because it stores the
 * tracker in a static field. Until then, or after stopTracker clears that field, trackPageView and
 * trackEvent do nothing. The string constants supply the category, action and page names that
 * callers pass in.
 */
package com.talvevia.countrywide.tracking;

import android.content.Context;
import android.util.Log;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class GoogleAnalyticsUtil {
	
	private static final String TAG = GoogleAnalyticsUtil.class.getSimpleName();
	
	public static final String ACTION_CONTACT_AGENT_CALL = "contactAgentCall";
	public static final String ACTION_CONTACT_AGENT_CALL_ACCEPTED = "contactAgentCallAccepted";
	public static final String ACTION_CONTACT_AGENT_CALL_DECLINED = "contactAgentCallDeclined";
	public static final String ACTION_CONTACT_AGENT_EMAIL = "contactAgentEmail";
	public static final String ACTION_CONTACT_AGENT_EMAIL_ACCEPTED = "contactAgentEmailAccepted";
	public static final String ACTION_CONTACT_AGENT_EMAIL_DECLINED = "contactAgentEmailDeclined";
	
	public static final String ACTION_INFO_FEEDBACK = "infoFeedback";
	public static final String ACTION_INFO_TERMS = "infoTerms";
	
	public static final String ACTION_PROPERTY_FAVORITE = "propertyFavourite";
	public static final String ACTION_PROPERTY_OPEN_DIRECTIONS = "propertyOpenDirections";
	public static final String ACTION_PROPERTY_RATE = "propertyRating";
	public static final String ACTION_PROPERTY_TAKE_PHOTO = "propertyTakePhoto";
	
	public static final String ACTION_START = "start";
	public static final String ACTION_STOP = "stop";

	public static final String CATEGORY_CONTACT = "contact";
	public static final String CATEGORY_INFO = "info";
	public static final String CATEGORY_PROPERTY = "property";
	public static final String CATEGORY_APP = "app";
	
	
	public static final String VIEW_PROPERTY_LIST = "PropertyList_View";
	public static final String VIEW_PROPERTY_DETAILS = "PropertyDetails_View";
	public static final String VIEW_MAP = "Map_View";
	public static final String VIEW_GALLERY = "Gallery_View";
	public static final String VIEW_NOTES = "Notes_View";
	public static final String VIEW_EMAIL_AGENT = "EmailAgent_View";
	public static final String VIEW_INFO = "Info_View";
	public static final String VIEW_BRANCHES_LIST = "BranchesList_View";
	public static final String VIEW_BRANCHES_DETAILS = "BranchesDetails_View";
	public static final String VIEW_BRANCHES_SEARCH = "BranchesSearch_View";
	public static final String VIEW_PROPERTY_SEARCH = "PropertySearch_View";
	public static final String VIEW_FILTER = "Filter_View";
	public static final String VIEW_FAVOURITE_LIST = "FavouriteList_View";
	
	
	/**
	 * Shared by every static method. Null means tracking is off, and each tracking call checks for
	 * that before doing anything.
	 */
	private static GoogleAnalyticsTracker tracker;
	
	/**
	 * Stores the instance returned by GoogleAnalyticsTracker.getInstance(), turns on IP
	 * anonymization and debug output, then starts a session under the given tag. That session
	 * dispatches queued hits every interval_seconds seconds.
	 */
	public static void startTracker(Context context, String googleAnalyticsTag, final int interval_seconds) {
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.setDebug(true); 
		tracker.setAnonymizeIp(true);
		Log.d(TAG, "starting tracker with dispatchInterval " + interval_seconds);
		tracker.startNewSession(googleAnalyticsTag, interval_seconds, context);
	}
		
	/**
	 * Dispatches any queued hits before ending the session. It then nulls the field, so later
	 * tracking calls become no-ops. If no tracker was ever started, it only logs.
	 */
	public static void stopTracker(){
		if(tracker!=null){
			tracker.dispatch();
			tracker.stopSession();
			tracker = null;
		}
		Log.d(TAG, "tracking turned off");
	}
	
	public static void trackPageView(String pageName) {
		if(tracker!=null){
			// Prefixes the name with a slash, so VIEW_MAP is recorded as the page path
			// "/Map_View".
			tracker.trackPageView("/"+pageName);
		}
	}

	/**
	 * Callers with no label or value pass null and -1, as the contact email event in
	 * HandsetNavigationUtil does. Nothing is logged or sent while the tracker is null.
	 */
	public static void trackEvent(String category, String action, String label, int value) {
		if(tracker!=null){
			Log.d(TAG, "trackEvent "+category+" : " +action+" : "+label+" : "+value);
			tracker.trackEvent(category, action, label, value);
		}
	}
	
}
