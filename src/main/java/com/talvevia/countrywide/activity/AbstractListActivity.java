package com.talvevia.countrywide.activity;

import static com.talvevia.countrywide.Constants.AGENT_LIST_TYPE;
import static com.talvevia.countrywide.Constants.AGENT_TYPE_SALES;
import static com.talvevia.countrywide.Constants.HEADER_TAG;
import static com.talvevia.countrywide.Constants.KEY_PROPERTY_SEARCH_TYPE;
import static com.talvevia.countrywide.Constants.PROPERTY_LIST_TYPE;
import static com.talvevia.countrywide.Constants.PROPERTY_TYPE_SALES;
import static com.talvevia.countrywide.Constants.SUB_HEADER_TAG;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.talvevia.countrywide.database.Database;
import com.talvevia.countrywide.domain.BranchSearch;
import com.talvevia.countrywide.fragment.AbstractListFragment;
import com.talvevia.countrywide.fragment.AgentListFragment;
import com.talvevia.countrywide.fragment.AgentSubHeaderFragment;
import com.talvevia.countrywide.fragment.HeaderBarFragment;
import com.talvevia.countrywide.fragment.PropertyListFragment;
import com.talvevia.countrywide.handset.R;
import com.talvevia.countrywide.intent.ListIntent;
import com.talvevia.countrywide.intent.VerifiableIntent;

/**
 * Hosts a fragment representing either a list of properties or a list of agents.
 * Shows a fragment for the body, and two fragments for the header (one general, one for
 * the agent sub header if needed)
 * Switches from one list to another by replacing the assigned fragment
 */
public class AbstractListActivity extends FragmentActivity {
	/**
	 * Built from getClass(), so subclasses log under their own name.
	 */
	private final String TAG = getClass().getSimpleName();

	/**
	 * On recreation this is read back from savedInstanceState, with this default when the key is
	 * absent.
	 */
	protected int searchType = PROPERTY_TYPE_SALES;

	/**
	 * Creates a header and adds a core fragment.
	 * 
	 * The class of the new fragments depends upon the ListIntent.LIST_TYPE_KEY intent, however
	 * under no circumstances should the class of the fragments become mixed:
	 *  	Property list,		PropertyListFragment
	 * 		Agent list, 		AgentListFragment
	 *
	 * The header is always a HeaderBarFragment; the agent list additionally gets an
	 * AgentSubHeaderFragment as sub header.
	 * 
	 * Makes sure the received intent matches either Constants.PROPERTY_LIST_TYPE
	 * or Constants.AGENT_LIST_TYPE. Does not make further checks to make sure all necessary information is in the intent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "onCreate");
		setContentView(R.layout.fragment_container_activity_layout);

		// Fragments are only built on first creation. After a restore the fragment manager
		// recreates them, and adding them again would duplicate them.
		if (savedInstanceState == null) {
			// Make sure the intent used to show this activity is the right one
			verifyIntent();
			
			AbstractListFragment listFragment = null;
			HeaderBarFragment headerFrag = null;
			AgentSubHeaderFragment subHeaderFrag = null;
			// The list type picks both the body class and the headers. Property lists never get a
			// sub header.
			if (ListIntent.getListType(getIntent()) == PROPERTY_LIST_TYPE) {
				Log.d(TAG, "Setting fragment for property list");
				listFragment = PropertyListFragment.newInstance(ListIntent.getSearchType(getIntent()));
				this.searchType = ListIntent.getSearchType(getIntent());

				int titleStart = R.string.propertySearchRent;
				// Sales searches show the buy title and every other type shows the rent title.
				if (searchType == PROPERTY_TYPE_SALES) {
					titleStart = R.string.propertySearchBuy;
				}
				// The header title is the search title and the result title joined by one space.
				headerFrag = HeaderBarFragment.newInstance(getString(titleStart) + " " + getString(R.string.resultTitle), 
						false, false, true, null, this.searchType);
			} else if (ListIntent.getListType(getIntent()) == AGENT_LIST_TYPE) {
				Log.d(TAG, "Setting fragment for agent list");
				listFragment = new AgentListFragment();

				int title = R.string.branchLettingTitle;
				// A null branch search, or any branch type other than AGENT_TYPE_SALES, falls back
				// to the letting title.
				BranchSearch branchSearch = Database.getInstance().getBranchSearch();
				if (branchSearch != null && branchSearch.getBranchType() == AGENT_TYPE_SALES) {
					title = R.string.branchSellTitle;
				}
				headerFrag = HeaderBarFragment.newInstance(getString(title), false, false, false, null, null);
				// Only the agent list has a sub header, and showAgentSubHeader relies on it being
				// an AgentSubHeaderFragment.
				subHeaderFrag = new AgentSubHeaderFragment();

			} else {
				// Any other list type closes the activity.
				Log.d(TAG, "Intent did not have a list type associated with the ListIntent.LIST_TYPE_KEY");
				finish();
			}

			// The first fragments stay off the back stack, so back leaves the activity rather than
			// emptying the containers.
			boolean addTobackStack = false;
			switchBodyAndTwoHeaders(listFragment, headerFrag, subHeaderFrag, addTobackStack);	
		} else {
			searchType = savedInstanceState.getInt(KEY_PROPERTY_SEARCH_TYPE, PROPERTY_TYPE_SALES);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_PROPERTY_SEARCH_TYPE, searchType);
	}

	/**
	 * Verifies the intent used to create this activity can be used to show a valid list fragment.
	 * 
	 * If there is an issue then the activity is finished.
	 */
	private void verifyIntent() {
		Intent intent = getIntent();
		Log.d(TAG, "Extras: " + intent.getExtras());
		// The intent is checked against a ListIntent rebuilt from its own list type and search
		// type.
		if (!VerifiableIntent.verify(intent, new ListIntent(this, ListIntent.getListType(intent), ListIntent.getSearchType(intent)))) {
			Log.e(TAG, "Finish since intent couldn't be verified. Going back to previous activity");
			finish();
		}
		Log.d(TAG, "Intent verified ok.");
	}

