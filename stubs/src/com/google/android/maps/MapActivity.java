// Plain stand-in for Google Maps v1's com.google.android.maps.MapActivity (the Maps add-on library);
// an ordinary Activity.
package com.google.android.maps;

import android.app.Activity;

/**
 * Unlike the library's MapActivity, this adds no MapView lifecycle handling.
 */
public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();

}
