/*
 * Holds a single PropertyDetail behind a getter and setter, with the same shape as
 * GetPropertyDetailsResult but a different field name; toString embeds the detail's own string
 * form, or "null" when unset.
 */
package com.talvevia.countrywide.domain.response;

import com.talvevia.countrywide.domain.PropertyDetail;

public class GetPropertyDetailForSiteResult {
	private PropertyDetail GetPropertyDetailForSiteResult;

	public PropertyDetail getGetPropertyDetailForSiteResult() {
		return GetPropertyDetailForSiteResult;
	}
	public void setGetPropertyDetailForSiteResult(PropertyDetail getPropertyDetailResult) {
		GetPropertyDetailForSiteResult = getPropertyDetailResult;
	}
	@Override
	public String toString() {
		return "GetPropertyDetailForSiteResult [GetPropertyDetailForSiteResult="
				+ GetPropertyDetailForSiteResult + "]";
	}
}
