/*
 * Asks the user, in a dialog with no title, whether to mark a property as a favourite. newInstance
 * stores the property ID and onCreate reads it back, so the dialog must be created through
 * newInstance. Yes saves the favourite flag in the Database singleton, records an analytics event
 * with value 1 and updates the property details screen. No records the same event with value 0.
 * Both buttons dismiss the dialog.
 */
package com.talvevia.countrywide.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.talvevia.countrywide.database.Database;
import com.talvevia.countrywide.tracking.GoogleAnalyticsUtil;
import com.talvevia.countrywide.utils.ResourceUtil;

public class FavoriteDialogFragment extends DialogFragment {

    /**
     * An instance field set from getClass, so a subclass logs under its own name.
     */
    private final String TAG = getClass().getSimpleName();
    private static final String KEY_PROPERTY_ID = "pid";
    private int propertyId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        // getArguments() is used without a null check, so arguments from newInstance are required.
        propertyId = getArguments().getInt(KEY_PROPERTY_ID);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        View v = inflater.inflate(ResourceUtil.getLayoutResourceId(getActivity(), "favorite_dialog_fragment"), null);

        Button yes = (Button) v.findViewById(ResourceUtil.getViewResourceId(getActivity(), "button_yes"));
        yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Database.getInstance().updatePropertyUserFavorite(propertyId, true);
            	GoogleAnalyticsUtil.trackEvent("property", "propertyFavourite", null, 1);
                ((PropertyDetailsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("BODY_TAG")).setUserFavorite(true);
                dismiss();
            }
        });

        Button no = (Button) v.findViewById(ResourceUtil.getViewResourceId(getActivity(), "button_no"));
        no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	GoogleAnalyticsUtil.trackEvent("property", "propertyFavourite", null, 0);
                dismiss();
            }
        });
        return v;
    }

    public static FavoriteDialogFragment newInstance(int propertyId) {
        FavoriteDialogFragment f = new FavoriteDialogFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_PROPERTY_ID, propertyId);
        f.setArguments(args);
        return f;
    }
}
