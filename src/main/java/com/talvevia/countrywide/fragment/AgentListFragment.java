/*
 * Lists the branches found by a branch search, using state shared with AbstractListFragment:
 * resultsHeaderSet, searching, isDisambiguation and totalRecordsAvailable. startLoading restarts
 * loader 4 with an AgentLoaderCallback. Its onCreateLoader builds a GetBranchListings command from
 * the stored branch search and the site id. onLoadFinished then shows suggested alternate places
 * when zero records come back with suggestions, the empty-results text when there are none, or a
 * cursor-backed adapter otherwise. Tapping a row reads its branchId and asks the navigator to open
 * the details; picking a suggestion rewrites the stored search string and reopens the list.
 */
package com.talvevia.countrywide.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.veltenia.network.Response;
import com.talvevia.countrywide.Constants;
import com.talvevia.countrywide.adapter.AgentListAdapter;
import com.talvevia.countrywide.application.FrameworkApplication;
import com.talvevia.countrywide.database.Database;
import com.talvevia.countrywide.domain.BranchSearch;
import com.talvevia.countrywide.domain.command.GetBranchListings;
import com.talvevia.countrywide.domain.response.GetBranchListingsResult;
import com.talvevia.countrywide.loader.BranchesLoader;
import com.talvevia.countrywide.utils.ResourceUtil;

public class AgentListFragment extends AbstractListFragment {
	private final String TAG = getClass().getSimpleName();

	public static final int AGENT_LISTINGS_LOADER = 4;

	private AgentLoaderCallback callback;
	private Handler handler = new Handler();

