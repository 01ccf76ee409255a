/*
 * Maps an image download's callbacks onto view visibility. While downloading, the image and its
 * text views are hidden and the progress bar is shown. On success the bitmap is shown with its
 * text, and on failure a fallback bitmap is shown instead. Only the image view is required; the
 * progress bar and both text views may be null and are then skipped.
 */
package com.talvevia.countrywide.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltenia.download.image.util.ImageListener;

public class BitmapDisplayer implements ImageListener {

  private ImageView bitmapHolder;
  private TextView textView;
  private TextView sstcTextView;
  private ProgressBar loading;
  private Bitmap errorBitmap;

  public BitmapDisplayer(ImageView bitmapHolder, TextView textView, TextView sstcTextView, ProgressBar loading,
      Bitmap errorBitmap) {
    this.bitmapHolder = bitmapHolder;
    this.textView = textView;
    this.loading = loading;
    this.errorBitmap = errorBitmap;
    this.sstcTextView = sstcTextView;
  }

  @Override
  public void done(Bitmap bitmap) {
    if (loading != null) {
      loading.setVisibility(View.GONE);
    }
    bitmapHolder.setImageBitmap(bitmap);
    bitmapHolder.setVisibility(View.VISIBLE);

    if (textView != null) {
      textView.setVisibility(View.VISIBLE);
    }
    
    // The extra text view is shown only when a tag has been set on it, so a view without a tag
    // stays hidden after a successful load.
    if( sstcTextView != null && sstcTextView.getTag() != null){
      sstcTextView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void downloading() {
    bitmapHolder.setVisibility(View.INVISIBLE);
    if (textView != null) {
      textView.setVisibility(View.INVISIBLE);
    }

    if (loading != null) {
      loading.setVisibility(View.VISIBLE);
    }

    if(sstcTextView != null){
      sstcTextView.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public void failed(int statusCode) {
    // The extra text view is not touched here, so it keeps the INVISIBLE state that downloading()
    // gave it.
    bitmapHolder.setImageBitmap(errorBitmap);
    bitmapHolder.setVisibility(View.VISIBLE);

    if (textView != null) {
      textView.setVisibility(View.INVISIBLE);
    }

    if (loading != null) {
      loading.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public Activity getActivity() {
    // Expects the image view to carry an Activity context; any other context makes this cast throw
    // ClassCastException.
    return ( Activity ) bitmapHolder.getContext();
  }

  @Override
  public View getBitmapHolder() {
    return bitmapHolder;
  }
}
