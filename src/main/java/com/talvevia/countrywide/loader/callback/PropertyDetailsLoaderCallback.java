/*
 * Builds a GetPropertyDetails command from a property id and site id in the Bundle and starts a
 * PropertyDetailsLoader for it. The finish and reset callbacks do nothing, and getId returns 3 for
 * LoaderManager registration.
 */
package com.talvevia.countrywide.loader.callback;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.veltenia.network.Response;
import com.talvevia.countrywide.domain.command.GetPropertyDetails;
import com.talvevia.countrywide.domain.response.GetPropertyDetailsResult;
import com.talvevia.countrywide.loader.PropertyDetailsLoader;

public class PropertyDetailsLoaderCallback implements
            LoaderManager.LoaderCallbacks<Response<GetPropertyDetailsResult>> {

      /**
       * The property key string matches the one in PropertyDetailForSiteLoaderCallback, but the
       * site key differs, so one Bundle cannot serve both callbacks.
       */
      public static final String KEY_PROPERTY_ID = "kpi";
      public static final String KEY_SITE_ID = "spi";

      private static final int PROPERTY_DETAILS_LOADER = 3;

      private Context context;

      public PropertyDetailsLoaderCallback(Context context) {
            this.context = context;
      }

      @Override
      public Loader<Response<GetPropertyDetailsResult>> onCreateLoader(
                  int id, Bundle bundle) {

            // Missing keys read as 0, so an empty Bundle yields GetPropertyDetails(0, 0); a null
            // Bundle throws.
            int propertyId = bundle.getInt(KEY_PROPERTY_ID);
            int siteId = bundle.getInt(KEY_SITE_ID);

            return new PropertyDetailsLoader(context, new GetPropertyDetails(
                  propertyId, siteId));
      }

      @Override
      public void onLoadFinished(
                  Loader<Response<GetPropertyDetailsResult>> responseLoader,
                  Response<GetPropertyDetailsResult> response) {
      }

      @Override
      public void onLoaderReset(
                  Loader<Response<GetPropertyDetailsResult>> responseLoader) {
      }

      public int getId() {
            return PROPERTY_DETAILS_LOADER;
      }
}
