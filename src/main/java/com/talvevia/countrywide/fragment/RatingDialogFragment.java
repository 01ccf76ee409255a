/*
 * Lets the user rate one property. newInstance stores the property ID in the arguments, and
 * onCreate reads it back. The starting stars come from the PropertyDetailsFragment tagged
 * "BODY_TAG". On a change, the whole-number rating is saved for that property, sent to analytics
 * and, while the dialog is still attached, pushed to the details fragment before the dialog
 * closes.
 */
package com.talvevia.countrywide.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talvevia.countrywide.database.Database;
import com.talvevia.countrywide.tracking.GoogleAnalyticsUtil;
import com.talvevia.countrywide.utils.ResourceUtil;

public class RatingDialogFragment extends DialogFragment
{
	private final String TAG = getClass().getSimpleName();
	
	private int propertyId;
	private static final String KEY_PROPERTY_ID = "pid"; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		
		// Relies on newInstance having set the arguments; a dialog built with the plain
		// constructor has none, and this call fails.
		propertyId = getArguments().getInt(KEY_PROPERTY_ID);
		setStyle(DialogFragment.STYLE_NO_TITLE,
						ResourceUtil.getStyleResourceId(getActivity(), "Theme_CustomDialog"));
		
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		Log.i(TAG, "onCreateView");
		
		View v = inflater.inflate(ResourceUtil.getLayoutResourceId(getActivity(),
				"rating_dialog_fragment_layout"), null);
		
		TextView tv = (TextView)v.findViewById(
				ResourceUtil.getViewResourceId(getActivity(), "rating_dialog_text"));
		tv.setText(ResourceUtil.getString(getActivity(), "propertyRate"));
		
		RatingBar ratingbar = (RatingBar) v.findViewById(
				ResourceUtil.getViewResourceId(getActivity(), "rating_dialog_ratingbar"));
		
		// No null check here, unlike the listener below, so the details fragment must be present
		// under "BODY_TAG" when the dialog view is built.
		float rating = ((PropertyDetailsFragment) 
				getActivity().getSupportFragmentManager().findFragmentByTag("BODY_TAG")).getRating();
		ratingbar.setRating(rating);
		
        ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) 
			{	
				// The cast truncates the value, so a 3.5-star rating is stored and tracked as 3.
				Database.getInstance().updatePropertyUserRating(RatingDialogFragment.this.propertyId,(int) rating);
				GoogleAnalyticsUtil.trackEvent(
						"property",
						"propertyRating",
						null, 
						(int) rating);
				
				// The database write and analytics event above still happen if the dialog is no
				// longer attached; only the display update and dismiss are skipped.
				if(RatingDialogFragment.this.isAdded()){ 
					if(getActivity() != null &&
							getActivity().getSupportFragmentManager().findFragmentByTag("BODY_TAG") != null){
					((PropertyDetailsFragment) 
						getActivity().getSupportFragmentManager().findFragmentByTag("BODY_TAG")).updateRatingBarDisplay((int) rating, true);
					}
					RatingDialogFragment.this.dismiss();
				}
				
			}
		});
		
		return v;
	}
	
	/**
	 * Building through a Bundle keeps the ID available when the framework recreates the dialog,
	 * which a constructor field would not.
	 */
	public static RatingDialogFragment newInstance(int propertyId)
	{
		RatingDialogFragment ratingDialogFragment = new RatingDialogFragment();			
		
		Bundle args = new Bundle();
		args.putInt(KEY_PROPERTY_ID, propertyId);
		ratingDialogFragment.setArguments(args);
		
		return ratingDialogFragment;
	}
}
