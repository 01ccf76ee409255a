/*
 * Application class for the handset build: runs the shared startup, installs
 * HandsetNavigationUtil, and starts or stops analytics according to the stored opt-in.
 */
package com.talvevia.countrywide.application;

import com.talvevia.countrywide.handset.R;
import com.talvevia.countrywide.tracking.GoogleAnalyticsUtil;
import com.talvevia.countrywide.utils.HandsetNavigationUtil;

public class HandsetApplication extends FrameworkApplication {

	@Override
	public void onCreate() {
		super.onCreate();

		setNavigator(new HandsetNavigationUtil());
		
		// Tracking stays on unless GA_TRACKING was stored as false.
		if(isTrackingAllowed()) {
		
			GoogleAnalyticsUtil.startTracker(
					this, 
					getResources().getString(R.string.googleAnalyticsAccountName),
					getResources().getInteger(R.integer.googleAnalyticsDispatchInterval)
					);
			
			GoogleAnalyticsUtil.trackEvent("app", "start", null, 0);
		} else {
			GoogleAnalyticsUtil.stopTracker();
		}
	}

}
