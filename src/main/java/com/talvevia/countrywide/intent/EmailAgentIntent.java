/*
 * Builds an intent that opens EmailAgentActivity with an int type and an int id, and reads both
 * back on the receiving side.
 */
package com.talvevia.countrywide.intent;

import android.content.Context;
import android.content.Intent;

import com.talvevia.countrywide.activity.EmailAgentActivity;

/**
 * Intent to call EmailAgentActivity
 */
public class EmailAgentIntent extends VerifiableIntent {

    // Keys used for extras
    private static final String KEY_TYPE = "KEY_TYPE";
    private static final String KEY_ID = "KEY_ID";

    public EmailAgentIntent(Context packageContext, int type, int id) {
        super(packageContext, EmailAgentActivity.class);
        putExtra(KEY_TYPE, type);
        putExtra(KEY_ID, id);
    }

    @Override
    public String[] getKeys() {
        // Both keys must be present in a received intent's extras for VerifiableIntent.verify to
        // pass.
        return new String[]{
                KEY_TYPE,
                KEY_ID
        };
    }

    public static int getId(Intent intent) {
        // Yields -1 when the extra is absent; getType does the same.
        return intent.getIntExtra(KEY_ID, -1);
    }

    public static int getType(Intent intent) {
        return intent.getIntExtra(KEY_TYPE, -1);
    }
}
