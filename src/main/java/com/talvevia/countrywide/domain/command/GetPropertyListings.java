/*
 * Wraps a PropertySearch, either a fresh default one or one passed in, and exposes only its
 * property instruction type.
 */
package com.talvevia.countrywide.domain.command;

import com.talvevia.countrywide.domain.PropertySearch;

public class GetPropertyListings {

	private PropertySearch getPropertyListings;

	public GetPropertyListings() {
		getPropertyListings = new PropertySearch();
	}
	public GetPropertyListings(PropertySearch propertySearch) {
		getPropertyListings = propertySearch;
	}

	/**
	 * Delegates to the held search, so a null passed to the constructor makes this throw
	 * NullPointerException.
	 */
	public int getPropertyInstructionType() {
		return getPropertyListings.getPropertyInstructionType();
	}

	@Override
	public String toString() {
		return "PropertySearch [getPropertyListings=" + getPropertyListings
				+ "]";
	}

}
