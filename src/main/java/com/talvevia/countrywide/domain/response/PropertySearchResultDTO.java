/*
 * Package-private holder for one property search reply: the matching Property listings, a total
 * record count, an error message, alternate place strings and a search property type text.
 * GetPropertyListingsResult creates one as its default and reads the listings, count and alternate
 * places. The error message and type text can only be reached through this class's own accessors.
 */
package com.talvevia.countrywide.domain.response;

import com.talvevia.countrywide.domain.Property;

import java.util.Arrays;

class PropertySearchResultDTO {
	private String[] AlternatePlaces;
	private String ErrorMessage;
	/**
	 * Public, unlike the other fields, so it can be read or replaced directly as well as through
	 * setPropertyListings and getPropertyListings.
	 */
	public Property[] PropertyListings;
	private String SearchPropertyTypeText;
	private int TotalRecordsAvailable;

	public PropertySearchResultDTO() {
	}

	public int getTotalRecordsAvailable() {
		return TotalRecordsAvailable;
	}

	public void setTotalRecordsAvailable(int totalRecordsAvailable) {
		TotalRecordsAvailable = totalRecordsAvailable;
	}

	public String getErrorMessage() {
		return ErrorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		ErrorMessage = errorMessage;
	}

	public String getSearchPropertyTypeText() {
		return SearchPropertyTypeText;
	}

	public void setSearchPropertyTypeText(String searchPropertyTypeText) {
		SearchPropertyTypeText = searchPropertyTypeText;
	}

	public String[] getAlternatePlaces() {
		return AlternatePlaces;
	}

	public void setAlternatePlaces(String[] alternatePlaces) {
		AlternatePlaces = alternatePlaces;
	}
	public void setPropertyListings(Property[] propertyListings) {
		PropertyListings = propertyListings;
	}
	public Property[] getPropertyListings() {
		return PropertyListings;
	}

	@Override
	public String toString() {
	    return "PropertySearchResultDTO [AlternatePlaces="
		    + Arrays.toString(AlternatePlaces) + ", ErrorMessage="
		    + ErrorMessage + ", PropertyListings="
		    + Arrays.toString(PropertyListings)
		    + ", SearchPropertyTypeText=" + SearchPropertyTypeText
		    + ", TotalRecordsAvailable=" + TotalRecordsAvailable + "]";
	}

}
