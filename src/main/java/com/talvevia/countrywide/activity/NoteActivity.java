/*
 * Shows the notes for one property. The property ID comes from the launching intent, and the
 * intent is checked against a NoteIntent rebuilt with that same ID. If it passes, a NoteFragment
 * for the property and a header bar with the notes title and the ID go into the body and header
 * containers in one transaction. This happens only on first creation; after a restore the fragment
 * manager brings back the fragments.
 */
package com.talvevia.countrywide.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.talvevia.countrywide.fragment.HeaderBarFragment;
import com.talvevia.countrywide.fragment.NoteFragment;
import com.talvevia.countrywide.handset.R;
import com.talvevia.countrywide.intent.NoteIntent;
import com.talvevia.countrywide.intent.VerifiableIntent;

public class NoteActivity extends FragmentActivity {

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
        	// verifyIntent may call finish(), which does not end onCreate; returning here keeps
        	// fragments from being added to an activity that is closing.
        	if (isFinishing()) return;

            // Header
        	int propertyId = NoteIntent.getPropertyId(getIntent());
            HeaderBarFragment hf = HeaderBarFragment.newInstance(getString(R.string.notesTitle), false, false, false, propertyId, null);

        	// Main Fragments
    		Fragment f = NoteFragment.newInstance(propertyId);
    		switchBodyAndHeader(f, hf, false);
        }
	}


	private void  verifyIntent(){
		Intent intent = getIntent();
		Log.d(TAG, "Extras: "+intent.getExtras());
		// The reference NoteIntent takes its property ID from the received intent, so both intents
		// carry the same ID when verify compares them.
		if(!VerifiableIntent.verify(intent, new NoteIntent(this, NoteIntent.getPropertyId(intent)))){
			Log.e(TAG, "Finish since intent couldn't be verified. Going back to previous activity");
			finish();
		}
		Log.d(TAG, "Intent verified ok.");
	}

	/**
	 * Header and body change in one commit. A null fragment leaves its container untouched, and
	 * addToBackStack lets Back revert the change.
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
