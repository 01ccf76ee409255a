/*
 * Shows an info screen with an analytics opt-in checkbox, an optional terms button that opens a
 * URL from resources, a feedback button that starts a send intent built from string resources, and
 * the app's version name. The checkbox saves the choice through FrameworkActivity and starts or
 * stops the Google Analytics tracker in the same step. The terms and feedback buttons disable
 * themselves when tapped and onResume enables them again, so one tap opens one outside activity
 * until the user comes back. Each of those taps also records an analytics event.
 */
package com.talvevia.countrywide.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.talvevia.countrywide.activity.FrameworkActivity;
import com.talvevia.countrywide.application.FrameworkApplication;
import com.talvevia.countrywide.tracking.GoogleAnalyticsUtil;
import com.talvevia.countrywide.utils.ResourceUtil;

public class InfoScreenFragment extends Fragment{

    private final String TAG = getClass().getSimpleName();
    private Button feedback;
    private Button terms;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // The terms URL is read while the fragment is attached and captured as final for the click
        // listener below.
        final String TERMS_CONDITIONS_URL = ResourceUtil.getString(getActivity(),"infoTermsUrl");

        View view = inflater.inflate(ResourceUtil.getLayoutResourceId(getActivity(),"info_screen_fragment_layout"), null);

        CheckBox checkBox = (CheckBox) view.findViewById(ResourceUtil.getViewResourceId(getActivity(),"analytics_checkbox"));
        // The checkbox starts from the application's current tracking setting, which requires the
        // application to be a FrameworkApplication.
        checkBox.setChecked(((FrameworkApplication) getActivity().getApplication()).isTrackingAllowed());
        checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View checkboxView) {
                CheckBox checkbox = (CheckBox) checkboxView;
                if (checkbox.isChecked()) {
                    // Saving the preference and starting the tracker happen together, with the
                    // account name and dispatch interval read from resources.
                    FrameworkActivity.saveAllowTracking(true);
                    GoogleAnalyticsUtil.startTracker(getActivity(),
                            ResourceUtil.getString(getActivity(),"googleAnalyticsAccountName"),
                            ResourceUtil.getInteger(getActivity(),"googleAnalyticsDispatchInterval"));
                } else {
                    FrameworkActivity.saveAllowTracking(false);
                    GoogleAnalyticsUtil.stopTracker();
                }
            }
        });

        // Not every layout has a terms button. A failed lookup is logged and terms stays null,
        // which the checks below and in onResume rely on.
        try{
            terms = (Button) view.findViewById(ResourceUtil.getViewResourceId(getActivity(),"T_Cs"));
        } catch (RuntimeException e){
            Log.w(TAG,"Unable to find Terms and Conditions button - this is not used in all branded apps");
            e.printStackTrace();
        }

        if (terms != null) {
            terms.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    terms.setEnabled(false);
                    Intent termsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(TERMS_CONDITIONS_URL));
                    // NEW_TASK makes the viewer start in its own task.
                    termsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Log.d(TAG, "Starting intent " + termsIntent);
                    GoogleAnalyticsUtil.trackEvent("info", "infoTerms", null, 0);
                    // If no app can handle the view intent, a toast is shown and the button stays
                    // disabled until onResume.
                    try {
                        startActivity(termsIntent);
                    } catch (ActivityNotFoundException e) {
                        Log.w(TAG, e.getStackTrace().toString());
                        Toast.makeText(getActivity(), "No app exists to handle this request on your phone", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        feedback = (Button) view.findViewById(ResourceUtil.getViewResourceId(getActivity(),"send_feedback"));
        feedback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // disable the button after the first click so that we
                // do not initiate multiple emails
                Log.d(TAG, "Button disabled");
                feedback.setEnabled(false);

                Intent feedbackIntent = new Intent(Intent.ACTION_SEND);
                feedbackIntent.setType("text/plain");
                feedbackIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ResourceUtil.getString(getActivity(),"infoFeedbackEmailAddress")});
                feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, ResourceUtil.getString(getActivity(),"infoFeedbackEmailTitle"));
                Log.d(TAG, "Starting intent " + feedbackIntent);
                // The analytics event is sent before the send intent is started, so it is recorded
                // even when no mail app is found.
                GoogleAnalyticsUtil.trackEvent("info", "infoFeedback", null, 0);
                
                try {
                    startActivity(feedbackIntent);
                } catch (ActivityNotFoundException e) {
                    // thrown if there is no mail client available on the device
                    Toast.makeText(getActivity(), "No app exists to handle this request on your phone", Toast.LENGTH_SHORT).show();
                    Log.w(TAG, e.toString());
                }
            }
        });

        // The version name comes from the package manager for this app's own package; the fallback
        // text appears only if that lookup fails.
        TextView appVersion = (TextView)view.findViewById(ResourceUtil.getViewResourceId(getActivity(),"appVersion"));

        try {
			appVersion.setText(getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			appVersion.setText("Unkonw version");
		}
        
        return view;
    }

    @Override
    public void onResume() {
       // Each return to the screen logs a page view and enables the buttons their clicks disabled.
       // feedback is expected to be set, since onCreateView runs before onResume.
       super.onResume();
       GoogleAnalyticsUtil.trackPageView("Info_View");
       feedback.setEnabled(true);
       if (terms != null) {
           terms.setEnabled(true);
       }
       
   }
}
