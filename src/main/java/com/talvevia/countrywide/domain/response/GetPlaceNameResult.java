/*
 * Holds one place name string behind getPlaceName and setPlaceName; toString returns it unchanged,
 * null when unset.
 */
package com.talvevia.countrywide.domain.response;

public class GetPlaceNameResult {
	private String GetPlaceNameResult;

	public String getPlaceName() {
		return this.GetPlaceNameResult;
	}
	public void setPlaceName(String placeName) {
		this.GetPlaceNameResult = placeName;
	}
	@Override
	public String toString() {
		return GetPlaceNameResult;
	}
}
