package com.talvevia.countrywide.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.talvevia.countrywide.fragment.HeaderBarFragment;
import com.talvevia.countrywide.fragment.PhotoFragment;
import com.talvevia.countrywide.handset.R;
import com.talvevia.countrywide.intent.GalleryIntent;
import com.talvevia.countrywide.intent.VerifiableIntent;

/**
 * Shows a property's photos. The header and photo fragments are declared in the layout, not added
 * here.
 */
public class GalleryActivity extends FragmentActivity implements
		PhotoActivity{
	
	private final String TAG = getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_activity_layout);
		
		// Runs on every creation, including after a restore, since no fragments are built here.
		verifyIntent();

		// The header is found by id in the layout and may be null, so it is set up only when
		// present.
		HeaderBarFragment headerBarFragment = (HeaderBarFragment) getSupportFragmentManager()
				.findFragmentById(R.id.gallery_activity_header_bar);

		if (headerBarFragment != null) {
			headerBarFragment.setTitleString(getResources().getString(
					R.string.galleryTitle));
			headerBarFragment.hideInfoButton();
			headerBarFragment.showBackButton();
			headerBarFragment.hideHomeLogo();
		}
	}
	
	/**
	 * The layout's fragment tags go to the support library, which builds them only in this older
	 * onCreateView; the newer one would hand them to the platform's fragment manager.
	 */
	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		return onCreateView(name, context, attrs);
	}

	/**
	 * Verify the intent has all the required fields
	 * 
	 * If there is an issue then the activity is finished.
	 */
	private void verifyIntent() {
		Intent intent = getIntent();
		Log.d(TAG, "Extras: " + intent.getExtras());
		// The intent is checked against a GalleryIntent rebuilt from its own property id and image
		// URL.
		if(!VerifiableIntent.verify(intent, new GalleryIntent(this, GalleryIntent
				.getPropertyId(intent), GalleryIntent
				.getPropertyImageUrl(intent)))){
			Log.e(TAG, "Finish since intent couldn't be verified. Going back to previous activity");
			finish();
		}
		Log.d(TAG, "Intent verified ok.");
	}

	@Override
	public void onPictureAdded() {
		// Any fragment in the gallery container other than a PhotoFragment only causes an error
		// log.
		Fragment f = getSupportFragmentManager().findFragmentById(
				R.id.gallery_activity_fragment);
		Log.d(TAG, "Fragment active is " + f);
		if (f instanceof PhotoFragment) {
			((PhotoFragment) f).onPictureAdded();
		} else
			Log.e(TAG,
					"Unable to add photo - current fragment is not an instance of PhotoFragment");
	}
}
