/*
 * Builds an intent that opens PropertyMapActivity with a location, an address and a summary as
 * extras and a photo URI as the intent's data, and gives static getters that read each back.
 */
package com.talvevia.countrywide.intent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talvevia.countrywide.activity.PropertyMapActivity;

/**
 * Intent to call PropertyMapActivity
 */
public class PropertyMapIntent extends VerifiableIntent {

    // Keys used for extras
    private static final String PROPERTY_ADDRESS = "PROPERTY_ADDRESS";
    private static final String PROPERTY_SUMMARY = "PROPERTY_SUMMARY";
    private static final String PROPERTY_LAT = "PROPERTY_LAT";
    private static final String PROPERTY_LON = "PROPERTY_LON";

    public PropertyMapIntent(Context packageContext, double lat, double lon, String address, String summary, Uri photoPath) {
        super(packageContext, PropertyMapActivity.class);
        putExtra(PROPERTY_LAT, lat);
        putExtra(PROPERTY_LON, lon);
        putExtra(PROPERTY_ADDRESS, address);
        putExtra(PROPERTY_SUMMARY, summary);
        // The photo URI goes in the intent's data field rather than in the extras, so getPhotoPath
        // reads it with getData.
        setData(photoPath);
    }

    @Override
    public String[] getKeys() {
        // Only the four extras are listed; the data URI is not, so VerifiableIntent.verify does
        // not check for a photo.
        return new String[]{
                PROPERTY_LAT,
                PROPERTY_LON,
                PROPERTY_ADDRESS,
                PROPERTY_SUMMARY
        };
    }

    public static double getPropertyLat(Intent intent) {
        // Yields -1 when the extra is absent; getPropertyLon does the same.
        return intent.getDoubleExtra(PROPERTY_LAT, -1);
    }

    public static double getPropertyLon(Intent intent) {
        return intent.getDoubleExtra(PROPERTY_LON, -1);
    }

    public static String getPropertyAddress(Intent intent) {
        return intent.getStringExtra(PROPERTY_ADDRESS);
    }

    public static String getPropertySummary(Intent intent) {
        return intent.getStringExtra(PROPERTY_SUMMARY);
    }

    public static Uri getPhotoPath(Intent intent) {
        return intent.getData();
    }
}
