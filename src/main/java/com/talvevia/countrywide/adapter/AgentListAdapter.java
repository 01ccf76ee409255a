/*
 * Binds branch rows (name, address, phone and logo URL columns) into rows inflated from the
 * agent_list_item layout. newView inflates a row and stores its child views in a ViewHolder tag,
 * and bindView reads that tag back, so every bound row must come from newView. Logos load through
 * an ImageManager into the row's thumbnail while its loader shows, scaled by the base class's
 * imageScaler. Binding any row also moves the shared branch search from page 0 to page 1.
 */
package com.talvevia.countrywide.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltenia.download.image.ImageManager;
import com.veltenia.download.image.ImageManagerException;
import com.talvevia.countrywide.database.Database;
import com.talvevia.countrywide.domain.BranchSearch;
import com.talvevia.countrywide.utils.BitmapDisplayer;
import com.talvevia.countrywide.utils.ResourceUtil;

public class AgentListAdapter extends AbstractListAdapter {

    /**
     * Log tag taken from the runtime class, so a subclass logs under its own name.
     */
    private final String TAG = this.getClass().getSimpleName();

    /**
     * All the bits that are needed to populate each row
     */
    static class ViewHolder {
        ImageView thumbnail;
        ProgressBar loading;
        TextView name;
        TextView address;
        TextView phone;
    }

    private BranchSearch branchSearch;
    private ImageManager imageManager;

    /**
     * _____________________________________________________________________________________________
     * <p/>
     * __________________________________ CONSTRUCTOR ______________________________________
     */

    public AgentListAdapter(FragmentActivity activity, Cursor c, int totalRequested) {
        super(activity, c, totalRequested);

        // The branch search is taken from the Database singleton and may be null, which bindView
        // checks before touching it.
        branchSearch = Database.getInstance().getBranchSearch();

        // A failure here is only logged, and imageManager then stays null: rows show no logo.
        try {
            imageManager = new ImageManager(activity, "talvevia", true);
        } catch (ImageManagerException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * _____________________________________________________________________________________________
     * <p/>
     * __________________________________ PUBLIC METHODS ___________________________________
     */

    /**
     * Link the data from the cursor with the views so we get a nice view which can be displayed
     * on screen
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // The holder was attached by newView, which lets rebinding a recycled row skip the view
        // lookups.
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        viewHolder.name.setText(cursor.getString(cursor.getColumnIndex("name")));
        viewHolder.address.setText(cursor.getString(cursor.getColumnIndex("address")));
        viewHolder.phone.setText(cursor.getString(cursor.getColumnIndex("phone")));

        // The logo column's value is passed to the image manager unchanged.
        final String imageURL = cursor.getString(cursor.getColumnIndex("logo"));

        if (imageManager != null) {
            // The displayer is given only the thumbnail and its progress bar, with the other slots
            // null.
            imageManager.setImageFromURL(imageURL, new BitmapDisplayer(viewHolder.thumbnail, null, null, viewHolder.loading, null), imageScaler);
        }

        // This runs on every bind but changes the page only once, the first time a row is bound
        // while the page is still 0.
        if (branchSearch != null && branchSearch.getCurrentPage() == 0) {
            branchSearch.setCurrentPage(1);
        }
    }

    /**
     * _____________________________________________________________________________________________
     * <p/>
     * ________________________________ ABSTRACT METHODS ____________________________________
     */

    /**
     * Create and return a new view representing one row of the collection
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();

        int layoutResource = ResourceUtil.getLayoutResourceId(context, "agent_list_item");
        // The parent is passed so its layout params apply, but attachToRoot is false because the
        // list attaches the row itself.
        View row = layoutInflater.inflate(layoutResource, parent, false);

        int viewResource = ResourceUtil.getViewResourceId(context, "loader");
        viewHolder.loading = (ProgressBar) row.findViewById(viewResource);

        viewResource = ResourceUtil.getViewResourceId(context, "agent_list_thumbnail");
        viewHolder.thumbnail = (ImageView) row.findViewById(viewResource);

        viewResource = ResourceUtil.getViewResourceId(context, "brand_name");
        viewHolder.name = (TextView) row.findViewById(viewResource);

        viewResource = ResourceUtil.getViewResourceId(context, "address");
        viewHolder.address = (TextView) row.findViewById(viewResource);

        viewResource = ResourceUtil.getViewResourceId(context, "phone");
        viewHolder.phone = (TextView) row.findViewById(viewResource);

        row.setTag(viewHolder);

        return row;
    }
}
