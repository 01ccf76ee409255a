/*
 * Builds an intent that opens EPCActivity with one URL string, and lets the receiver read it back.
 */
package com.talvevia.countrywide.intent;

import android.content.Context;
import android.content.Intent;

import com.talvevia.countrywide.activity.EPCActivity;

/**
 * Intent to call EPCActivity
 */
public class EPCIntent extends VerifiableIntent {

    // Keys used for extras
    public static final String KEY_PROPERTY_EPC_URL = "KEY_PROPERTY_EPC_URL";

    public EPCIntent(Context packageContext, String epcUrl) {
        super(packageContext, EPCActivity.class);
        putExtra(KEY_PROPERTY_EPC_URL, epcUrl);
    }

    public static String getEPCUrl(Intent intent) {
        return intent.getExtras().getString(KEY_PROPERTY_EPC_URL);
    }

    @Override
    public String[] getKeys() {
        // Names the one extra that VerifiableIntent.verify must find in a received intent's extras
        // before it returns true.
        return new String[]{
                KEY_PROPERTY_EPC_URL
        };
    }
}
