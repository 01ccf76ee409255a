/*
 * Keeps the context from the protected constructor for subclasses and declares one save operation;
 * how the background flag is honoured is left to the subclass.
 */
package com.talvevia.countrywide.location.utils.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 
 * Abstract base class for saving the edits made in a SharedPreferences.Editor.
 *
 */
public abstract class SharedPreferenceSaver {

	protected Context context;

	protected SharedPreferenceSaver(Context context) {
		this.context = context;
	}

	/**
	 * Saves the edits made in the editor.
	 * 
	 * @param editor The editor holding the edits to save
	 * @param background True if the save may happen in the background
	 */
	public abstract void savePreferences(SharedPreferences.Editor editor, boolean background);

}
