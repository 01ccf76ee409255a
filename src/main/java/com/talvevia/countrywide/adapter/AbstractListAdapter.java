/*
 * Base class for cursor-backed list adapters that share a row inflater, a thumbnail size and a
 * flag telling whether more rows can still be appended. The constructor reads the default
 * display's metrics once, derives a thumbnail box from a third of the screen, and builds a bitmap
 * scaler from it. It also sets the append flag by comparing the cursor's row count with the total
 * available. Subclasses supply newView and bindView, and requery reruns the cursor and recomputes
 * the flag against the same total.
 */
package com.talvevia.countrywide.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CursorAdapter;

import com.talvevia.countrywide.utils.BitmapScaler;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbstractListAdapter extends CursorAdapter {

    /**
     * For the Android layout
     */
    protected final LayoutInflater layoutInflater;

    /**
     * Total number of rows available for this list
     */
    protected int totalRecordsAvailable = 0;

    /**
     * Whether more rows can still be appended, i.e. fewer rows are loaded than are available
     */

    protected AtomicBoolean keepOnAppending = new AtomicBoolean(true);

    /**
     * Public and mutable: PropertyListAdapter reads it when sizing each new row's thumbnail frame,
     * and its setThumbnailWidth overwrites it.
     */
    public int thumbnailWidth = 0;
    protected BitmapScaler imageScaler;
    protected FragmentActivity activity;
    /**
     * _____________________________________________________________________________________________
     * <p/>
     * __________________________________ CONSTRUCTOR ______________________________________
     */

    public AbstractListAdapter(FragmentActivity activity, Cursor c, int totalRecordsAvailable) {
        super(activity, c);
        this.totalRecordsAvailable = totalRecordsAvailable;

        this.activity = activity;
        this.layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // True only while fewer rows are loaded than exist, e.g. 20 of 45 gives true and 45 of 45
        // gives false.
        keepOnAppending.set(c.getCount() < totalRecordsAvailable);

        DisplayMetrics dm = new DisplayMetrics();

        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        display.getMetrics(dm);

        // Display 1/3 of the screen height
        int displayHeight = dm.heightPixels / 3;
        // Portrait 1080x1920 at density 3 gives height 640 and width 360 - 30 = 330, which is
        // kept. Landscape 1920x1080 gives height 360 and width 610, so the swap below yields 640
        // by 360 and drops the density margin.
        int displayWidth = (dm.widthPixels / 3) - (int) (10 * dm.density);

        if (displayHeight < displayWidth) {
            displayHeight = dm.widthPixels / 3;
            displayWidth = dm.heightPixels / 3;
        }

        thumbnailWidth = displayWidth;

        // The scaler box is twice the thumbnail, e.g. 660x1280 for the portrait case above.
        imageScaler = new BitmapScaler(displayWidth * 2, displayHeight * 2);
    }

    /**
     * _____________________________________________________________________________________________
     * <p/>
     * ________________________________ ABSTRACT METHODS ____________________________________
     */

    @Override
    public abstract View newView(Context context, Cursor cursor, ViewGroup parent);

    @Override
    public abstract void bindView(View itemLayout, Context context, Cursor cursor);

    public void requery() {
        Cursor cursor = this.getCursor();
        // Reruns the existing cursor in place, then recomputes the flag against the unchanged
        // totalRecordsAvailable.
        cursor.requery();
        keepOnAppending.set(cursor.getCount() < totalRecordsAvailable);
    }
}
