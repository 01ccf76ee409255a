/*
 * Runs a paged search results list. onCreate either starts a load through the subclass's
 * startLoading or restores the saved row and record total. onResume then either jumps back to that
 * row or, once no search is running, builds or requeries the subclass's adapter. A scroll listener
 * saves the first visible row and requests another page when the last row is on screen and fewer
 * rows are held than totalRecordsAvailable. A footer throbber shows loading, and the header
 * fragment tagged HEADER_TAG switches between hidden, results and "did you mean" states.
 */
package com.talvevia.countrywide.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.talvevia.countrywide.adapter.AbstractListAdapter;
import com.talvevia.countrywide.tracking.GoogleAnalyticsUtil;
import com.talvevia.countrywide.utils.ResourceUtil;

/**
 * Base fragment class for displaying branches and properties.
 */
public abstract class AbstractListFragment extends ListFragment implements DialogInterface.OnCancelListener {
	private final String TAG = AbstractListFragment.class.getSimpleName();

	/**
	 * Written in onSaveInstanceState; onCreate checks for KEY_LIST_POS to choose between restoring
	 * state and starting a fresh search.
	 */
	public static final String KEY_TOT_RECORDS = "KEY_TOT_RECORDS";
	public static final String KEY_LIST_POS = "KEY_LIST_POS";
	public static final String KEY_URLS = "urls";

	protected boolean resultsHeaderSet = false;
	/**
	 * Applied again as the empty text in every onStart, so a no-results or error message chosen
	 * earlier survives a stop and restart.
	 */
	protected String emptyListText = " ";
	/**
	 * While true, addListLoadingIndicator adds no footer; in this class it is cleared only on the
	 * restore path of onCreate, and getDisambiguationList sets it again.
	 */
	protected boolean isDisambiguation = true;
	/**
	 * Null until addListLoadingIndicator inflates it; the show and hide methods do nothing while
	 * it is null.
	 */
	protected View footerView = null;
	/**
	 * First visible row, saved when scrolling settles and selected again in onResume.
	 */
	protected int listPosition = 0;
	protected int totalRecordsAvailable;
	/**
	 * True while a load is running; this class sets it after each startLoading call but never
	 * clears it, so onResume builds no adapter and scrolling loads no more pages until a subclass
	 * resets it.
	 */
	protected boolean searching = false;
	/** Google analytics tracking ID. Must be provided by subclass */
	protected String googleAnalyticsTrackId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");

		super.onCreate(savedInstanceState);

