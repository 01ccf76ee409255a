/*
 * Hosts the about screen. On first creation it checks the launching intent against a freshly built
 * InfoScreenIntent, then puts an InfoScreenFragment in the body container and a header bar titled
 * with the about string in the header container, both in one transaction. On a restore nothing is
 * added, because the fragment manager brings back the earlier fragments.
 */
package com.talvevia.countrywide.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.talvevia.countrywide.fragment.HeaderBarFragment;
import com.talvevia.countrywide.fragment.InfoScreenFragment;
import com.talvevia.countrywide.handset.R;
import com.talvevia.countrywide.intent.InfoScreenIntent;
import com.talvevia.countrywide.intent.VerifiableIntent;

public class InfoScreenActivity extends FragmentActivity {

	private final String TAG = getClass().getSimpleName();
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");

		// Set the layout
		setContentView(R.layout.fragment_container_activity_layout);

        // Only add the fragments on first creation
        if (savedInstanceState == null) {

        	verifyIntent();

        	// Main Fragments
    		InfoScreenFragment f = new InfoScreenFragment();
            // The header gets the about title, all three boolean flags false and no property ID.
            HeaderBarFragment hf = HeaderBarFragment.newInstance(getString(R.string.aboutTitle), false, false, false, null, null);
    		switchBodyAndHeader(f, hf, false);
        }
	}


	private void  verifyIntent(){
		Intent intent = getIntent();
		Log.d(TAG, "Extras: "+intent.getExtras());
		// The received intent is compared with a reference InfoScreenIntent built for this
		// context; if they do not match, the activity is finished.
		if(!VerifiableIntent.verify(intent, new InfoScreenIntent(this))){
			Log.e(TAG, "Finish since intent couldn't be verified. Going back to previous activity");
			finish();
		}
		Log.d(TAG, "Intent verified ok.");
	}

	/**
	 * Replaces header and body in one transaction so both change together. A null fragment leaves
	 * its container as it is, and addToBackStack lets Back undo the swap.
	 */
	private void switchBodyAndHeader(Fragment newBody, Fragment newHeader, boolean addToBackStack) {
		Log.d(TAG, "switchBodyAndHeader");
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if(newHeader != null)
			ft.replace(R.id.fragment_container_header_bar, newHeader);
		if(newBody != null)
			ft.replace(R.id.fragment_container_body, newBody);
		if (addToBackStack) ft.addToBackStack(null);
		ft.commit();
	}

}
