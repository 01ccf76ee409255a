/*
 * Shows the property types from the "propertyTypes" string array as a single-choice list for a
 * FilterFragment. That fragment must be set as the target before the dialog is shown. When the
 * view is built, the row matching the filter's current PropertyType is checked. A tap writes the
 * chosen type back to the target and closes the dialog.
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

public class PropertyTypeDialogFragment extends DialogFragment 
{
	private final String TAG = getClass().getSimpleName();
	
	String[] propertyTypes = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// The array is loaded in onCreate so it is ready when onCreateView builds the adapter.
		propertyTypes = ResourceUtil.getStringArray(getActivity(), "propertyTypes");
		
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		
		Log.i(TAG, "onCreate");
	}
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		Log.i(TAG, "onCreateView");
		
		View v = inflater.inflate(ResourceUtil.getLayoutResourceId(getActivity(),
				"property_type_dialog_fragment_layout"), null);
			
		// Fails with a ClassCastException if the target is not a FilterFragment, and with a
		// NullPointerException if no target was set.
		FilterFragment.PropertyType propType = 
						((FilterFragment) getTargetFragment()).getSelectedPropertyType();
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
									getActivity(),
									ResourceUtil.getLayoutResourceId(getActivity(), "listitem_radiobutton"),
									propertyTypes);
		
		ListView propTypeList = (ListView) v.findViewById(
				ResourceUtil.getViewResourceId(getActivity(), "propertyTypeList"));
		
		propTypeList.setAdapter(adapter);
	    // Uses the enum ordinal as the row index, so the enum order and the string array order
	    // must match. For example, Flat has ordinal 2 and checks the third row.
	    propTypeList.setItemChecked(propType.ordinal(), true);
		
		propTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> adapter, View row, int position,
					long id) 
			{
				// Positions 0 to 5 map in turn to Any, House, Flat, Bungalow, Commercial and
				// Other. A position above 5 leaves the selection unchanged, but the dialog still
				// closes.
				if (position == 0) 
				{
					((FilterFragment) getTargetFragment()).setSelectedPropertyType(FilterFragment.PropertyType.Any);					
				}
				else if(position == 1)
				{
					((FilterFragment) getTargetFragment()).setSelectedPropertyType(FilterFragment.PropertyType.House);	
				}
				else if(position == 2)
				{
					((FilterFragment) getTargetFragment()).setSelectedPropertyType(FilterFragment.PropertyType.Flat);	
				}
				else if(position == 3)
				{
					((FilterFragment) getTargetFragment()).setSelectedPropertyType(FilterFragment.PropertyType.Bungalow);	
				}
				else if(position == 4)
				{
					((FilterFragment) getTargetFragment()).setSelectedPropertyType(FilterFragment.PropertyType.Commercial);	
				}
				else if(position == 5)
				{
					((FilterFragment) getTargetFragment()).setSelectedPropertyType(FilterFragment.PropertyType.Other);	
				}
				
				PropertyTypeDialogFragment.this.dismiss();
				
			}
		});
		
		return v;
	}

}
