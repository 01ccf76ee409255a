/*
 * Holds one boolean outcome, false until set, read through isSaveEnquiryResult and printed by
 * toString with its field label.
 */
package com.talvevia.countrywide.domain.response;

public class SaveEnquiryResult {
	private boolean SaveEnquiryResult;

	public boolean isSaveEnquiryResult() {
		return SaveEnquiryResult;
	}

	public void setSaveEnquiryResult(boolean saveEnquiryResult) {
		SaveEnquiryResult = saveEnquiryResult;
	}

	@Override
	public String toString() {
		return "SaveEnquiryResult [SaveEnquiryResult=" + SaveEnquiryResult
				+ "]";
	}
	
	
}
