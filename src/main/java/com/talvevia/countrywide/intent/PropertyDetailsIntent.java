/*
 * Builds an intent that opens PropertyDetailsActivity with one int property id, and reads it back
 * on the receiving side.
 */
package com.talvevia.countrywide.intent;

import android.content.Context;
import android.content.Intent;

import com.talvevia.countrywide.activity.PropertyDetailsActivity;

/**
 * Intent to call PropertyDetailsActivity
 */
public class PropertyDetailsIntent extends VerifiableIntent {

    // Keys used for extras
    private static final String KEY_PROPERTY_ID = "KEY_PROPERTY_ID";

    public PropertyDetailsIntent(Context packageContext, int propertyId) {
        super(packageContext, PropertyDetailsActivity.class);
        putExtra(KEY_PROPERTY_ID, propertyId);
    }

    @Override
    public String[] getKeys() {
        // VerifiableIntent.verify passes only when a received intent's extras hold this key.
        return new String[]{
                KEY_PROPERTY_ID
        };
    }

    public static int getPropertyId(Intent intent) {
        // Yields -1 when the extra is absent.
        return intent.getIntExtra(KEY_PROPERTY_ID, -1);
    }
}