	/**
	 * Switches out the fragments if they are not null with the ones supplied.
	 * 
	 * If null then the current fragment for that element remains, except for the sub header,
	 * which is removed.
	 */
	protected void switchBodyAndTwoHeaders(Fragment newBody, Fragment newHeader, Fragment newSubHeader, boolean addToBackStack) {
		// The header and sub header are tagged so getCurrentHeaderFragment and the sub header
		// lookups can find them. The body is not tagged.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (newHeader != null) {
			ft.replace(R.id.fragment_container_header_bar, newHeader, HEADER_TAG);
		}
		if (newBody != null) {
			ft.replace(R.id.fragment_container_body, newBody);
		}
		if (newSubHeader != null) {
			ft.replace(R.id.fragment_container_sub_header_bar, newSubHeader, SUB_HEADER_TAG);
		} else {
			// If there is a sub header but it is being set to null then get rid of the fragment
			Fragment curSubHeader = getSupportFragmentManager().findFragmentByTag(SUB_HEADER_TAG);
			// Only an attached sub header is removed, so a null body and header leave the existing
			// ones in place.
			if (curSubHeader != null && curSubHeader.isAdded()) {
				ft.remove(curSubHeader);
			}
		}
		if (addToBackStack) {
			ft.addToBackStack(null);
		}
		// commit() schedules the transaction, so tag lookups made straight after this may not see
		// the new fragments yet.
		ft.commit();
	}
	
	public Fragment getCurrentHeaderFragment() {
		return getSupportFragmentManager().findFragmentByTag(HEADER_TAG);
	}

	/**
	 * Method used to trigger the sliding up of the filter parameters from the bottom of the header
	 * 
	 * Should only be used for the AgentSubHeaderFragment
	 */
	public void showAgentSubHeader() {
		Fragment curSubHeader = getSupportFragmentManager().findFragmentByTag(SUB_HEADER_TAG);
		// The instanceof test already rejects null.
		if (curSubHeader instanceof AgentSubHeaderFragment && curSubHeader != null && curSubHeader.isAdded()) {
			((AgentSubHeaderFragment) curSubHeader).setVisible();
		} else {
			Log.e(TAG, "Sub header fragment is not an AgentSubHeaderFragment, or is not currently attached. Invalid use of showAgentSubHeader method");
		}
	}

}
