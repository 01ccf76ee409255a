/*
 * Builds an intent that opens GalleryActivity with a property id and an image URL, and reads both
 * back on the receiving side.
 */
package com.talvevia.countrywide.intent;

import android.content.Context;
import android.content.Intent;

import com.talvevia.countrywide.activity.GalleryActivity;

/**
 * Intent to call GalleryActivity
 */
public class GalleryIntent extends VerifiableIntent {

    public GalleryIntent(Context packageContext, int propertyId, String propertyImageUrl) {
        super(packageContext, GalleryActivity.class);
        // The keys are written as literals here, in getKeys and in both getters, so a renamed key
        // must change in all three places for verify and the reads to keep matching.
        putExtra("KEY_PROPERTY_ID", propertyId);
        putExtra("KEY_PROPERTY_IMAGE_URL", propertyImageUrl);
    }

    @Override
    public String[] getKeys() {
        return new String[]{
                "KEY_PROPERTY_ID",
                "KEY_PROPERTY_IMAGE_URL"
        };
    }

    public static int getPropertyId(Intent intent) {
        return intent.getIntExtra("KEY_PROPERTY_ID", -1);
    }

    public static String getPropertyImageUrl(Intent intent) {
        return intent.getStringExtra("KEY_PROPERTY_IMAGE_URL");
    }
}
