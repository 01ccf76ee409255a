/*
 * Shows a "branches near" line followed by the quoted search string of the stored branch search.
 * On its first view creation it hides itself, so that AgentListFragment.showSubHeader can reveal
 * it once results are loaded. setVisible and setInvisible act on the inflated layout, so they must
 * only be called after onCreateView has run.
 */
package com.talvevia.countrywide.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvevia.countrywide.database.Database;
import com.talvevia.countrywide.domain.BranchSearch;
import com.talvevia.countrywide.utils.ResourceUtil;

public class AgentSubHeaderFragment extends Fragment {
	private final String TAG = getClass().getSimpleName();
	
	private View wholeLayout;
	/**
	 * Cleared after the first onCreateView, so later view recreations do not call setInvisible.
	 */
	private boolean isNew = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		wholeLayout = inflater.inflate(ResourceUtil.getLayoutResourceId(getActivity(), "agent_sub_header_fragment_layout"), null);
		
		TextView textView = (TextView) wholeLayout.findViewById(ResourceUtil.getViewResourceId(getActivity(), "agent_sub_header_text"));
		BranchSearch branchSearch = Database.getInstance().getBranchSearch();
		// Expects a stored branch search; a null one throws here.
		String agentSearchText = branchSearch.getSearchString();
		textView.setText(ResourceUtil.getString(getActivity(), "branchesNear") + " \"" + agentSearchText + "\"");
		
		if (isNew) { //Not visible initially to give time for the search results to load
			setInvisible();
			isNew = false;
		}
		
		return wholeLayout;
	}
	
	public void setVisible(){
		Log.d(TAG, "setVisible");
		wholeLayout.setVisibility(View.VISIBLE);
	}
	
	public void setInvisible(){
		Log.d(TAG, "setInvisible");
		// GONE rather than INVISIBLE, so the hidden header takes no layout space.
		wholeLayout.setVisibility(View.GONE);
	}

}
