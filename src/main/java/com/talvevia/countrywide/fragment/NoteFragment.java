/*
 * Edits the user note for one property stored in the Database singleton, keyed by the property id
 * that newInstance passes in. onCreateView loads the stored note, replaces it with any draft kept
 * in the saved state, and forces the soft keyboard open; onPause hides the keyboard again. Saving
 * trims the text, marks the property as a favourite when the note is non-empty, stores the note or
 * null, and finishes the activity.
 */
package com.talvevia.countrywide.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.talvevia.countrywide.database.Database;
import com.talvevia.countrywide.tracking.GoogleAnalyticsUtil;
import com.talvevia.countrywide.utils.ResourceUtil;

public class NoteFragment extends Fragment{

    private final String TAG = getClass().getSimpleName();
    private static final String KEY_PROPERTY_ID = "KEY_PROPERTY_ID";
    private static final String KEY_NOTE = "KEY_NOTE";
    private int propertyId;
    private EditText noteEditor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        // The fragment must be created through newInstance so that the arguments hold the property
        // id.
        propertyId = getArguments().getInt(KEY_PROPERTY_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        View v = inflater.inflate(ResourceUtil.getLayoutResourceId(getActivity(),"note_fragment_layout"), null);

        noteEditor = (EditText) v.findViewById(ResourceUtil.getViewResourceId(getActivity(),"noteEditor"));

        // This expects the database to hold a property for this id.
        noteEditor.setText(Database.getInstance().getProperty(propertyId).getUserNote());

        Button saveButton = (Button) v.findViewById(ResourceUtil.getViewResourceId(getActivity(),"saveButton"));
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Text made only of whitespace counts as empty. For example "  " trims to "",
                // stores a null note and leaves the favourite flag unchanged, while "nice view "
                // stores "nice view" and sets favourite to true.
                String note = noteEditor.getText().toString().trim();
                if (note.length() > 0) {
                    Database.getInstance().updatePropertyUserFavorite(propertyId, true);
                } else {
                    note = null;
                }
                Database.getInstance().updatePropertyUserNote(propertyId, note);
                getActivity().finish();
            }
        });

        // A saved draft overrides the database note when the view is rebuilt, so unsaved edits
        // survive. An empty draft is never saved, so in that case the stored note shows again.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(KEY_NOTE)) {
                noteEditor.setText(savedInstanceState.getString(KEY_NOTE));
            }
        }
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        return v;
    }
    
    @Override
    public void onSaveInstanceState(Bundle saveState) {
    	// Only a non-empty draft is written, which is why the restore step checks for the key
    	// first.
    	if(noteEditor!=null && noteEditor.getText().toString().length() > 0) {
    		saveState.putString(KEY_NOTE, noteEditor.getText().toString());
    	}
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard forced open in onCreateView is hidden here so it does not stay up after the
        // screen leaves.
        hideKeyboard(noteEditor);
    }

    public static NoteFragment newInstance(int propertyId){
        Bundle args = new Bundle();
        NoteFragment newFrag = new NoteFragment();
        args.putInt(KEY_PROPERTY_ID, propertyId);
        newFrag.setArguments(args);
        return newFrag;
    }

    @Override
    public void onResume() {
       super.onResume();
       GoogleAnalyticsUtil.trackPageView("Notes_View");
       InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
       mgr.showSoftInput(noteEditor, 0);
   }
    
	/**
	 * getWindowToken supplies the window the keyboard belongs to. If the fragment is detached or
	 * the editor is missing, a warning is logged and nothing is hidden.
	 */
	private void hideKeyboard(EditText myEditText) {
		if (getActivity() != null && myEditText != null) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(myEditText.getWindowToken(), 0);
		} else {
			Log.w(TAG,
					"Unable to hide soft keyboard, null found in getActivity or Window Token");
		}

	}
}
