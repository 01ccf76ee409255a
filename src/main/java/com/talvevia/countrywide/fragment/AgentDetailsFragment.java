/*
 * Shows the details of one branch, whose integer id arrives in the arguments bundle built by
 * newInstance. onCreate looks the branch up in the database and prepares an image manager and a
 * 300 by 300 scaler. onCreateView then fills the logo, name, address and phone, and wires a call
 * button that opens a phone dialog and an email button that hands off to the application's
 * navigator. When no branch is found, a toast is shown and the host activity is finished, and
 * onCreateView returns the bare layout. onResume records a page view.
 */
package com.talvevia.countrywide.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltenia.download.image.ImageManager;
import com.veltenia.download.image.ImageManagerException;
import com.talvevia.countrywide.Constants;
import com.talvevia.countrywide.application.FrameworkApplication;
import com.talvevia.countrywide.database.Database;
import com.talvevia.countrywide.domain.Branch;
import com.talvevia.countrywide.tracking.GoogleAnalyticsUtil;
import com.talvevia.countrywide.utils.BitmapDisplayer;
import com.talvevia.countrywide.utils.BitmapScaler;
import com.talvevia.countrywide.utils.ResourceUtil;

public class AgentDetailsFragment extends Fragment {
	private final String TAG = getClass().getSimpleName();

	public static final String KEY_AGENT_ID = "aid";

	private Branch branch = null;
	private ImageManager imageManager = null;
	private BitmapScaler imageScaler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		// Expects the arguments set by newInstance, which stores the id with putInt, so it comes
		// back as an Integer; with no arguments at all, getArguments returns null and this line
		// throws.
		Integer agentId = (Integer) getArguments().get(KEY_AGENT_ID);
		branch = Database.getInstance().getBranchByBranchId(agentId);
		Log.d(TAG, "Created new branch details fragment for Agent ID "
				+ agentId);
		// Finishing the activity does not end this method, so the image manager and scaler are
		// still built below; onCreateView sees the null branch and skips filling the views.
		if (branch == null && getActivity() != null) {
			Toast.makeText(getActivity(), ResourceUtil.getStringResourceId(getActivity(), "branchDetailsUnavailable"), Toast.LENGTH_SHORT).show();
			Log.e(TAG,
					"Unable to get agent information from database - exiting Activity");
			getActivity().finish();
		}
		try {
			// If construction throws, only the message is logged and imageManager stays null,
			// which onCreateView checks before loading the logo.
			imageManager = new ImageManager(getActivity(), "talvevia", true);
		} catch (ImageManagerException imE) {
			Log.e(TAG, imE.getMessage());
		}
		// This scaler is passed with the logo request, bounding the downloaded bitmap to 300 by
		// 300.
		imageScaler = new BitmapScaler(300, 300);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		// Inflated with no parent, so it is not attached here; the caller places the returned
		// view.
		View v = inflater.inflate(ResourceUtil.getLayoutResourceId(getActivity(), "agent_detail_fragment_layout"), null);
		if (branch != null) {
			ImageView iv = (ImageView) v.findViewById(ResourceUtil.getViewResourceId(getActivity(), "agent_detail_image"));
			// With no image manager (construction failed) the logo is left out.
			if (imageManager != null) {
				imageManager.setImageFromURL(branch.getBrandLogoUrl(), new BitmapDisplayer(iv, 
						null, null, 
						null, null), imageScaler);
			}

			TextView nameText = (TextView) v.findViewById(ResourceUtil.getViewResourceId(getActivity(), "agent_detail_name"));
			nameText.setText(branch.getBrandName());
			TextView addressText = (TextView) v
					.findViewById(ResourceUtil.getViewResourceId(getActivity(), "agent_detail_address"));
			addressText.setText(branch.getAddress());
			TextView phoneText = (TextView) v.findViewById(ResourceUtil.getViewResourceId(getActivity(), "agent_detail_phone"));
			phoneText.setText(branch.getPhone());

			Button callAgentButton = (Button) v.findViewById(ResourceUtil.getViewResourceId(getActivity(), "agent_detail_call_button"));
			callAgentButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The phone number is read from the branch field at click time, not when the
					// listener was created.
					String ph = branch.getPhone();
					GoogleAnalyticsUtil.trackEvent("contact", "contactAgentCall", null, -1);
					PhoneDialogFragment phoneDialog = PhoneDialogFragment.newInstance(
							-1, ph);
					FragmentManager fm = getFragmentManager();
					// Added with container id 0, so the dialog fragment is not placed into any
					// view of this layout.
					fm.beginTransaction()
							.add(0, phoneDialog)
							.commit();
				}
			});

			Button email = (Button) v
					.findViewById(ResourceUtil.getViewResourceId(getActivity(), "agent_detail_email_button"));
			email.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.d(TAG, "Agent email button pressed for Agent ID "
							+ branch.getBranchId());
					((FrameworkApplication) getActivity()
							.getApplicationContext()).getNavigator().onEmail(
							getActivity(),
							Constants.AGENT_TYPE, branch.getBranchId());
				}
			});
		}

		return v;
	}

	/**
	 * The id is unboxed by putInt, so passing null throws a NullPointerException here.
	 */
	public static AgentDetailsFragment newInstance(Integer id) {
		AgentDetailsFragment agentDetailsFragment = new AgentDetailsFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_AGENT_ID, id);
		agentDetailsFragment.setArguments(args);
		return agentDetailsFragment;
	}
	@Override
	public void onResume() {
		super.onResume();
		GoogleAnalyticsUtil.trackPageView("BranchesDetails_View");
	}
}