	@Override
	public void onResume() {
		super.onResume();
		// The header is set here only when it has not been set yet and neither a search nor a
		// suggestion list is in progress.
		if(!resultsHeaderSet && !searching && !isDisambiguation){
			setResultsHeader(false);
		}
	}
	@Override 
	protected void setGoogleAnalyticsId() {
		googleAnalyticsTrackId = "BranchesList_View";
	}
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Rows whose id is -1 are ignored.
		if (id != -1L) {
			getListView().setItemChecked(position, true);
			// getNewAdapter builds a new adapter over a fresh database cursor on every call, so
			// this reads the row from current database contents; the cursor is closed once
			// startAgentDetails returns.
			Cursor c = (Cursor) getNewAdapter().getItem(position);
			startAgentDetails(c, position, id, 0);
			c.close();
		} 
	}

	/**
	 * On an empty cursor this retries up to five times with growing delays. Starting at count 0,
	 * the retries wait 0, 1000, 2000, 3000 and 4000 ms, about 10 s in all, and the call with count
	 * 5 shows the failure toast. That makes at most six reads.
	 */
	private void startAgentDetails(final Cursor c, final int position, final long id,  final int count) {
		if (c.getCount() > 0) {
			Integer agentId = c.getInt(c.getColumnIndex("branchId"));
			Log.d(TAG, "List item clicked: switching to Agent Details for item " + position + " with Database ID " + id + ", and Branch ID " + agentId);
			((FrameworkApplication) getActivity().getApplicationContext()).getNavigator().onAgentDetails(getActivity(), agentId);
		} else if (count < 5) {
			Toast.makeText(getActivity(), "Please wait...", Toast.LENGTH_SHORT).show();
			handler.postDelayed(new Runnable() {	
				@Override
				public void run() {
					// Each retry reads the same position again through a brand new adapter and
					// cursor.
					Cursor retry = (Cursor) getNewAdapter().getItem(position);
					startAgentDetails(retry, position, id, count + 1);
					retry.close();
				}
			}, count * 1000);
		} else {
			Toast.makeText(getActivity(), "Unable to retrieve Agent details", Toast.LENGTH_SHORT).show();
		}
	}

	private void setDisambiguationList(String[] disambiguationSuggestions) {
		final ListView lv = getDisambiguationList(disambiguationSuggestions);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				lv.setItemChecked(position, true);
				String searchString = (String) adapter.getItemAtPosition(position);
				// Only the search string changes; type, radius, page size and the other fields of
				// the stored search are kept.
				BranchSearch newSearch = Database.getInstance().getBranchSearch();
				newSearch.setSearchString(searchString);
				Database.getInstance().insertOrUpdateBranchSearch(newSearch);
				//Start the agent activity again with the new branch search
				((FrameworkApplication) getActivity().getApplicationContext()).getNavigator().onAgentList(getActivity());
			}

		});	
	}
	@Override
	protected AgentListAdapter getNewAdapter() {
		// Passes the record total from the most recent load, so onLoadFinished must set
		// totalRecordsAvailable before this is called.
		return new AgentListAdapter(getActivity(), Database.getInstance().getBranchCursor(), totalRecordsAvailable);
	}
	@Override
	protected String getTitle(){
		String title = ResourceUtil.getString(getActivity(), "branchLettingTitle");
		BranchSearch branchSearch = Database.getInstance().getBranchSearch();
		// Any branch type other than AGENT_TYPE_SALES keeps the lettings title.
		if (branchSearch.getBranchType() == Constants.AGENT_TYPE_SALES) {
			title = ResourceUtil.getString(getActivity(), "branchSellTitle");
		}
		return title;
	}
	@Override
	protected void showSubHeader(){
		Log.d(TAG, "showAgentSubHeader");
		Fragment existingSubHeader = getActivity().getSupportFragmentManager().findFragmentByTag("SUB_HEADER_TAG");
		// The sub header is made visible only when the fragment tagged SUB_HEADER_TAG is an
		// AgentSubHeaderFragment that is currently added; otherwise this just logs.
		if ( (existingSubHeader instanceof AgentSubHeaderFragment) && ((existingSubHeader != null) && existingSubHeader.isAdded())) {
			((AgentSubHeaderFragment) existingSubHeader).setVisible();
		} else {
			Log.d(TAG, "Sub header fragment is not an AgentSubHeaderFragment, or is not currently attached. Invalid use of showAgentSubHeader method");
		}
	}
	@Override
	protected void startLoading(){
		callback = new AgentLoaderCallback();
		// restartLoader drops any earlier load under this id, so each call runs a new search with
		// a new callback.
		getLoaderManager().restartLoader(getListLoaderId(), null, callback);
	}
	@Override
	protected int getListLoaderId(){
		return AGENT_LISTINGS_LOADER;
	}
	@Override
	protected void setNoResultsText(){
		// Joins the empty-results title and text with ". ".
		emptyListText = ResourceUtil.getString(getActivity(), "resultsEmptyTitle") + ". " + ResourceUtil.getString(getActivity(), "resultsEmptyText");
		setEmptyText(emptyListText);
		setListShown(true);
	}

	public class AgentLoaderCallback implements LoaderManager.LoaderCallbacks<Response<GetBranchListingsResult>> {
		private final String TAG = getClass().getSimpleName();

		public int getId() {
			return AGENT_LISTINGS_LOADER;
		}

		@Override
		public void onLoadFinished(Loader<Response<GetBranchListingsResult>> loader, Response<GetBranchListingsResult> response) {
			// Both flags are cleared first so that a later onResume can set the results header
			// again.
			isDisambiguation = false;
			searching = false;
			// Only HTTP 200 with a body counts as success. Any other status, a missing body or a
			// null response shows the error text but still calls setCursorAndAdapter.
			if ((response != null) && (response.getHttpStatusCode() == 200) && (response.getResponseBody() != null)) {
				GetBranchListingsResult result = response.getResponseBody();
				Log.d(TAG, "onLoadFinished with result " + result);
				// Stored before setCursorAndAdapter, which leads to getNewAdapter reading this
				// total.
				totalRecordsAvailable = result.getTotalRecordsAvailable();
				Log.d(TAG, "Total records available in branch search = " + totalRecordsAvailable);
				//Processing listing request
				if (totalRecordsAvailable == 0) {
					Log.d(TAG, "No records available.");
					String[] alternatePlaces = result.getAlternatePlaces();
					// A null suggestion array and an empty one are handled alike, as plain no
					// results.
					if ((alternatePlaces != null) && (alternatePlaces.length > 0)) {
						setDisambiguationList(alternatePlaces);
					} else {
						setResultsHeader(false);
						showSubHeader();
						setNoResultsText();
						hideListLoadingIndicator();
					}
				} else { //Records available
					setResultsHeader(false);
					showSubHeader();
					setCursorAndAdapter();
				}
			} else {
				setResultsHeader(false);
				showSubHeader();
				if (response != null) {
					Log.d(TAG, "ERROR: Response code " + response.getHttpStatusCode() + ", Error message " + response.getErrorMessage());
				} else {
					Log.e(TAG, "ERROR: Null response from server");
				}
				setErrorResultsText();
				setCursorAndAdapter();
			}
		}

		@Override
		public Loader<Response<GetBranchListingsResult>> onCreateLoader(int id, Bundle bundle) {
			// The search is read from the database when the loader is created, so it always uses
			// the latest stored search, as saved by AgentSearchFragment or a chosen suggestion.
			GetBranchListings getBranchListings = new GetBranchListings(Database.getInstance().getBranchSearch());
			// The site id comes from an integer resource named SiteId.
			getBranchListings.setSiteID(ResourceUtil.getInteger(getActivity(), "SiteId"));
			return new BranchesLoader(getActivity(), getBranchListings);
		}

		@Override
		public void onLoaderReset(Loader<Response<GetBranchListingsResult>> loader) {
			// Nothing held by this callback needs releasing, so a reset only logs.
			Log.d(TAG, "onLoaderReset");
		}
	}
}
