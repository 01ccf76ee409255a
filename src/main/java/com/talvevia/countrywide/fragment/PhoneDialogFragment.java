/*
 * Asks the user to confirm a call to an agent's number before dialing. The number and property id
 * come from the arguments that newInstance writes. Yes records an analytics event, starts an audit
 * loader on the host activity for this number and property, places the call with ACTION_CALL and
 * then dismisses the dialog. No records a decline and dismisses.
 */
package com.talvevia.countrywide.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talvevia.countrywide.domain.command.AuditPhoneActivity;
import com.talvevia.countrywide.loader.callback.AuditPhoneLoaderCallback;
import com.talvevia.countrywide.tracking.GoogleAnalyticsUtil;
import com.talvevia.countrywide.utils.ResourceUtil;

public class PhoneDialogFragment extends DialogFragment{

    private final String TAG = getClass().getSimpleName();
    private static final String KEY_PROPERTY_ID = "pid";
    public static final String KEY_PHONE_NUM = "KEY_PHONE_NUM";
    private String phoneNum;
    private int propertyId;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        phoneNum = getArguments().getString(KEY_PHONE_NUM);
        propertyId = getArguments().getInt(KEY_PROPERTY_ID);

        // The no-title style is set in onCreate, before the dialog is created.
        setStyle(STYLE_NO_TITLE,0);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        View v = inflater.inflate(ResourceUtil.getLayoutResourceId(getActivity(),"phone_dialog_fragment_layout"), null);
        TextView tv = (TextView) v.findViewById(ResourceUtil.getViewResourceId(getActivity(),"phone_dialog_text"));
        // The prompt is a resource string followed by a space and the phone number.
        tv.setText(ResourceUtil.getString(getActivity(),"contactAgentPhoneAlert") + " " + phoneNum);

        Button yes = (Button) v.findViewById(ResourceUtil.getViewResourceId(getActivity(),"button_yes"));
        yes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d(TAG, "Agent call button pressed, dialing " + phoneNum);

                GoogleAnalyticsUtil.trackEvent("contact", "contactAgentCallAccepted", null, -1);

                AuditPhoneActivity activity = new AuditPhoneActivity(phoneNum, propertyId);
                AuditPhoneLoaderCallback callback = new AuditPhoneLoaderCallback(getActivity(), activity);
                // The activity's loaders outlive this dialog, whose dismissal would cancel the
                // audit. A loader already registered under this id is restarted, so each confirmed
                // call is recorded with the new callback. initLoader alone would keep the earlier
                // callback.
                Loader loader = getActivity().getSupportLoaderManager().getLoader(callback.getId());
                if (loader == null) {
                    getActivity().getSupportLoaderManager().initLoader(callback.getId(), null, callback);
                } else {
                    getActivity().getSupportLoaderManager().restartLoader(callback.getId(), null, callback);
                }

                // ACTION_CALL places the call directly without a dialer step, so the app needs the
                // call-phone permission.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
                startActivity(intent);
                // Dismissal comes last, after the loader and the call have both been started.
                PhoneDialogFragment.this.dismiss();
            }
        });

        Button no = (Button) v.findViewById(ResourceUtil.getViewResourceId(getActivity(),"button_no"));
        no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GoogleAnalyticsUtil.trackEvent("contact", "contactAgentCallDeclined", null, -1);
                PhoneDialogFragment.this.dismiss();
            }
        });

        return v;
    }

    /**
     * The property id and number are stored under the same keys that onCreate reads without null
     * checks, so this is the way to build the dialog.
     */
    public static PhoneDialogFragment newInstance(int propertyId, String phnum){
        PhoneDialogFragment phoneDialogFragment = new PhoneDialogFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_PROPERTY_ID, propertyId);
        args.putString(KEY_PHONE_NUM,phnum);
        phoneDialogFragment.setArguments(args);
        return phoneDialogFragment;
    }

}
