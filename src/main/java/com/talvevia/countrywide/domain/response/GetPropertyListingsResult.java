/*
 * Wraps a PropertySearchResultDTO and exposes its listings, total record count and alternate
 * places, handing toString to the DTO.
 */
package com.talvevia.countrywide.domain.response;

import com.talvevia.countrywide.domain.Property;

/**
 * Top level of object hierarchy to contain the list of results from a property
 * data service search.
 */
public class GetPropertyListingsResult {

	/**
	 * Starts as an empty DTO, so before anything replaces it the getters return null arrays and a
	 * count of 0.
	 */
	private PropertySearchResultDTO GetPropertyListingsResult = new PropertySearchResultDTO();

	public Property[] getProperties() {
		Property[] properties = null;
		if (GetPropertyListingsResult != null) {
			properties = GetPropertyListingsResult.getPropertyListings();
		}
		return properties;
	}

	public int getTotalRecordsAvailable() {
		int totalRecordsAvailable = 0;
		if (GetPropertyListingsResult != null) {
			totalRecordsAvailable = GetPropertyListingsResult.getTotalRecordsAvailable();
		}
		return totalRecordsAvailable;
	}

	/**
	 * Reads the DTO without a null check, relying on the initialiser to keep the field non-null.
	 */
	public String[] getAlternatePlaces() {
		return GetPropertyListingsResult.getAlternatePlaces();
	}

	@Override
	public String toString() {
		return GetPropertyListingsResult.toString();
	}

}
