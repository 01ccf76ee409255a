/*
 * Builds an intent that opens FilterActivity with an int property search type, which
 * getPropertySearchType reads back.
 */
package com.talvevia.countrywide.intent;

import android.content.Context;
import android.content.Intent;

import com.talvevia.countrywide.activity.FilterActivity;

/**
 * Intent to call FilterActivity
 */
public class FilterIntent extends VerifiableIntent {

    // Keys used for extras
    public static final String KEY_PROPERTY_SEARCH_TYPE = "KEY_PROPERTY_SEARCH_TYPE";

    public FilterIntent(Context packageContext, int propertySearchType) {
        super(packageContext, FilterActivity.class);
        putExtra(KEY_PROPERTY_SEARCH_TYPE, propertySearchType);
    }

    @Override
    public String[] getKeys() {
        // VerifiableIntent.verify passes only when a received intent's extras hold this key.
        return new String[]{
                KEY_PROPERTY_SEARCH_TYPE
        };
    }

    public static int getPropertySearchType(Intent intent) {
        // Yields -2 when the extra is absent, unlike the -1 default of the other getters in this
        // package.
        return intent.getIntExtra(KEY_PROPERTY_SEARCH_TYPE, -2);
    }
}
