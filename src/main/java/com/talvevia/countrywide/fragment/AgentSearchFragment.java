/*
 * Provides the branch search form on top of SearchFragment. onCreateView binds the fields
 * SearchFragment declares and hands the search container to initialize, and onViewCreated restores
 * the stored search string. onClick routes every button. A sales or lettings press with non-empty
 * text disables the buttons, builds a default BranchSearch, clears the stored branches, saves the
 * search and asks the navigator for the agent list, which reads that search back from the
 * database. The other buttons switch the pager to property search, start a GPS lookup, or clear
 * the text.
 */
package com.talvevia.countrywide.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvevia.countrywide.Constants;
import com.talvevia.countrywide.activity.FrameworkActivity;
import com.talvevia.countrywide.application.FrameworkApplication;
import com.talvevia.countrywide.database.Database;
import com.talvevia.countrywide.domain.BranchSearch;
import com.talvevia.countrywide.tracking.GoogleAnalyticsUtil;
import com.talvevia.countrywide.utils.ResourceUtil;

public class AgentSearchFragment extends SearchFragment implements View.OnClickListener  {
	private final String TAG = getClass().getSimpleName();

	/**
	 * Lettings branch type, used for any search button other than sales.
	 */
	public static final int AGENT_TYPE_LETTINGS = 2;
	/**
	 * Radius put into every new branch search built here.
	 */
	public static final int BRANCH_RADIUS_DEFAULT = 10;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView ");
		View view = inflater.inflate(ResourceUtil.getLayoutResourceId(getActivity(), "agent_search_fragment_layout"), container, false);

		searchTextView = (AutoCompleteTextView) view.findViewById(ResourceUtil.getViewResourceId(getActivity(), "agent_search_edittext"));
		// The suggestion dropdown is anchored to the whole search container rather than the text
		// field.
		searchTextView.setDropDownAnchor(ResourceUtil.getViewResourceId(getActivity(), "agent_search"));
		
		gpsSpinner = (ProgressBar) view.findViewById(ResourceUtil.getViewResourceId(getActivity(), "agent_gps_spinner"));

		buyButton = (Button) view.findViewById(ResourceUtil.getViewResourceId(getActivity(), "agent_button_sales"));
		rentButton = (Button) view.findViewById(ResourceUtil.getViewResourceId(getActivity(), "agent_button_lettings"));
		gpsButton = (ImageButton) view.findViewById(ResourceUtil.getViewResourceId(getActivity(), "agent_search_gps"));
		clearButton = (ImageButton) view.findViewById(ResourceUtil.getViewResourceId(getActivity(), "agent_search_clear"));
		
		view.findViewById(ResourceUtil.getViewResourceId(getActivity(), "agents_to_property")).setOnClickListener(this);
		
		TextView textView = new TextView(getActivity());
		textView.setText(TAG);
		// Passes the search container and this fragment, which handles the button clicks, to
		// SearchFragment.initialize.
		initialize((LinearLayout) view.findViewById(ResourceUtil.getViewResourceId(getActivity(), "agent_search")), this);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		//Set the previous search string if it exists
		BranchSearch branchSearch = Database.getInstance().getBranchSearch();
		// With no stored search, the text field is left as it is.
		if(branchSearch != null){
			setSearchText(branchSearch.getSearchString());
		}
	}

	@Override
	public void onClick(View v) {
		// Each view id is compared against ids looked up by resource name through ResourceUtil.
		int id = v.getId();

		// Either button searches only with non-empty text.
		if ((id == ResourceUtil.getViewResourceId(getActivity(), "agent_button_sales")
				|| id == ResourceUtil.getViewResourceId(getActivity(), "agent_button_lettings"))
				&& searchTextView.getText() != null
				&& searchTextView.getText().toString().length() > 0) {
			disableSearchButtons();
			
			// Lettings is the default; only the sales button switches it.
			int branchType = AGENT_TYPE_LETTINGS; 
			if (v.getId() == ResourceUtil.getViewResourceId(getActivity(), "agent_button_sales")) {
				branchType = Constants.AGENT_TYPE_SALES;
			}

			// For example, pressing sales with "abc" gives type AGENT_TYPE_SALES, search string
			// "abc", page 1, radius 10, the default page size and promotion id -1.
			final BranchSearch branchSearch = getDefaultBranchSearch(branchType, searchTextView.getText().toString());
			
			//Clear the existing branches and update the branch search in the database
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// run() is invoked directly instead of start(), so the delete and save happen
					// on the calling thread and finish before onAgentList below reads the search.
					Database.getInstance().deleteExistingBranches();
					Database.getInstance().insertOrUpdateBranchSearch(branchSearch);					
				}
			}).run();
			
			((FrameworkApplication) getActivity().getApplicationContext()).getNavigator().onAgentList(getActivity());
			
		} else if(id == ResourceUtil.getViewResourceId(getActivity(), "agents_to_property")) {
			((FrameworkActivity) getActivity()).setCurrentViewPagerItem(PROPERTY_SEARCH_FRAGMENT);
		} else if (id == ResourceUtil.getViewResourceId(getActivity(), "agent_search_gps")) {
			// The spinner is shown only when the activity reports that a GPS lookup started.
			boolean result = ((FrameworkActivity) getActivity()).onGpsButtonPress(this);
			if (result) {
				showGpsLoading();
			}
		} else if (id == ResourceUtil.getViewResourceId(getActivity(), "agent_search_clear")) {
			// Clearing the text also refocuses the field for new input.
			searchTextView.setText("");
			searchTextView.requestFocus();
		}
	}
	
	/**
	 * Every new search starts at page 1 with the default radius and page size and promotion id -1.
	 */
	private BranchSearch getDefaultBranchSearch(int branchType, String searchString) {
		BranchSearch branchSearch = new BranchSearch();
		branchSearch.setBranchType(branchType);
		branchSearch.setSearchString(searchString);
		branchSearch.setCurrentPage(1);
		branchSearch.setRadius(BRANCH_RADIUS_DEFAULT);
		branchSearch.setResultsPageSize(Constants.PAGE_SIZE_DEFAULT);
		branchSearch.setPromotionID(-1);
		
		return branchSearch;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		GoogleAnalyticsUtil.trackPageView("BranchesSearch_View");
	}
	@Override 
	protected int getCurrentFragmentId(){
		// Identifies this fragment's page in the activity's view pager.
		return AGENT_SEARCH_FRAGMENT;
	}
}
