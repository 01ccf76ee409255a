/*
 * Turns four Bundle values into a GetPropertyDetailForSite command and starts a
 * PropertyDetailForSiteLoader for it. The finish and reset callbacks are empty, so results reach
 * the caller only through whatever else observes the loader. getId returns 999 as the id to
 * register under.
 */
package com.talvevia.countrywide.loader.callback;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.veltenia.network.Response;
import com.talvevia.countrywide.domain.command.GetPropertyDetailForSite;
import com.talvevia.countrywide.domain.response.GetPropertyDetailForSiteResult;
import com.talvevia.countrywide.loader.PropertyDetailForSiteLoader;

public class PropertyDetailForSiteLoaderCallback implements
            LoaderManager.LoaderCallbacks<Response<GetPropertyDetailForSiteResult>> {

      /**
       * Callers must store the two ids and the telephone type as ints and the currency symbol as a
       * String under these keys; the key strings are short codes that must match exactly.
       */
      public static final String KEY_PROPERTY_ID = "kpi";
      public static final String KEY_SITE_ID = "ksi";
      public static final String KEY_TELEPHONE_TYPE_ID = "ktpi";
      public static final String KEY_CURRENCY_SYMBOL = "kcs";

      private static final int PROPERTY_DETAILS_FOR_SITELOADER = 999;

      private Context context;

      public PropertyDetailForSiteLoaderCallback(Context context) {
            this.context = context;
      }

      @Override
      public Loader<Response<GetPropertyDetailForSiteResult>> onCreateLoader(
                  int id, Bundle bundle) {

            // Bundle.getInt returns 0 for a missing key, so an omitted id silently becomes 0
            // rather than failing; a missing currency symbol becomes null.
            int propertyId = bundle.getInt(KEY_PROPERTY_ID);
            int siteID = bundle.getInt(KEY_SITE_ID);
            int telephoneTypeID = bundle.getInt(KEY_TELEPHONE_TYPE_ID);
            String currancySymbol = bundle.getString(KEY_CURRENCY_SYMBOL);

            return new PropertyDetailForSiteLoader(context,
                        new GetPropertyDetailForSite(propertyId, siteID, telephoneTypeID, currancySymbol));
      }

      @Override
      public void onLoadFinished(
                  Loader<Response<GetPropertyDetailForSiteResult>> responseLoader,
                  Response<GetPropertyDetailForSiteResult> response) {
      }

      @Override
      public void onLoaderReset(
                  Loader<Response<GetPropertyDetailForSiteResult>> responseLoader) {
      }

      public int getId() {
            return PROPERTY_DETAILS_FOR_SITELOADER;
      }
}
