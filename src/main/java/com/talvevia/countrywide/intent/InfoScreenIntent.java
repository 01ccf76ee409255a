/*
 * Builds an intent that opens InfoScreenActivity with no extras.
 */
package com.talvevia.countrywide.intent;

import android.content.Context;

import com.talvevia.countrywide.activity.InfoScreenActivity;

/**
 * Intent to call InfoScreenActivity
 */
public class InfoScreenIntent extends VerifiableIntent {

    public InfoScreenIntent(Context packageContext) {
        super(packageContext, InfoScreenActivity.class);
    }

    @Override
    public String[] getKeys() {
        // Null means no required keys, so VerifiableIntent.verify accepts any intent.
        return null;
    }

}
