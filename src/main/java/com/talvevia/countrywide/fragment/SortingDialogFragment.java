/*
 * Shows a title-less dialog that lists sort options from a string array resource. It checks the
 * row for the target fragment's current sort, and on a click stores the chosen Sorting on that
 * FilterFragment, then dismisses. The target fragment must be a FilterFragment set before the view
 * is created.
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

/**
 * A dialog fragment which is used to select a sorting order for the search results.
 */
public class SortingDialogFragment extends DialogFragment {

	private final String TAG = getClass().getSimpleName();

	/**
	 * Filled in onCreate, so onCreateView relies on onCreate having run first.
	 */
	private String[] sortOptions = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");

		setStyle(DialogFragment.STYLE_NO_TITLE, 0);

		sortOptions = ResourceUtil.getStringArray(getActivity(), "sort_options");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");

		View v = inflater.inflate(ResourceUtil.getLayoutResourceId(getActivity(), "sorting_dialog_fragment_layout"), null);

		// List adapter for the sort options
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), ResourceUtil.getLayoutResourceId(getActivity(), "listitem_radiobutton"), sortOptions);

		// Set up the sort list
		ListView sortList = (ListView) v.findViewById(ResourceUtil.getViewResourceId(getActivity(), "sortList"));
		// After the adapter is set, the checked row is the one whose index equals the current
		// sort's ordinal, so row order, enum order and the click mapping below must stay in step.
		sortList.setAdapter(adapter);

		// Highlight the recently selected sort option
		sortList.setItemChecked(((FilterFragment) getTargetFragment()).getSelectedSort().ordinal(), true);

		// Handle list item clicks
		sortList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapter, View row, int position,
					long id) {

				// Rows map to Sorting by position; for example, tapping the third row (position 2)
				// selects NEWEST_FIRST. A position above 4 changes nothing but still dismisses.
				if (position == 0) {
					((FilterFragment)getTargetFragment()).setSelectedSort(FilterFragment.Sorting.PRICE_HIGH_TO_LOW);
				}
				else if (position == 1) {
					((FilterFragment)getTargetFragment()).setSelectedSort(FilterFragment.Sorting.PRICE_LOW_TO_HIGH);
				}
				else if (position == 2) {
					((FilterFragment)getTargetFragment()).setSelectedSort(FilterFragment.Sorting.NEWEST_FIRST);
				}
				else if (position == 3) {
					((FilterFragment)getTargetFragment()).setSelectedSort(FilterFragment.Sorting.OLDEST_FIRST);
				}
				else if (position == 4) {
					((FilterFragment)getTargetFragment()).setSelectedSort(FilterFragment.Sorting.DISTANCE_ASCENDING);
				}
				// Close the fragment
				dismiss();
			}

		});

		return v;
	}
}