		/** If we have bundled data, recreate the activity from the saved state. */
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_LIST_POS)) {
			listPosition = savedInstanceState.getInt(KEY_LIST_POS);
			totalRecordsAvailable = savedInstanceState.getInt(KEY_TOT_RECORDS);
			Log.d(TAG, "onCreate - restoring list Position to " + listPosition);
			Log.d(TAG, "onCreate - restoring totalRecordsAvailable to " + totalRecordsAvailable);
			isDisambiguation = false;
		} else {
			Log.d(TAG, "No saved state in onCreate");
			hideResultsHeader();
			startLoading();
			searching = true;
		}
		setGoogleAnalyticsId();
	}

	/**
	 * Start asynchronous loading of search results
	 */
	protected abstract void startLoading();

	protected abstract AbstractListAdapter getNewAdapter();

	protected abstract int getListLoaderId();

	/**
	 * Sets the analytics ID; implemented by the subclass
	 */
	protected abstract void setGoogleAnalyticsId();

	protected abstract void showSubHeader();

	protected abstract String getTitle();

	@Override
	public void onDestroyView() {
	    super.onDestroyView();
		// Dropping the adapter with the view makes recordsCurrentlyDownloaded return 0 on the next
		// onResume, so a recreated view gets a fresh adapter and footer.
		if (getListAdapter() != null) {
		    setListAdapter(null);    
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "onStart");

		setEmptyText(emptyListText);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");

		// A new listener on each resume, so lastRowVisible starts false until the next onScroll.
		getListView().setOnScrollListener(new ListScrollListener());

		Log.d(TAG, "Total records currently downloaded = " + recordsCurrentlyDownloaded());

		// Example: returning with 20 rows held selects the saved row, and the throbber hidden by
		// onPause comes back if a page is still loading.
		if (recordsCurrentlyDownloaded() > 0) {
			/** If there are already records displayed, jump to saved position. */
			getListView().setSelection(listPosition);
			Log.i(TAG, "onResume - Jumping to list position " + listPosition);
			if (searching) {
				showListLoadingIndicator();
			}
		} else if (!searching) {
			Log.i(TAG, "Displaying search results");
			setCursorAndAdapter();
			setErrorResultsText();
		} else {
			Log.d(TAG, "Searching = " + searching);
		}

		GoogleAnalyticsUtil.trackPageView(googleAnalyticsTrackId);

	}

	@Override
	public void onPause() {
		super.onPause();
		hideListLoadingIndicator();
		Log.d(TAG, "onPause");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d(TAG, "onSaveInstanceState");

		outState.putInt(KEY_LIST_POS, listPosition);
		outState.putInt(KEY_TOT_RECORDS, totalRecordsAvailable);

		Log.d(TAG, "onSaveInstanceState - saved list position " + listPosition);

	}

	/**
	 * Sets cache color hint, sets smooth scroll, adds loading view.
	 * 
	 * @return ListView
	 */
	public ListView initListViewFooter() {
		Log.d(TAG, "getListView()");
		ListView listView = super.getListView();
		listView.setCacheColorHint(getResources().getColor(android.R.color.white));
		listView.setSmoothScrollbarEnabled(true);
		// The footer must come before setCursorAndAdapter sets the adapter, because older platform
		// versions accept ListView footers only before an adapter is set.
		this.addListLoadingIndicator();
		return listView;
	}

	/**
	 * Creates list of locations where there may be property or branches.
	 * 
	 * @param disambiguationSuggestions
	 * @return list of locations
	 */
	protected ListView getDisambiguationList(String[] disambiguationSuggestions) {
		this.isDisambiguation = true;
		ListView lv = super.getListView();
		// The plain ArrayAdapter of suggestions replaces any existing adapter; setCursorAndAdapter
		// later leaves it alone because it is neither null nor an AbstractListAdapter.
		setListAdapter(new ArrayAdapter<String>(getActivity(),
			ResourceUtil.getLayoutResourceId(getActivity(), "disambiguation_listitem"),
			ResourceUtil.getViewResourceId(getActivity(), "disambiguationText"), disambiguationSuggestions));

		HeaderBarFragment headerFrag = (HeaderBarFragment) getActivity().getSupportFragmentManager().findFragmentByTag(
			"HEADER_TAG");
		if (headerFrag != null) {
			headerFrag.hideFilterButton();
			headerFrag.setTitleString(ResourceUtil.getString(getActivity(), "didYouMean"));
			headerFrag.setTitlePadding(10, 0, 0, 0);
		} else {
			Log.e(TAG, "Null fragment in header");
		}

		ColorDrawable dividerColour = new ColorDrawable(ResourceUtil.getColor(getActivity(), "list_divider_color"));
		lv.setDivider(dividerColour);
		lv.setDividerHeight(2);

		return lv;
	}

	/**
	 * Sets the header of the results page.
	 * 
	 * @param showFilterButton
	 *            true if the filter button should be displayed
	 */
	protected void setResultsHeader(boolean showFilterButton) {
		// Does nothing when the fragment is detached; a false showFilterButton leaves an already
		// visible filter button shown.
		if (getActivity() != null) {
			HeaderBarFragment headerFrag = (HeaderBarFragment) getActivity().getSupportFragmentManager()
				.findFragmentByTag("HEADER_TAG");
			if (headerFrag != null) {
				headerFrag.showBackButton();
				if (showFilterButton) {
					headerFrag.showFilterButton();
				}
				headerFrag.setTitleString(getTitle());
				resultsHeaderSet = true;
			} else {
				Log.e(TAG, "Null fragment in header");
			}
		}

	}

	/**
	 * Fully hide the header.
	 */
	protected void hideResultsHeader() {
		Log.d(TAG, "Hiding results header");
		// Calls getActivity() without a check, so the fragment must be attached, as it is in
		// onCreate.
		HeaderBarFragment headerFrag = (HeaderBarFragment) getActivity().getSupportFragmentManager().findFragmentByTag(
			"HEADER_TAG");
		if (headerFrag != null) {
			headerFrag.hideBackButton();
			headerFrag.hideFilterButton();
			headerFrag.setTitleString(" ");
			this.showSubHeader();
			resultsHeaderSet = false;
		} else {
			Log.e(TAG, "Null fragment in header");
		}
	}

	protected void setNoResultsText() {
		// With title T, text X and subtitle S the result is "T. X S"; setListShown(true) then
		// swaps the progress indicator for this text.
		this.emptyListText = ResourceUtil.getString(getActivity(), "resultsEmptyTitle") + ". "
			+ ResourceUtil.getString(getActivity(), "resultsEmptyText") + " "
			+ ResourceUtil.getString(getActivity(), "resultsEmptySubTitle");
		setEmptyText(emptyListText);
		setListShown(true);
	}

	protected void setErrorResultsText() {

		this.emptyListText = ResourceUtil.getString(getActivity(), "serviceNotAvailable");
		// A visible throbber means rows are already shown, so the error goes to a toast instead of
		// replacing the list; the same call also hides the throbber.
		if (hideListLoadingIndicator()) {
			Toast toast = Toast.makeText(getActivity(), emptyListText, Toast.LENGTH_SHORT);
			toast.show();
		} else {
			setEmptyText(emptyListText);
			setListShown(true);
			Log.e(TAG, "setErrorResultsText as empty list text. FooterView = " + footerView);
		}

	}

	@Override
	public void onCancel(DialogInterface dialog) {
		getActivity().finish();
	}

	/**
	 * Sets the cursor and adapter for the list.
	 */
	protected void setCursorAndAdapter() {
		Log.d(TAG, "setCursorAndAdapter()");
		// The first call adds the footer and installs the subclass's adapter; later calls requery
		// the existing AbstractListAdapter and hide the throbber.
		if (getListAdapter() == null) {
			Log.d(TAG, "getListAdapter was null - creating adapter");
			this.initListViewFooter();
			setListAdapter(getNewAdapter());
		} else if (getListAdapter() instanceof AbstractListAdapter) {
			Log.d(TAG, "getListAdapter was not null - requerying adapter");
			((AbstractListAdapter) getListAdapter()).requery();
			hideListLoadingIndicator();
		}
	}

	protected boolean hideListLoadingIndicator() {
		boolean footerIsShowing = false;
		// Returns true only when the footer exists and is on screen; only its child tagged
		// Throbber is hidden, so the footer row stays in the list.
		if (footerView != null && footerView.isShown()) {
			footerIsShowing = true;
			Log.i(TAG, "Hiding footer view. FooterView is " + footerView);
			footerView.findViewWithTag("Throbber").setVisibility(View.GONE);
		}
		return footerIsShowing;
	}

	protected boolean showListLoadingIndicator() {
		boolean footerIsShowing = false;
		if (footerView != null) {
			footerIsShowing = true;
			Log.i(TAG, "Displaying footer view");
			footerView.findViewWithTag("Throbber").setVisibility(View.VISIBLE);
		}
		return footerIsShowing;
	}

	private boolean addListLoadingIndicator() {
		boolean footerIsShowing = false;
		ListView listView = super.getListView();
		// The footer is added at most once and never in disambiguation mode.
		if (listView.getFooterViewsCount() == 0 && !isDisambiguation) {
			Log.i(TAG, "Adding footer view throbber");
			footerIsShowing = true;
			footerView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				ResourceUtil.getLayoutResourceId(getActivity(), "list_loader"), null);
			Log.i(TAG, "FooterView is " + footerView);
			footerView.setClickable(false);
			listView.addFooterView(footerView);
			listView.setDivider(ResourceUtil.getDrawable(getActivity(), "list_divider"));
			listView.setDividerHeight(2);
		} else {
			Log.d(TAG, "Footer view throbber not created");
			Log.d(TAG, "listView.getFooterViewsCount() = " + listView.getFooterViewsCount());
			Log.d(TAG, "isDisambiguation = " + isDisambiguation);
			Log
				.d(TAG,
					"conditions for adding footer view throbber:  if (listView.getFooterViewsCount() == 0 && !isDisambiguation)");
		}
		return footerIsShowing;
	}

	/**
	 * Gets the number of records currently being displayed by the list adapter.
	 * 
	 * @return number of records currently in list adapter cache
	 */
	private int recordsCurrentlyDownloaded() {
		return getListAdapter() != null ? getListAdapter().getCount() : 0;
	}

	/**
	 * Listener to track when the next set of search results should be
	 * retrieved from the server.
	 */
	private class ListScrollListener implements AbsListView.OnScrollListener {
		private boolean lastRowVisible = false;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Even states count as stopped: SCROLL_STATE_IDLE is 0 and SCROLL_STATE_FLING is 2, so
			// the start of a fling also saves the row and may load, while touch scrolling (1) does
			// not.
			Boolean scrollingHasStopped = (scrollState % 2 == 0);

			Log.d(TAG, "Still searching ->" + searching);
			Log.d(TAG, "scrollingHasStopped ->" + scrollingHasStopped + ", lastRowVisible ->" + lastRowVisible);

			if (scrollingHasStopped) {
				listPosition = getListView().getFirstVisiblePosition();
				Log.i(TAG, "onScrollStateChanged - Saving list position to " + listPosition);

				if (lastRowVisible && !searching) {
					/**
					 * View is now displaying the last item in the list, so
					 * start loading more records
					 */

					int count = recordsCurrentlyDownloaded();

					Log.d(TAG, "count < totalRecordsAvailable ->" + (count < totalRecordsAvailable));
					Log.d(TAG, "Adapter count is " + count + ", total records available = " + totalRecordsAvailable);

					// Example: with 20 of 45 rows held a load starts and searching blocks repeats;
					// with 45 of 45 held nothing is requested.
					if (count < totalRecordsAvailable) {
						showListLoadingIndicator();
						Log.d(TAG, "Starting to load again.");
						startLoading();
						searching = true;
					}
				}
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Needs more than one item; an attached footer counts in totalItemCount, so with 20
			// rows plus the footer the last visible position must be 20.
			this.lastRowVisible = (totalItemCount > 1) && (view.getLastVisiblePosition() == totalItemCount - 1);
		}
	}

}
