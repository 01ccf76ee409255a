/*
 * Holds a single PropertyDetail behind a getter and setter; it matches
 * GetPropertyDetailForSiteResult except for the field name, which also labels the toString output.
 */
package com.talvevia.countrywide.domain.response;

import com.talvevia.countrywide.domain.PropertyDetail;

public class GetPropertyDetailsResult {
	private PropertyDetail GetPropertyDetailResult;

	public PropertyDetail getGetPropertyDetailResult() {
		return GetPropertyDetailResult;
	}
	public void setGetPropertyDetailResult(PropertyDetail getPropertyDetailResult) {
		GetPropertyDetailResult = getPropertyDetailResult;
	}
	@Override
	public String toString() {
		return "GetPropertyDetailsResult [GetPropertyDetailResult="
				+ GetPropertyDetailResult + "]";
	}
}
