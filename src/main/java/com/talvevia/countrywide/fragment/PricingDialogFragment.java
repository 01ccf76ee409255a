/*
 * Shows the pricing choices as a single-choice list. The list reads and writes the pricing
 * selection through its target fragment, which must be a FilterFragment. The checked row comes
 * from that fragment's current pricing. A tap sends the matching value back and closes the dialog.
 */
package com.talvevia.countrywide.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talvevia.countrywide.utils.ResourceUtil;

public class PricingDialogFragment extends DialogFragment{

	private final String TAG = getClass().getSimpleName();
	
	private String[] pricingOptions = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.i(TAG, "onCreate");
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		
		// Labels come from a string-array resource, loaded before onCreateView builds the adapter.
		pricingOptions = ResourceUtil.getStringArray(getActivity(), "pricing_options");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		View v = inflater.inflate(ResourceUtil.getLayoutResourceId(getActivity(), "pricing_dialog_fragment_layout"), null);
		
		// Each label is shown with the radio-button row layout.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), ResourceUtil.getLayoutResourceId(getActivity(), "listitem_radiobutton"), pricingOptions);
		ListView pricingList = (ListView)v.findViewById(ResourceUtil.getViewResourceId(getActivity(), "pricingList"));
		// The checked row is the Pricing ordinal, so the array order must match the enum order:
		// PCM first, then PW.
		pricingList.setAdapter(adapter);
		
		//Set selected pricing based on the value returned from the filter fragment target
		pricingList.setItemChecked(((FilterFragment)getTargetFragment()).getSelectedPricing().ordinal(), true);
		// Position 0 maps to PCM and 1 to PW. Any further row sets nothing and only dismisses.
		pricingList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapter, View row, int position, long id)
			{
				//Telling target fragment the selected pricing
				if(position == 0){
					((FilterFragment)getTargetFragment()).setSelectedPricing(FilterFragment.Pricing.PCM, false);
				}else if(position == 1){
					((FilterFragment)getTargetFragment()).setSelectedPricing(FilterFragment.Pricing.PW, false);
				}
				dismiss();
				
			}
		});
		 
		
		return v;
	}
	
}
