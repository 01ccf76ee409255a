/*
 * Lets the user type a place and start a sales or lettings property search, saving that search
 * before the result list opens. onCreateView binds the search field and buttons (fields declared
 * in SearchFragment) and passes the search container and this listener to initialize.
 * onViewCreated restores the last saved search text from the database. onClick sends buy and rent
 * presses to startProperties, which reuses the stored search for that type or builds a default
 * one, saves it, prunes old searches and then asks the navigator to open the list. The GPS spinner
 * is shown only when the activity accepts the press, and onPage hides it again.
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
import com.talvevia.countrywide.domain.PropertySearch;
import com.talvevia.countrywide.tracking.GoogleAnalyticsUtil;
import com.talvevia.countrywide.utils.ResourceUtil;

public class PropertySearchFragment extends SearchFragment implements View.OnClickListener 
{


	private final String TAG = getClass().getSimpleName();
	
	/**
	 * Payment period written into every default search built by getDefaultPropertySearch.
	 */
	public static final String PAYMENT_DURATION = "PCM";
	/**
	 * These -1 values are the starting type, tenure and promotion IDs of a new default search.
	 */
	public static final int PROPERTY_TYPE_ID_DEFAULT = -1;
	public static final int TENURE_TYPE_ID_DEFAULT = -1;
	public static final int PROMOTION_ID_DEFAULT = -1;
	
	private PropertySearch propertySearch;
	
	/**
	 * Instruction type passed by the rent button; the buy button passes
	 * Constants.PROPERTY_TYPE_SALES instead.
	 */
	public static final int PROPERTY_TYPE_LETTINGS = 1;
	
	/**
	 * Hides the GPS spinner only while a view exists, so a call made before onCreateView or after
	 * the view is destroyed does nothing.
	 */
	public void onPage(){
		if(getView() != null){
			hideGpsLoading();
		}
	}
	
	public void onResume() {
		super.onResume();
		GoogleAnalyticsUtil.trackPageView("PropertySearch_View");
		
		
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Load the last search text off the UI thread, then show it on the UI thread
		new Thread(new Runnable(){
			@Override
			public void run() {
				final String search = Database.getInstance().getPropertySearchString();
				
				searchTextView.post(new Runnable(){
					@Override
					public void run() {
						// A null result means no search text was saved, so the field keeps its
						// inflated content.
						if(search != null){
							setSearchText(search);
						}
						
					}
					
				});
				
			}
		}).start();
		
		
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(ResourceUtil.getLayoutResourceId(getActivity(),"property_search_fragment_layout"), null);
		
		searchTextView = (AutoCompleteTextView) view.findViewById(ResourceUtil.getViewResourceId(getActivity(),"search_properties_edittext"));
		// Anchors the suggestion drop-down to the search_properties container, the same layout
		// later handed to initialize, rather than to the text field itself.
		searchTextView.setDropDownAnchor(ResourceUtil.getViewResourceId(getActivity(),"search_properties"));
		gpsSpinner = (ProgressBar) view.findViewById(ResourceUtil.getViewResourceId(getActivity(),"property_gps_spinner"));
		
		buyButton = (Button) view.findViewById(ResourceUtil.getViewResourceId(getActivity(),"property_button_buy"));
		rentButton = (Button) view.findViewById(ResourceUtil.getViewResourceId(getActivity(),"property_button_rent"));
		gpsButton = (ImageButton) view.findViewById(ResourceUtil.getViewResourceId(getActivity(),"property_button_gps"));
		clearButton = (ImageButton) view.findViewById(ResourceUtil.getViewResourceId(getActivity(),"property_button_clear"));
		
		
		// Only the agents link gets this listener here; the other buttons reach onClick through
		// initialize, which is given this fragment as a listener.
		view.findViewById(ResourceUtil.getViewResourceId(getActivity(),"property_to_agents")).setOnClickListener(this);
		
		
		
		TextView textView = new TextView(getActivity());
		textView.setText(TAG);
				
		initialize((LinearLayout)view.findViewById(ResourceUtil.getViewResourceId(getActivity(),"search_properties")), this);
	
		return view;
	}
	
	
	@Override
	public void onClick(View v) 
	{
		Log.i(TAG," View id: "+v.getId() + "searchTextView.getText().toString()  "+searchTextView.getText().toString());
		
		// View IDs are looked up by resource name on every click, so each branch compares against
		// a ResourceUtil lookup instead of a compiled constant.
		int viewId = v.getId();
			if (viewId == ResourceUtil.getViewResourceId(getActivity(),"property_button_rent")) {
				startProperties(searchTextView.getText().toString(), PROPERTY_TYPE_LETTINGS);
				hideSoftKeyboard();
			}else if (viewId == ResourceUtil.getViewResourceId(getActivity(),"property_button_buy")) {
				startProperties(searchTextView.getText().toString(), Constants.PROPERTY_TYPE_SALES);
				hideSoftKeyboard();
			}else if (viewId == ResourceUtil.getViewResourceId(getActivity(),"property_button_gps")) {
				// The activity decides whether the GPS request goes ahead, and the spinner appears
				// only when it returns true.
				boolean result = ((FrameworkActivity)getActivity()).onGpsButtonPress(this);
				if(result) showGpsLoading();
			}else if(viewId == ResourceUtil.getViewResourceId(getActivity(),"property_to_agents")){
				((FrameworkActivity) getActivity()).setCurrentViewPagerItem(AGENT_SEARCH_FRAGMENT);
			}else if(viewId == ResourceUtil.getViewResourceId(getActivity(),"property_button_clear")){
				searchTextView.setText("");
				// Focus returns to the cleared field so the user can type a new place straight
				// away.
				searchTextView.requestFocus();
			}
	}

	/**
	 * Search buttons are disabled before the lookup and save. A stored search for this type keeps
	 * its filters but takes the new text and restarts at page 1. For example, a saved lettings
	 * search on page 3 with a bedroom filter becomes page 1 with the same bedroom filter. With no
	 * stored search, defaults are used.
	 */
	public void startProperties(final String searchString, int type)
	{
		disableSearchButtons();
		
		PropertySearch persistedPropertySearch = Database.getInstance().getPropertySearch(type);
		
		Log.d(TAG, "Previous search was " + persistedPropertySearch);
		
		final PropertySearch propertySearch;
		
		if(persistedPropertySearch == null)
		{
			propertySearch = getDefaultPropertySearch(searchString, type);
		}
		else
		{
			propertySearch = persistedPropertySearch;
			propertySearch.setSearchString(searchString);
			propertySearch.setCurrentPage(1);
		}
		
		Log.d(TAG, "New search is " + propertySearch.toString());
		
		// Run in place, so the search is saved before the list reads it as it is created.
		new Thread(new Runnable(){
			@Override
		    public void run() 
		    {
				Database.getInstance().insertOrUpdatePropertySearch(propertySearch);
				Database.getInstance().deleteOldPropertySearches(getActivity());
		    }
		}).run();
		
		((FrameworkApplication) getActivity().getApplicationContext()).getNavigator().onPropertyList(getActivity(), type);
	}
		
	/**
	 * Builds a search with full price and room ranges from Constants, where bedrooms, receptions
	 * and bathrooms share one min/max pair. It also sets descending price order, page 1 at the
	 * default page size, 0.0 coordinates with the default radius, and -1 IDs.
	 */
	private PropertySearch getDefaultPropertySearch(String searchString, int propertyType)
	{
		PropertySearch propertySearch = new PropertySearch();
		propertySearch.setSearchString(searchString);
		propertySearch.setAskingPriceMin(Constants.PROPERTY_PRICE_MIN);
		propertySearch.setAskingPriceMax(Constants.PROPERTY_PRICE_MAX);
		propertySearch.setBedroomsMin(Constants.PROPERTY_ROOMS_MIN);
		propertySearch.setBedroomsMax(Constants.PROPERTY_ROOMS_MAX);
		propertySearch.setReceptionsMin(Constants.PROPERTY_ROOMS_MIN);
		propertySearch.setReceptionsMax(Constants.PROPERTY_ROOMS_MAX);
		propertySearch.setBathroomsMin(Constants.PROPERTY_ROOMS_MIN);
		propertySearch.setBathroomsMax(Constants.PROPERTY_ROOMS_MAX);
		
		propertySearch.setOrderBy("PriceDescending");
		propertySearch.setCurrentPage(1);
		propertySearch.setResultsPageSize(Constants.PAGE_SIZE_DEFAULT);
		propertySearch.setLatitude(0.0);
		propertySearch.setLongitude(0.0);
		propertySearch.setRadius(Constants.PROPERTY_RADIUS_DEFAULT);
		propertySearch.setTenureTypeID(TENURE_TYPE_ID_DEFAULT);
		propertySearch.setPropertyTypeID(PROPERTY_TYPE_ID_DEFAULT);
		propertySearch.setPromotionID(PROMOTION_ID_DEFAULT);
		
		propertySearch.setPropertyInstructionType(propertyType);
		
		propertySearch.setPaymentDuration(PropertySearchFragment.PAYMENT_DURATION);
		
		
		
		return propertySearch;		
	}

	/**
	 * Tells SearchFragment which pager page this fragment is.
	 */
	@Override
	protected int getCurrentFragmentId()
	{
		return PROPERTY_SEARCH_FRAGMENT;
	}
	
}
