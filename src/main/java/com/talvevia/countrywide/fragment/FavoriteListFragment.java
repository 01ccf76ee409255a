/*
 * Lists the user's favourite properties from a database cursor and opens a property's details when
 * a row is tapped or chosen from the long-press menu. setCursorAndAdapter builds a fresh cursor
 * and adapter in onCreate and again on every resume, closing the cursor of the adapter it
 * replaces. The context menu offers viewing or removing a favourite; removal clears the flag in
 * the database and requeries the shown cursor so the row drops out.
 */
package com.talvevia.countrywide.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talvevia.countrywide.adapter.PropertyListAdapter;
import com.talvevia.countrywide.application.FrameworkApplication;
import com.talvevia.countrywide.database.Database;
import com.talvevia.countrywide.tracking.GoogleAnalyticsUtil;
import com.talvevia.countrywide.utils.ResourceUtil;

public class FavoriteListFragment extends ListFragment {
    private final String         TAG = getClass().getSimpleName();
    /**
     * The adapter currently installed; setCursorAndAdapter reads it to find the cursor it must
     * close before replacing it.
     */
    private PropertyListAdapter adapter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // ListFragment keeps an adapter set before its view exists and attaches it once the list
        // is created.
        setCursorAndAdapter();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Needs the list view, which exists by onActivityCreated but not yet in onCreate.
        registerForContextMenu(getListView());
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        // Rows with id -1 are not opened.
        if (id != -1) {
            viewProperty(position, id);
        }
    }

    private void viewProperty(final int position, final long id) {
        Log.i(TAG, "onListItemClick " + id + " pos " + position);
        getListView().setItemChecked(position, true);

        // The adapter item is cast to Cursor and read as the row at this position; its propertyId
        // column is the id passed to the navigator.
        final Cursor c = (Cursor) getListAdapter().getItem(position);
        final Integer propertyId = Integer.valueOf(c.getInt(c.getColumnIndex("propertyId")));
        ((FrameworkApplication) getActivity().getApplicationContext()).getNavigator().onPropertyDetails(getActivity(), propertyId);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Don't refresh the list if there isn't one
        if (this.adapter != null) {
            setCursorAndAdapter();
        }

        // Display empty text
        setEmptyText(getString(ResourceUtil.getStringResourceId(getActivity(), "noFavorites")));

        GoogleAnalyticsUtil.trackPageView("FavouriteList_View");
    }

    private void setCursorAndAdapter() {
        // The old adapter is kept so its cursor can be released only after the new one is
        // installed.
        final PropertyListAdapter replaced = adapter;
        final Cursor cursor = Database.getInstance().getFavoritePropertyCursor();
        adapter = new PropertyListAdapter(getActivity(), cursor, 0, PropertyListAdapter.FAVORITES_TYPE);
        setListAdapter(adapter);
        // The activity manages the cursor's lifecycle; the cursor of the replaced list is closed.
        getActivity().startManagingCursor(cursor);
        if (replaced != null) {
            // The activity stops managing the old cursor before it is closed, so it never tries to
            // requery or close it again.
            getActivity().stopManagingCursor(replaced.getCursor());
            replaced.getCursor().close();
        }
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        final MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(ResourceUtil.getMenuResourceId(getActivity(), "favorite_menu"), menu);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // Menu item ids are looked up by resource name at run time, for both entries.
        if (itemId == ResourceUtil.getViewResourceId(getActivity(), "favorite_viewProperty")) {
            final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            final int position = info.position;
            viewProperty(position, info.id);
        } else if (itemId == ResourceUtil.getViewResourceId(getActivity(), "favoriteRemovePrperty")) {
            final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            final int position = info.position;

            final Cursor c = (Cursor) getListAdapter().getItem(position);
            final Integer propertyId = Integer.valueOf(c.getInt(c.getColumnIndex("propertyId")));
            // Clearing the favourite flag alone leaves the row on screen; the requery reloads the
            // cursor so it disappears.
            Database.getInstance().updatePropertyUserFavorite(propertyId, false);

            final PropertyListAdapter adapter = (PropertyListAdapter) getListView().getAdapter();
            adapter.getCursor().requery();
        }
        // Both handled items still fall through to the superclass result.
        return super.onContextItemSelected(item);
    }
}
