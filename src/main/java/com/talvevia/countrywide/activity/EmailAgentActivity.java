/*
 * Hosts the email-the-agent screen. The intent's id and type are checked first. On first creation,
 * a titled header bar and an EmailAgentFragment built from that id and type are placed in the
 * header and body containers.
 */
package com.talvevia.countrywide.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.talvevia.countrywide.fragment.EmailAgentFragment;
import com.talvevia.countrywide.fragment.HeaderBarFragment;
import com.talvevia.countrywide.handset.R;
import com.talvevia.countrywide.intent.EmailAgentIntent;
import com.talvevia.countrywide.intent.VerifiableIntent;

public class EmailAgentActivity extends FragmentActivity {

	private final String TAG = getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		setContentView(R.layout.fragment_container_activity_layout);

		// Make sure the intent used to show this activity is the right one
		verifyIntent();

		Log.d(TAG, "savedInstanceState = " + savedInstanceState);
		// Only on first creation; after a restore, the restored fragments are kept rather than
		// rebuilt.
		if (savedInstanceState == null) {
			HeaderBarFragment emailHeader = HeaderBarFragment.newInstance(getString(R.string.contactTitle), false, false, false, null, null);
			EmailAgentFragment newFrag = EmailAgentFragment.newInstance(EmailAgentIntent.getId(this.getIntent()),
					EmailAgentIntent.getType(this.getIntent()));

			switchBodyAndHeader(newFrag, emailHeader, false);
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
		// A reference EmailAgentIntent is rebuilt from the received intent's own type and id, and
		// VerifiableIntent compares the two; finish() does not leave onCreate, so the code after
		// this call still runs.
		if (!VerifiableIntent.verify(intent, new EmailAgentIntent(this, EmailAgentIntent.getType(getIntent()), EmailAgentIntent.getId(getIntent())))) {
			Log.e(TAG, "Finish since intent couldn't be verified. Going back to previous activity");
			finish();
		}
		Log.d(TAG, "Intent verified ok.");
	}
	/**
	 * Only containers whose new fragment is non-null are replaced, so passing null keeps that
	 * container's current fragment; when requested, the whole swap is saved as one back-stack
	 * entry.
	 */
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
