/*
 * Binds property search results or favorites into property_list_item rows. Each row shows the
 * price as HTML, address, summary, bed and bath counts with active or inactive icons, favourite
 * and note icons, a rating, a photo count and a main image. A searchId of FAVORITES_TYPE skips the
 * property search lookup; otherwise bindView advances that search from page 1 to page 2. newView
 * stores child views in a ViewHolder tag and sizes the thumbnail frame to the base class's
 * thumbnailWidth, so setThumbnailWidth only affects rows inflated afterwards. requery builds a
 * fresh ImageManager before requerying the cursor.
 */
package com.talvevia.countrywide.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.veltenia.download.image.ImageManager;
import com.veltenia.download.image.ImageManagerException;
import com.talvevia.countrywide.database.Database;
import com.talvevia.countrywide.domain.PropertySearch;
import com.talvevia.countrywide.utils.BitmapDisplayer;
import com.talvevia.countrywide.utils.ResourceUtil;

public class PropertyListAdapter extends AbstractListAdapter {

    /**
     * Sentinel searchId meaning the cursor holds favorites rather than a stored property search.
     */
    public static final int FAVORITES_TYPE = 99;

    private final String TAG = this.getClass().getSimpleName();

    /**
     * All the views that are needed to populate each row
     */
    static class ViewHolder {
        ImageView thumbnail;
        ProgressBar loading;
        TextView numPhotos;
        TextView price;
        TextView address;
        TextView summary;
        RatingBar ratingBar;
        TextView numBedrooms;
        TextView numBathrooms;
        ImageView favorite;
        ImageView bathrooms;
        ImageView bedrooms;
        ImageView note;
        TextView sstc;
    }

    private PropertySearch propertySearch;

    private ImageManager imageManager;

    /**
     * _____________________________________________________________________________________________
     * <p/>
     * __________________________________ CONSTRUCTOR ______________________________________
     */

    public PropertyListAdapter(FragmentActivity activity, Cursor c, int totalRequested,
                               int searchId) {
        super(activity, c, totalRequested);

        // Favorites have no property search to look up
        if (searchId != FAVORITES_TYPE) {
            // For any other id the search may still be null, which bindView checks before touching
            // it.
            propertySearch = Database.getInstance().getPropertySearch(searchId);
        }

        // A failure here is only logged, and imageManager then stays null: rows show no picture.
        try {
            this.imageManager = new ImageManager(activity, "talvevia", true);
        } catch (ImageManagerException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * _____________________________________________________________________________________________
     * <p/>
     * __________________________________ PUBLIC METHODS ___________________________________
     */

    public void requery() {
        try {
            // If the constructor throws, the assignment never happens, so the previous image
            // manager, possibly null, stays in use.
            this.imageManager = new ImageManager(activity, "talvevia", true);
        } catch (ImageManagerException e) {
            Log.e(TAG, "ImageManagerException " + e.getMessage());
        }

        // The base call reruns the cursor and recomputes whether more rows can be appended.
        super.requery();
    }

    /**
     * Link the data from the cursor with the views so we get a nice view which can be displayed
     * on screen
     */
    @Override
    public void bindView(View itemLayout, Context context, Cursor cursor) {

        // The holder was attached by newView, so only rows created there can be bound.
        ViewHolder viewHolder = (ViewHolder) itemLayout.getTag();
        // The price column is rendered as HTML, so markup and entities in it display as formatted
        // text.
        viewHolder.price.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndex(
            "price"))));
        viewHolder.address.setText(cursor.getString(cursor.getColumnIndex("address")));
        viewHolder.summary.setText(cursor.getString(cursor.getColumnIndex("summary")));

        int nrOfBathrooms = cursor.getInt(cursor.getColumnIndex("numBathrooms"));
        int nrOfBedrooms = cursor.getInt(cursor.getColumnIndex("numBedrooms"));

        // If the property has no bedrooms, display the inactive bedroom icon. Otherwise, display the number of bedrooms.
        if (nrOfBedrooms <= 0) {
            viewHolder.numBedrooms.setText("-");
            viewHolder.bedrooms.setImageResource(ResourceUtil.getDrawableResourceId(context,
                "common__icon_bed_inactive"));
        } else {
            viewHolder.numBedrooms.setText(String.valueOf(nrOfBedrooms));
            viewHolder.bedrooms.setImageResource(ResourceUtil.getDrawableResourceId(context,
                "common__icon_bed_active"));
        }

        // If the property has no bathrooms, display the inactive bathroom icon. Otherwise, display amount of bathrooms.
        if (nrOfBathrooms <= 0) {
            viewHolder.numBathrooms.setText("-");
            viewHolder.bathrooms.setImageResource(ResourceUtil.getDrawableResourceId(context,
                "common__icon_shower_inactive"));
        } else {
            viewHolder.numBathrooms.setText(String.valueOf(nrOfBathrooms));
            viewHolder.bathrooms.setImageResource(ResourceUtil.getDrawableResourceId(context,
                "common__icon_shower_active"));
        }

        // Change favorites icon if exists in user favorite table
        if (Short.MAX_VALUE == cursor.getShort(cursor.getColumnIndex("isUserFavorite"))) {
            viewHolder.favorite.setImageResource(ResourceUtil.getDrawableResourceId(context,
                "common__icon_favourite_list_ornage"));
        } else {
            viewHolder.favorite.setImageResource(ResourceUtil.getDrawableResourceId(context,
                "common__icon_favourite_list_grey"));
        }

