/*
 * Callback a photo screen implements to learn that a picture was added.
 */
package com.talvevia.countrywide.fragment;

public interface PhotoFragment {

	public void onPictureAdded();
}
