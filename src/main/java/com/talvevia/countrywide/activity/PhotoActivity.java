package com.talvevia.countrywide.activity;

/**
 * Implemented by activities that pass new pictures on to their body fragment, as
 * PropertyDetailsActivity does.
 */
public interface PhotoActivity {

	/**
	 * Notifies the host activity that a new picture has been added
	 */
	public void onPictureAdded();

}
