/*
 * Shows one property's details and passes photo events on to the body fragment. onCreate verifies
 * the launching intent against a PropertyDetailsIntent built with the intent's own property ID,
 * then takes that ID. On first creation it loads a details fragment and a header bar. On a restore
 * it reads the ID back from the state that onSaveInstanceState wrote and leaves the restored
 * fragments in place. Fragments are added under fixed tags so the sub header can later be found
 * and removed by tag.
 */
package com.talvevia.countrywide.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.talvevia.countrywide.fragment.HeaderBarFragment;
import com.talvevia.countrywide.fragment.PhotoFragment;
import com.talvevia.countrywide.fragment.PropertyDetailsFragment;
import com.talvevia.countrywide.handset.R;
import com.talvevia.countrywide.intent.PropertyDetailsIntent;
import com.talvevia.countrywide.intent.VerifiableIntent;

/**
 * Shows the details of a single property together with its header bar.
 */
public class PropertyDetailsActivity extends FragmentActivity implements PhotoActivity {

	/**
	 * Held as an Integer but unboxed into the bundle by putInt in onSaveInstanceState.
	 */
	private Integer propertyId;
	private final String TAG = getClass().getSimpleName();
	/**
	 * Bundle key that carries propertyId across recreation.
	 */
	private static final String KEY_PROPERTY_ID = "KEY_PROPERTY_ID";
	private static final String HEADER_TAG = "HEADER_TAG";
	/**
	 * The same tag is used to add the sub header and to look it up, both when removing it and in
	 * getCurrentSubHeaderFragment.
	 */
	private static final String SUB_HEADER_TAG = "SUB_HEADER_TAG";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set the layout
		setContentView(R.layout.fragment_container_activity_layout);

		// Runs on every creation, restores included, and always checks the launching intent rather
		// than saved state.
		verifyIntent();

		propertyId = PropertyDetailsIntent.getPropertyId(getIntent());
		if(savedInstanceState != null){
			// The saved ID wins over the intent's ID; if the key is missing, the intent's ID
			// serves as the default.
			propertyId = savedInstanceState.getInt(KEY_PROPERTY_ID, propertyId);
			Log.d(TAG, "Reading savedInstance, property ID = "+propertyId);
		}else{
			loadFragment();
		}
	}

	private void  verifyIntent(){
		Intent intent = getIntent();
		Log.d(TAG, "Extras: "+intent.getExtras());
		if(!VerifiableIntent.verify(intent, new PropertyDetailsIntent(this, PropertyDetailsIntent.getPropertyId(intent)))){
			Log.e(TAG, "Finish since intent couldn't be verified. Going back to previous activity");
			finish();
		}
		Log.d(TAG, "Intent verified ok.");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.d(TAG, "Saving instance state, property ID: "+propertyId);
		outState.putInt(KEY_PROPERTY_ID, propertyId);
		super.onSaveInstanceState(outState);
	}

	private void loadFragment(){
		PropertyDetailsFragment fragment = PropertyDetailsFragment.newInstance(this, propertyId);
		// The header gets the details title, its second flag set to true and the property ID. No
		// sub header is passed, so any existing one is removed.
		HeaderBarFragment hf = HeaderBarFragment.newInstance(getString(R.string.detailsTitle), false, true, false, propertyId, null);
		switchBodyAndTwoHeaders(fragment, hf, null, false);
	}

	/**
	 * Replaces the body, header and sub header fragments.
	 * A null sub header removes the existing one.
	 */
	private void switchBodyAndTwoHeaders(Fragment newBody, Fragment newToolbar, Fragment newSubToolbar, boolean addToBackStack) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if(newToolbar != null)
			ft.replace(R.id.fragment_container_header_bar, newToolbar, HEADER_TAG);
		if(newBody != null)
			ft.replace(R.id.fragment_container_body, newBody, "BODY_TAG");
		if(newSubToolbar != null){
			ft.replace(R.id.fragment_container_sub_header_bar, newSubToolbar, SUB_HEADER_TAG);
		}else{
			// If there is no sub header, it should be hidden
			Fragment f = getSupportFragmentManager().findFragmentByTag(SUB_HEADER_TAG);
			// Only a sub header that is currently added gets removed; when there is none, the
			// transaction changes just the header and the body.
			if(f != null && f.isAdded()) ft.remove(f);
		}
		if (addToBackStack) ft.addToBackStack(null);
		ft.commit();
	}
	
	/**
	 * Returns the current sub header fragment, found by its tag.
	 * 
	 * @return currentFragment
	 */
	public Fragment getCurrentSubHeaderFragment(){
		
		Fragment currentSubHeaderFragment = null;
		
		currentSubHeaderFragment = getSupportFragmentManager().findFragmentByTag(SUB_HEADER_TAG);
		
		return currentSubHeaderFragment;
	}

	@Override
	public void onPictureAdded() {
		// Whatever fragment currently sits in the body container decides whether the picture event
		// can be delivered.
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_container_body);
		Log.d(TAG, "Fragment active is "+f);
		if(f instanceof PhotoFragment){
			((PhotoFragment)f).onPictureAdded();
		}else{
			Log.e(TAG, "Unable to add photo - current fragment is not an instance of PhotoFragment");
		}
	}

}
