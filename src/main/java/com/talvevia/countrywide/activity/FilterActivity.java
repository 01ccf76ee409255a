package com.talvevia.countrywide.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.talvevia.countrywide.fragment.FilterFragment;
import com.talvevia.countrywide.fragment.HeaderBarFragment;
import com.talvevia.countrywide.handset.R;
import com.talvevia.countrywide.intent.FilterIntent;
import com.talvevia.countrywide.intent.VerifiableIntent;

/**
 * Hosts a fragment for filtering out properties from a result list.
 */
public class FilterActivity extends FragmentActivity {
	private final String TAG = getClass().getSimpleName();
	/**
	 * Read from the intent on every creation, so it needs no saved state.
	 */
	private int searchPropertyType;

	/**
	 * Creates a header and adds a body fragment depending on searchPropertyType
	 * 
	 * Header and body fragments will be:
	 *  	FilterFragment
	 * 		HeaderBarFragment
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	

		Log.d(TAG, "onCreate");
		setContentView(R.layout.fragment_container_activity_layout);
		searchPropertyType = FilterIntent.getPropertySearchType(getIntent());
		    	 
    	// Only on first creation. After a restore the fragment manager recreates both fragments.
    	if (savedInstanceState == null) {
			verifyIntent();
			if (isFinishing()) return;
			
			Log.e("onCreate","onCreate "+ searchPropertyType);
			// The header and body get the same search type, so both agree on sales or rent.
			HeaderBarFragment filterHeader = HeaderBarFragment.newInstance(getString(R.string.propertyFilterTitle), false, 
					false, false, null, searchPropertyType);
    	    FilterFragment newFrag = FilterFragment.newInstance(searchPropertyType);
    	        	    
			// Kept off the back stack, so back leaves the activity.
			switchBodyAndHeader(newFrag, filterHeader, false);    	        	    
    	}
	}
		 
	
	/**
	 * Verifies the intent used to create this activity can be used to show a valid body and header fragment.
	 * 
	 * If there is an issue then the activity is finished.
	 */
	private void verifyIntent() {
		Intent intent = getIntent();
		Log.d(TAG, "Extras: " + intent.getExtras());
		// The intent is checked against a FilterIntent rebuilt from its own search type.
		if (!VerifiableIntent.verify(intent, new FilterIntent(this, FilterIntent.getPropertySearchType(intent)))) {
			Log.e(TAG, "Finish since intent couldn't be verified. Going back to previous activity");
			finish();
		}
		Log.d(TAG, "Intent verified ok.");
	}
	
	
	private void switchBodyAndHeader(Fragment newBody, Fragment newHeader, boolean addToBackStack) {
		Log.d(TAG, "switchBodyAndHeader");
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (newHeader != null) {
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
