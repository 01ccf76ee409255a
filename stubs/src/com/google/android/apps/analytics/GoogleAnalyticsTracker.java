// Plain stand-in for the Google Analytics for Mobile (Android SDK v1) tracker,
// com.google.android.apps.analytics.GoogleAnalyticsTracker. It sends nothing anywhere; in debug mode
// it only logs the page views and events it is given.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {

	private static final String TAG = "GoogleAnalyticsTracker";
	private static GoogleAnalyticsTracker instance;
	private boolean debug;

	public static synchronized GoogleAnalyticsTracker getInstance() {
		if (instance == null) instance = new GoogleAnalyticsTracker();
		return instance;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/**
	 * Empty in this stub, so the flag is ignored; the real tracker anonymizes the IP address of
	 * the hits it sends.
	 */
	public void setAnonymizeIp(boolean anonymizeIp) {
	}

	public void startNewSession(String accountId, int dispatchPeriod, Context context) {
		if (debug) Log.d(TAG, "startNewSession " + accountId + ", dispatch every " + dispatchPeriod + " s");
	}

	public boolean dispatch() {
		// Nothing is queued, so there is nothing to send.
		return false;
	}

	public void stopSession() {
		if (debug) Log.d(TAG, "stopSession");
	}

	public void trackPageView(String pageUrl) {
		if (debug) Log.d(TAG, "trackPageView " + pageUrl);
	}

	public void trackEvent(String category, String action, String label, int value) {
		if (debug) Log.d(TAG, "trackEvent " + category + ", " + action + ", " + label + ", " + value);
	}

}
