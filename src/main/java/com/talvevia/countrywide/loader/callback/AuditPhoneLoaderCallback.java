/*
 * Starts an AuditPhoneLoader for the AuditPhoneActivity given to the constructor, ignoring the
 * Bundle, so the input is fixed when the callback is built. onLoadFinished discards the Void
 * result and onLoaderReset only logs, so any effect comes from the loader's own work. getId
 * supplies id 9 for LoaderManager.
 */
package com.talvevia.countrywide.loader.callback;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;

import com.talvevia.countrywide.domain.command.AuditPhoneActivity;
import com.talvevia.countrywide.loader.AuditPhoneLoader;

public class AuditPhoneLoaderCallback implements LoaderManager.LoaderCallbacks<Void> {

      private final String TAG = getClass().getSimpleName();

      private static final int AUDIT_PHONE_LOADER = 9;

      private Context context;
      private AuditPhoneActivity inputData;

      public AuditPhoneLoaderCallback(Context context, AuditPhoneActivity inputData) {
            this.inputData = inputData;
            this.context = context;
      }

      @Override
      public Loader<Void> onCreateLoader(int id, Bundle bundle) {
            Log.d(TAG, "New AuditPhoneLoader being created");

            // A restarted loader reuses the same inputData object held by this callback.
            return new AuditPhoneLoader(context, inputData);
      }

      @Override
      public void onLoadFinished(Loader<Void> loader, Void result) {
      }

      public int getId() {
            return AUDIT_PHONE_LOADER;
      }

      @Override
      public void onLoaderReset(Loader<Void> loader) {
            Log.d(TAG, "onLoaderReset");
      }

}
