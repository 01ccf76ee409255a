/*
 * Builds the image-download side of a LoaderManager callback. onCreateLoader reads a URL array
 * from the Bundle under KEY_URLS and hands it, with the stored Context, to a new PictureLoader.
 * Subclasses must implement onLoadFinished to consume the Response<Integer>, and onLoaderReset
 * only logs. getId returns the fixed loader id 5 to register the callback under.
 */
package com.talvevia.countrywide.loader.callback;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;

import com.veltenia.network.Response;
import com.talvevia.countrywide.loader.PictureLoader;

public abstract class AbstractImageLoaderCallback implements
            LoaderManager.LoaderCallbacks<Response<Integer>> {

      private final String TAG = getClass().getSimpleName();
      public static final String KEY_URLS = "urls";
      public static final int IMAGE_LOADER = 5;

     protected Context context;

      public AbstractImageLoaderCallback(Context context) {
            this.context = context;
      }

      @Override
      public Loader<Response<Integer>> onCreateLoader(int id, Bundle bundle) {
            Log.d(TAG, "Creating new image loader");

            // The Bundle must be non-null, or this throws a NullPointerException; if KEY_URLS is
            // absent, getStringArray yields null and that null is passed to PictureLoader.
            String[] urls = bundle.getStringArray(KEY_URLS);

            return new PictureLoader(getContext(), urls);
      }

      @Override
      public abstract void onLoadFinished(
                  Loader<Response<Integer>> loader,
                  Response<Integer> result);

      public int getId() {
            return IMAGE_LOADER;
      }

      public Context getContext() {
            return context;
      }

      @Override
      public void onLoaderReset(Loader<Response<Integer>> loader) {
            Log.d(TAG, "onLoaderReset");
      }

}
