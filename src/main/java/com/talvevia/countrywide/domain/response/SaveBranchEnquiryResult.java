/*
 * Holds one boolean outcome, false until set; its accessor names match those of SaveEnquiryResult,
 * while toString uses this class's field label.
 */
package com.talvevia.countrywide.domain.response;

public class SaveBranchEnquiryResult {
	private boolean SaveBranchEnquiryResult;

	public boolean isSaveEnquiryResult() {
		return SaveBranchEnquiryResult;
	}

	public void setSaveEnquiryResult(boolean saveEnquiryResult) {
		SaveBranchEnquiryResult = saveEnquiryResult;
	}

	@Override
	public String toString() {
		return "SaveBranchEnquiryResult [SaveBranchEnquiryResult="
				+ SaveBranchEnquiryResult + "]";
	}

}