        // Change notes icon if exists a user note
        String commentText = cursor.getString(cursor.getColumnIndex("userNote"));
        // A null or empty note both count as no note.
        if (commentText != null && commentText.length() > 0) {
            viewHolder.note.setImageResource(ResourceUtil.getDrawableResourceId(context,
                "common__icon_edit_active"));
        } else {
            viewHolder.note.setImageResource(ResourceUtil.getDrawableResourceId(context,
                "common__icon_edit_inactive"));
        }

        // Display Rating only if rated.
        viewHolder.ratingBar.setRating(cursor.getInt(cursor.getColumnIndex
            ("userRating")));
        // INVISIBLE rather than GONE keeps the bar's space, so unrated rows keep the same layout
        // as rated ones.
        viewHolder.ratingBar.setVisibility(viewHolder.ratingBar.getRating() > 0 ? View.VISIBLE : View.INVISIBLE);

        Integer siteId = ResourceUtil.getInteger(context, "SiteId");
        // The sstc view is only tagged here, not shown; the tag travels with the view into the
        // BitmapDisplayer below. It is marked only when the SiteId resource is not -1 and the ssc
        // column equals Short.MAX_VALUE.
        if (siteId != -1 && cursor.getShort(cursor.getColumnIndex("ssc")) == Short.MAX_VALUE) {
            viewHolder.sstc.setTag("VISIBLE");
        } else {
            viewHolder.sstc.setTag(null);
        }

        // Pads to two digits, e.g. 7 becomes "07", while 12 stays "12" and 123 stays "123".
        viewHolder.numPhotos.setText(String.format("%02d",
            cursor.getInt(cursor.getColumnIndex("numPhotos"))));

        final String imageURL = cursor.getString(cursor.getColumnIndex("mainImagePath"));

        if (imageManager != null) {
            // Unlike the agent list, the displayer here also gets the photo count and sstc views
            // along with the thumbnail and loader.
            imageManager.setImageFromURL(imageURL, new BitmapDisplayer(viewHolder.thumbnail, viewHolder
                .numPhotos, viewHolder.sstc, viewHolder.loading, null), imageScaler);
        }

        // Runs on every bind but changes the page only once, the first time a row is bound while
        // the page is 1.
        if (propertySearch != null && propertySearch.getCurrentPage() == 1) {
            propertySearch.setCurrentPage(2);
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

        int layoutResource = ResourceUtil.getLayoutResourceId(context, "property_list_item");
        // The parent supplies layout params, but attachToRoot is false because the list attaches
        // the row itself.
        View row = layoutInflater.inflate(layoutResource, parent, false);

        int viewResource = ResourceUtil.getViewResourceId(context, "thumbnail");
        viewHolder.thumbnail = (ImageView) row.findViewById(viewResource);

        viewResource = ResourceUtil.getViewResourceId(context, "loader");
        viewHolder.loading = (ProgressBar) row.findViewById(viewResource);

        // Number of photos
        viewResource = ResourceUtil.getViewResourceId(context, "numPhotos");
        viewHolder.numPhotos = (TextView) row.findViewById(viewResource);

        // Prices, address & summary
        viewResource = ResourceUtil.getViewResourceId(context, "price");
        viewHolder.price = (TextView) row.findViewById(viewResource);

        viewResource = ResourceUtil.getViewResourceId(context, "address");
        viewHolder.address = (TextView) row.findViewById(viewResource);

        viewResource = ResourceUtil.getViewResourceId(context, "summary");
        viewHolder.summary = (TextView) row.findViewById(viewResource);

        // Rating, Beds, Bathrooms
        viewResource = ResourceUtil.getViewResourceId(context, "property_list_item_rating_bar");
        viewHolder.ratingBar = (RatingBar) row.findViewById(viewResource);

        viewResource = ResourceUtil.getViewResourceId(context, "property_list_item_bedroom_text");
        viewHolder.numBedrooms = (TextView) row.findViewById(viewResource);

        viewResource = ResourceUtil.getViewResourceId(context, "property_list_item_bathroom_text");
        viewHolder.numBathrooms = (TextView) row.findViewById(viewResource);

        viewResource = ResourceUtil.getViewResourceId(context, "property_list_item_favorite");
        viewHolder.favorite = (ImageView) row.findViewById(viewResource);

        viewResource = ResourceUtil.getViewResourceId(context, "property_list_item_bathroom");
        viewHolder.bathrooms = (ImageView) row.findViewById(viewResource);

        viewResource = ResourceUtil.getViewResourceId(context, "property_list_item_bedroom");
        viewHolder.bedrooms = (ImageView) row.findViewById(viewResource);

        viewResource = ResourceUtil.getViewResourceId(context, "property_list_item_note");
        viewHolder.note = (ImageView) row.findViewById(viewResource);

        viewResource = ResourceUtil.getViewResourceId(context, "sstc");
        viewHolder.sstc = (TextView) row.findViewById(viewResource);

        row.setTag(viewHolder);

        // Setting the frame width
        FrameLayout fl = (FrameLayout) row.findViewById(ResourceUtil.getViewResourceId(context, "thumbnailHolder"));
        ViewGroup.LayoutParams lp = fl.getLayoutParams();
        // Fixes the thumbnail frame to the width the base class derived from the screen, e.g. 330
        // px for a 1080x1920 display at density 3.
        lp.width = this.thumbnailWidth;
        fl.setLayoutParams(lp);

        return row;
    }

    public void setThumbnailWidth(int w) {
        // Only rows inflated after this call use the new width, because rows already made are
        // recycled without passing through newView again.
        this.thumbnailWidth = w;
    }
}
