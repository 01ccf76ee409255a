/*
 * Shows the EPC screen: on first creation it builds a titled header bar and an EPCFragment and
 * adds both to one container in a single transaction.
 */
package com.talvevia.countrywide.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.talvevia.countrywide.fragment.EPCFragment;
import com.talvevia.countrywide.fragment.HeaderBarFragment;
import com.talvevia.countrywide.handset.R;

public class EPCActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.epc_activity_layout);
		
		//add the fragments
		if (savedInstanceState == null) {
		
		
			HeaderBarFragment epcFragmentHeader = HeaderBarFragment.newInstance(getString(R.string.EPCTitle), false, false, false, null, null);
			EPCFragment epcFragment = new EPCFragment();
			
			// Both fragments share the same container, with the header added before the body;
			// after a restore the fragment manager brings them back on its own.
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(R.id.fragment_container, epcFragmentHeader);
			ft.add(R.id.fragment_container, epcFragment);
			ft.commit();
		}
	
	}

	
}
