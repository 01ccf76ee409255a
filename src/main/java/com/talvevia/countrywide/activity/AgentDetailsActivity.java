package com.talvevia.countrywide.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.talvevia.countrywide.fragment.AgentDetailsFragment;
import com.talvevia.countrywide.fragment.HeaderBarFragment;
import com.talvevia.countrywide.handset.R;
import com.talvevia.countrywide.intent.AgentDetailsIntent;
import com.talvevia.countrywide.intent.VerifiableIntent;

/**
 * Hosts a fragment representing details for a given agent
 * 
 * This class passes the ID of the agent from the intent to the details fragment
 */
public class AgentDetailsActivity extends FragmentActivity {
	/**
	 * Built from getClass(), so subclasses log under their own name.
	 */
	private final String TAG = getClass().getSimpleName();
	
	/**
	 * Creates a header and adds a details fragment which will be used for any agent.
	 * The only difference between different agents will be the agent ID that is included
	 * in the intent.
	 * 
	 * Header and body fragments will be:
	 *  	AgentDetailsFragment
	 * 		HeaderBarFragment
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	

		Log.d(TAG, "onCreate");
		setContentView(R.layout.fragment_container_activity_layout);
		
		// Only on first creation. After a restore the fragment manager recreates both fragments.
		if (savedInstanceState == null) {
			// Make sure the intent used to show this activity is the right one
			verifyIntent();
			
			// The cast narrows the id to int, so any value outside int range changes here.
			int agentId = (int) AgentDetailsIntent.getAgentId(getIntent());
			Fragment agentDetailsFragment = AgentDetailsFragment.newInstance(agentId);
			HeaderBarFragment headerBarFragment = HeaderBarFragment.newInstance(getString(R.string.branchDetailsTitle), false, 
					false, false, null, null);
			// Kept off the back stack, so back leaves the activity instead of emptying the
			// containers.
			switchBodyAndHeader(agentDetailsFragment, headerBarFragment, false);	
		}
	}
	
	/**
	 * Verifies the intent used to create this activity can be used to show a valid agent details fragment.
	 * 
	 * If there is an issue then the activity is finished.
	 */
	private void verifyIntent() {
		Intent intent = getIntent();
		Log.d(TAG, "Extras: " + intent.getExtras());
		// The intent is checked against an AgentDetailsIntent rebuilt from its own agent id.
		if (!VerifiableIntent.verify(intent, new AgentDetailsIntent(this, AgentDetailsIntent.getAgentId(intent)))) {
			Log.e(TAG, "Finish since intent couldn't be verified. Going back to previous activity");
			finish();
		}
		Log.d(TAG, "Intent verified ok.");
	}
	
	/**
	 * Switches out the fragments if they are not null with the ones supplied.
	 * 
	 * If null then the current fragment for that element remains.
	 */
	private void switchBodyAndHeader(Fragment newBody, Fragment newHeader, boolean addToBackStack) {
		Log.d(TAG, "switchBodyAndHeader");
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (newHeader != null) {
			// Unlike AbstractListActivity, the header here has no HEADER_TAG, so tag lookups will
			// not find it.
			ft.replace(R.id.fragment_container_header_bar, newHeader);
		}
		if (newBody != null) {
			ft.replace(R.id.fragment_container_body, newBody);
		}
		if (addToBackStack) {
			ft.addToBackStack(null);
		}
		ft.commit();
	}

}
