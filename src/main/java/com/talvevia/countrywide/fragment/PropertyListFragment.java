/*
 * Shows property search results for one search type. startLoading restarts a loader whose callback
 * rebuilds the saved PropertySearch for that type from the database and adds the site ID. The
 * callback then branches on the response. A failure or empty body shows error text. Zero results
 * with alternate places shows a pick list. Zero results without them shows a no-results message.
 * Otherwise the list is bound to the database's property cursor. Picking an alternate place saves
 * it as the new search string and opens the list again through the navigator.
 */
package com.talvevia.countrywide.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veltenia.network.Response;
import com.talvevia.countrywide.Constants;
import com.talvevia.countrywide.adapter.PropertyListAdapter;
import com.talvevia.countrywide.application.FrameworkApplication;
import com.talvevia.countrywide.database.Database;
import com.talvevia.countrywide.domain.PropertySearch;
import com.talvevia.countrywide.domain.command.GetPropertyListings;
import com.talvevia.countrywide.domain.response.GetPropertyListingsResult;
import com.talvevia.countrywide.loader.PropertiesLoader;
import com.talvevia.countrywide.utils.ResourceUtil;

public class PropertyListFragment extends AbstractListFragment 
{
	private final String TAG = getClass().getSimpleName();
	
	/**
	 * Loader id used by getId, getListLoaderId and startLoading alike.
	 */
	public static final int PROPERTY_LISTINGS_LOADER = 2;
	private int mPropertySearchType;
	private PropertyListAdapter mAdapter;
	private PropertiesLoaderCallback callback;
	
	/**
	 * Inner class, so it can read and reset the list state fields it inherits from
	 * AbstractListFragment.
	 */
	public class PropertiesLoaderCallback implements LoaderManager.LoaderCallbacks<Response<GetPropertyListingsResult>>
    {
    	private final String TAG = getClass().getSimpleName();

    	public int getId() {
    		return PROPERTY_LISTINGS_LOADER;
    	}
    	
        @Override
        public void onLoadFinished(Loader<Response<GetPropertyListingsResult>> loader, Response<GetPropertyListingsResult> response)
        {
        	// Both flags are cleared before branching, so onResume can set the standard header
        	// afterwards whatever the outcome.
        	searching = false;
        	isDisambiguation = false;
    		// A null response or any status other than 200, such as 404 or 500, is a request
    		// failure.
    		if(response == null || (response!=null && response.getHttpStatusCode() != 200)){
    			//Error with request
    			setResultsHeader(true);
    			if(response != null){
    				Log.d(TAG, "ERROR: Response code "+response.getHttpStatusCode()+", Error message "+response.getErrorMessage());
    			}else{
    				Log.e(TAG, "ERROR: Null response from server");
    			}
    			setErrorResultsText();	
    			// The cursor and adapter are still set up after the error text.
    			setCursorAndAdapter();
    		}else{
    			//Successful response
    			if(response.getResponseBody()==null){
    				//Response is missing data: shown as an error
    				setResultsHeader(true);
    				setErrorResultsText();
    				setCursorAndAdapter();
    			}else{
    				//Got something back!
    				GetPropertyListingsResult propertyListResult = response.getResponseBody();
    				// Kept on the fragment; getNewAdapter passes this count to the adapter.
    				totalRecordsAvailable = propertyListResult.getTotalRecordsAvailable();
    				Log.d(TAG, "Total records available from Property search are: " + totalRecordsAvailable);
    				Log.d(TAG, "Returned results: "+ propertyListResult);
    				// A total of zero is split by whether the server offered alternate place
    				// names.
    				if(totalRecordsAvailable == 0) {
    					if((propertyListResult.getAlternatePlaces()!=null) && (propertyListResult.getAlternatePlaces().length > 0)){
    					

    						String[] alternatePlaces = propertyListResult.getAlternatePlaces();
							Log.d(TAG, "Disambiguation suggestions length is: "
									+ alternatePlaces.length);
							Log.d(TAG,
									"Disambiguation suggestions length > 0: "
											+ (propertyListResult.getAlternatePlaces().length > 0));
							setDisambiguationList(alternatePlaces);
    					}else{
    						setResultsHeader(true);
    						setNoResultsText();
    						// This branch sets no adapter; it only shows the message and stops the
    						// loading indicator.
    						hideListLoadingIndicator();	
    					}
    				} else {
    					setResultsHeader(true);
    					setCursorAndAdapter();
    				}
    			}
    		}
        }

		@Override
        public Loader<Response<GetPropertyListingsResult>> onCreateLoader(int id, final Bundle bundle)
        {
            // The search comes from the database row for this type, not from the bundle, which
            // startLoading passes as null.
            final PropertySearch propertySearch = Database.getInstance().getPropertySearch(mPropertySearchType);
            // The site ID is taken from an integer resource on every load.
            propertySearch.setSiteID(ResourceUtil.getInteger(getActivity(), "SiteId"));
            return new PropertiesLoader(getActivity(), new GetPropertyListings(propertySearch));
        }

