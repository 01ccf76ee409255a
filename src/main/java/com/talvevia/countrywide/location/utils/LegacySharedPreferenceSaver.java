package com.talvevia.countrywide.location.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvevia.countrywide.location.utils.base.SharedPreferenceSaver;

/**
 * 
 * SharedPreferenceSaver implementation that saves shared preferences synchronously by directly calling commit().
 *
 */
public class LegacySharedPreferenceSaver extends SharedPreferenceSaver {

	public LegacySharedPreferenceSaver(Context context) {
		super(context);
	}

	@Override
	public void savePreferences(SharedPreferences.Editor editor, boolean background) {
		// Writes synchronously on the calling thread, whatever the background flag says.
		editor.commit();
	}
}
