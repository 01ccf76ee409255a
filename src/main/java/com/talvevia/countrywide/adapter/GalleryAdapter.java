/*
 * Shows photo rows from a cursor either as full-size gallery items or as thumbnails, chosen by the
 * height passed in. Each row's bitmap is looked up by its path column, first in an in-memory map
 * of soft references and then in FileCacheStorage, decoded against the screen size. A row with no
 * bitmap shows its loader until onFailedLoadingImages sets a failure flag and asks the list to
 * rebind. After that, rows show their image view even without a bitmap. Photos flagged as the
 * user's own get an overlay when the image view is an OverlayImageView.
 */
package com.talvevia.countrywide.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.CursorAdapter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.talvevia.countrywide.database.FileCacheStorage;
import com.talvevia.countrywide.utils.ResourceUtil;
import com.talvevia.countrywide.view.OverlayImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class GalleryAdapter extends CursorAdapter {

    public final static int THUMB_HEIGHT = 128;
    /**
     * Only FULL_HEIGHT is compared in newView, so every other height, THUMB_HEIGHT included,
     * selects the thumbnail layout.
     */
    public final static int FULL_HEIGHT = 1024;

    /**
     * Soft references let the VM reclaim bitmaps under memory pressure. get then returns null and
     * bindView reloads the bitmap from the file cache.
     */
    private final Map<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();
    private int height;
    private FileCacheStorage fileCacheStorage;
    /**
     * Once set by onFailedLoadingImages it is never cleared here, so every later bind takes the
     * failure path.
     */
    private boolean failedLoading;

    DisplayMetrics metrics;

    public GalleryAdapter(final Activity activity, Cursor photoCursor, int height) {
        // Passing false turns off auto-requery, so changes to the cursor's content do not rerun
        // its query.
        super(activity, photoCursor, false);
        this.height = height;
        this.fileCacheStorage = new FileCacheStorage(activity);
        metrics = new DisplayMetrics();
        // The full screen size read here is the bound passed to every file-cache decode in
        // bindView.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        failedLoading = false;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        View result = null;
        if (height == FULL_HEIGHT) {
            result = LayoutInflater.from(context)
                    .inflate(ResourceUtil.getLayoutResourceId(context, "gallery_item"), parent, false);
        } else {
            result = LayoutInflater.from(context)
                    .inflate(ResourceUtil.getLayoutResourceId(context, "gallery_item_thumb"), parent, false);
        }
        final int viewResource = ResourceUtil.getViewResourceId(context, "gallery_item_image");
        final ImageView imageView = (ImageView) result.findViewById(viewResource);

        if (imageView instanceof OverlayImageView) {
            final OverlayImageView overlay = (OverlayImageView) imageView;
            // The overlay drawable is attached once per inflated view, and bindView only toggles
            // whether it shows.
            overlay.setOverlayDrawable(new BitmapDrawable(BitmapFactory.decodeResource(
                    context.getResources(), ResourceUtil.getDrawableResourceId(context,
                            "gallery__my_photo"))));
        }
        return result;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // A row counts as the user's photo only when is_user_image equals Short.MAX_VALUE, and any
        // other value means not.
        boolean myPhoto = cursor.getShort(cursor.getColumnIndex("is_user_image")) == Short.MAX_VALUE;

        String cachedPath = cursor.getString(cursor.getColumnIndex("path"));
        Bitmap bitmap = this.get(cachedPath);
        if (bitmap == null) {
            bitmap = fileCacheStorage.get(cachedPath, metrics.widthPixels, metrics.heightPixels);
            // A null result is stored too, and get returns null for it, so the file cache is tried
            // again on every bind until it yields a bitmap.
            this.put(cachedPath, bitmap);
        }

        final ProgressBar loading = (ProgressBar) view.findViewById(ResourceUtil.getViewResourceId(
                context, "loader"));

        final int viewResourceId = ResourceUtil.getViewResourceId(context, "gallery_item_image");
        final ImageView imageView = (ImageView) view.findViewById(viewResourceId);
        // With no bitmap and no failure the loader shows and the image is hidden. Otherwise the
        // image view shows, possibly with a null bitmap after a failure.
        if (bitmap == null && !failedLoading) {
            loading.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.INVISIBLE);
        } else {
            loading.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            // After a failure the overlay is left in whatever state the recycled view last had.
            if (imageView instanceof OverlayImageView && !failedLoading) {
                final OverlayImageView overlay = (OverlayImageView) imageView;
                overlay.setOverlayVisible(myPhoto);
            }
            imageView.setImageBitmap(bitmap);
        }
    }

    public void onFailedLoadingImages(int failureCode) {
        failedLoading = true;
        // Rebinds the visible rows so they leave the loader state.
        notifyDataSetChanged();
        Log.e("onFailedLoadingImages", "onFailedLoadingImages");
    }

    private Bitmap get(String path) {
        Bitmap bitmap = null;
        if (cache.containsKey(path)) {
            // The entry may exist while its referent has been cleared, in which case null is
            // returned.
            bitmap = cache.get(path).get();
        }
        return bitmap;
    }

    private void put(String path, Bitmap bmp) {
        cache.put(path, new SoftReference<Bitmap>(bmp));
    }

}