        @Override
        public void onLoaderReset(Loader<Response<GetPropertyListingsResult>> loader)
        {
        	Log.d(TAG, "onLoaderReset");
        }
    }
	
	public static PropertyListFragment newInstance(int propertySearchType)
	{
		final PropertyListFragment propertyListFragment = new PropertyListFragment();
		Bundle args = new Bundle();
		args.putInt("KEY_PROPERTY_SEARCH_TYPE", propertySearchType);
		propertyListFragment.setArguments(args);
		return propertyListFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		
		// Arguments are read first, then any saved state replaces them. A saved state without the
		// key gives -1, which getTitle treats as the sales type.
		if(getArguments()!= null){
			mPropertySearchType = (Integer)getArguments().get("KEY_PROPERTY_SEARCH_TYPE");
		}
		
		if(savedInstanceState!=null){
			mPropertySearchType = savedInstanceState.getInt("KEY_PROPERTY_SEARCH_TYPE", -1);	
		}
		// The search type is set before super.onCreate runs.
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		if (outState != null) {
			outState.putInt("KEY_PROPERTY_SEARCH_TYPE", mPropertySearchType);
		}
		
		super.onSaveInstanceState(outState);
	}

    @Override
    public void onResume()
    {
    	super.onResume();
    	if(mAdapter!=null){
    		// Requeries the adapter so the list reflects database changes made while the fragment
    		// was paused.
    		mAdapter.requery();
    	}
    	//If it's not the list of disambiguated locations already set it to standard header
    	if(!resultsHeaderSet && !searching && !isDisambiguation){
    		setResultsHeader(true);
    	}
    }
	
	@Override
	protected void setGoogleAnalyticsId() 
	{
		googleAnalyticsTrackId = "PropertyList_View";
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		// Rows with id -1 do nothing when tapped.
		if(id!=-1){
			Log.d(TAG, "onListItemClick " + id + " pos " + position);
			final Cursor c = (Cursor) getListView().getAdapter().getItem(position);
			// The property id is read from the "propertyId" column of the cursor row at the tapped
			// position.
			final Integer propertyId = c.getInt(c.getColumnIndex("propertyId"));
			((FrameworkApplication) getActivity().getApplicationContext()).getNavigator().onPropertyDetails(getActivity(),propertyId);
		}
	}
	
	private void setDisambiguationList(String[] disambiguationSuggestions){
		Log.d(TAG, "setDisambiguationList");
		final ListView lv = getDisambiguationList(disambiguationSuggestions);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, final View view,
		        int position, long id) {
				lv.setItemChecked(position, true);
				
		        String searchString = (String)parent.getItemAtPosition(position);
		        // Overwrites only the search string of the saved search for this type, then stores
		        // it. The list opened next reloads from that updated row.
		        PropertySearch newSearch = Database.getInstance().getPropertySearch(mPropertySearchType);
		        newSearch.setSearchString(searchString);
		        Database.getInstance().insertOrUpdatePropertySearch(newSearch);
		        
		        ((FrameworkApplication) getActivity().getApplicationContext()).getNavigator().onPropertyList(getActivity(),mPropertySearchType);
			}
		});
	}
	
	@Override
	protected PropertyListAdapter getNewAdapter()
	{
		 // The adapter receives totalRecordsAvailable as it stands when the adapter is created.
		 mAdapter = new PropertyListAdapter(getActivity(), Database.getInstance().getPropertyCursor(), totalRecordsAvailable, mPropertySearchType);
		 return mAdapter;
	}

	@Override
	protected String getTitle() 
	{
		String titleStart = ResourceUtil.getString(getActivity(), "propertySearchRent");
		// PROPERTY_TYPE_SALES (-1) gives the buy title and any other type gives the rent title. Note
		// that -1 is also the fallback from a missing saved key.
		if(mPropertySearchType==Constants.PROPERTY_TYPE_SALES){
			titleStart = ResourceUtil.getString(getActivity(), "propertySearchBuy");
		}
		return titleStart + " " + ResourceUtil.getString(getActivity(), "resultTitle");
	}

	@Override
	protected void showSubHeader()
	{
	}

	@Override
	protected void startLoading() {
		callback = new PropertiesLoaderCallback();
		// restartLoader throws away any earlier loader with this id, so each call triggers a fresh
		// request and a new callback.
		getLoaderManager().restartLoader(getListLoaderId(), null, callback);
	}
	
	@Override
	protected int getListLoaderId() {
		return PROPERTY_LISTINGS_LOADER;
	}

}
