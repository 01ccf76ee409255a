/*
 * Builds an intent that opens NoteActivity with one int property id, and reads it back on the
 * receiving side.
 */
package com.talvevia.countrywide.intent;

import android.content.Context;
import android.content.Intent;

import com.talvevia.countrywide.activity.NoteActivity;

/**
 * Intent to call NoteActivity
 */
public class NoteIntent extends VerifiableIntent {

    // Keys used for extras
    private static final String KEY_PROPERTY_ID = "KEY_PROPERTY_ID";

    public NoteIntent(Context packageContext, int propertyId) {
        super(packageContext, NoteActivity.class);
        putExtra(KEY_PROPERTY_ID, propertyId);
    }

    @Override
    public String[] getKeys() {
        return new String[]{
                KEY_PROPERTY_ID
        };
    }

    public static int getPropertyId(Intent intent) {
        // Yields -1 when the extra is absent; the constructor puts the id as an int, so
        // getIntExtra finds it.
        return intent.getIntExtra(KEY_PROPERTY_ID, -1);
    }
}
