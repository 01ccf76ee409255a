/*
 * Handles LocationManager broadcasts in two independent steps, so one intent can trigger both. It
 * re-broadcasts ACTIVE_LOCATION_UPDATE_PROVIDER_DISABLED when the provider-enabled extra is
 * explicitly false. When a location extra is present, it writes latitude, longitude and fix time
 * to the shared preference file, handing the editor to the platform-specific SharedPreferenceSaver
 * to persist.
 */
package com.talvevia.countrywide.location.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.talvevia.countrywide.location.PlacesConstants;
import com.talvevia.countrywide.location.utils.PlatformSpecificImplementationFactory;
import com.talvevia.countrywide.location.utils.base.SharedPreferenceSaver;

/**
 * This receiver receives changed location information from a LocationManager.
 * It broadcasts an alert when the provider has been disabled and saves new
 * location details to shared preferences.
 */
public class LocationChangedReceiver extends BroadcastReceiver {

  protected static final String TAG = LocationChangedReceiver.class.getSimpleName();

  @Override
  public void onReceive(Context context, Intent intent) {
    // Handle Location Changes
    String key = LocationManager.KEY_LOCATION_CHANGED;
    String providerKey = LocationManager.KEY_PROVIDER_ENABLED;
    Location location;

    // getBooleanExtra defaults to true here, so only an intent that carries the extra set to false
    // sends the alert; an intent without it sends nothing.
    if (intent.hasExtra(providerKey)
        && !intent.getBooleanExtra(providerKey, true)) {
      Intent providerDisabledIntent = new Intent(
          PlacesConstants.ACTIVE_LOCATION_UPDATE_PROVIDER_DISABLED);
      context.sendBroadcast(providerDisabledIntent);
    }

    if (intent.hasExtra(key)) {
      location = (Location) intent.getExtras().get(key);
      Log.d(TAG, "Received new location: [" + location.getLatitude() + ", "
          + location.getLongitude() + "]");

      // Save the location details.
      SharedPreferences prefs = context.getSharedPreferences(
          PlacesConstants.SHARED_PREFERENCE_FILE, 0);
      // Edits stay pending in this editor until savePreferences is called below.
      SharedPreferences.Editor prefsEditor = prefs.edit();

      SharedPreferenceSaver sharedPreferenceSaver = PlatformSpecificImplementationFactory
          .getSharedPreferenceSaver(context);

      Log.d(TAG, "Saving location to shared prefs in LocationChangedReceiver");

      // Coordinates are narrowed to float, keeping about seven significant digits, matching the
      // float keys that PassiveLocationChangedReceiver writes.
      prefsEditor.putFloat(PlacesConstants.SP_KEY_LATITUDE,
          (float) location.getLatitude());
      prefsEditor.putFloat(PlacesConstants.SP_KEY_LONGITUDE,
          (float) location.getLongitude());
      // This stores the fix time reported by the Location, not the time the broadcast arrived.
      prefsEditor.putLong(PlacesConstants.SP_KEY_TIME_SAVED,
          location.getTime());
      sharedPreferenceSaver.savePreferences(prefsEditor, false);
    }

  }
}
