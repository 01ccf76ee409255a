package com.talvevia.countrywide.intent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * An {@link Intent} that can verify that the correct keys are added to it
 * before being used to {@link android.content.Context#startActivity(android.content.Intent)}.
 */
public abstract class VerifiableIntent extends Intent {

    private static final String TAG = VerifiableIntent.class.getCanonicalName();

    public VerifiableIntent(Context packageContext, Class<?> cls) {
        super(packageContext, cls);
    }

    /**
     * Verify that this {@link Intent} conforms to the requirements of the
     * intent it is verifying against.
     *
     * @param intentToVerify  The {@code Intent} we want to verify.
     * @param originalIntent  The originalIntent we want to verify against. <br/>
     *                        <b>Note:</b> This must be a subclass of {@link VerifiableIntent}.
     * @return true if the intent to be verified contains the keys required
     * by the originalIntent.
     */
    public static boolean verify(Intent intentToVerify, Intent originalIntent) {

        // Starts false, so every path that does not prove the keys present fails.
        boolean verified = false;

        // Only subclasses supply getKeys(); any other intent is logged and fails.
        if (!(originalIntent instanceof VerifiableIntent)) {
            Log.e(TAG, "originalIntent not sub-class of VerifiableIntent.");

        } else {
            String[] expectedKeys = ((VerifiableIntent) originalIntent).getKeys();

            // A null or empty key list requires nothing, so the intent passes even with no extras.
            if (expectedKeys == null || expectedKeys.length == 0) {
                verified = true;

            } else {
                Bundle intentKeys = intentToVerify.getExtras();

                // Having fewer extras than expected keys means at least one key is missing.
                // Additional unexpected extras are allowed.
                if (intentKeys != null && intentKeys.size() >= expectedKeys.length) {
                    verified = true;

                    // One missing key fails the whole check.
                    for (String key : expectedKeys) {
                        if (!intentKeys.containsKey(key)) {
                            verified = false;
                            break;
                        }
                    }
                }
            }
        }

        return verified;
    }

    /**
     * @return the keys that are required in this {@code Intent}.
     */
    public abstract String[] getKeys();
}
