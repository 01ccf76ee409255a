/*
 * Bundles a branch enquiry into one SaveBranchEnquiryDTO built by the eleven-argument constructor:
 * contact details, a comment, a selling flag, two DPA flags, and property, branch and site ids.
 */
package com.talvevia.countrywide.domain.command;

public class SaveBranchEnquiry {

	private SaveBranchEnquiryDTO saveBranchEnquiry;

	public SaveBranchEnquiry() {
		super();
	}

	public SaveBranchEnquiry(String trackerId, String name, String phone, String email, String comment,
			boolean propertyToSell, boolean DPACountryWide, boolean DPAThirdParty, int propertyInstructionId,
			int branchId, int catSiteId) {
		saveBranchEnquiry = new SaveBranchEnquiryDTO(trackerId, name, phone, email, comment, propertyToSell,
				DPACountryWide, DPAThirdParty, propertyInstructionId, branchId,catSiteId);
	}

	/**
	 * This get/set pair is named for saveEnquiry, not for the saveBranchEnquiry field it reads and
	 * writes.
	 */
	public SaveBranchEnquiryDTO getSaveEnquiry() {
		return saveBranchEnquiry;
	}

	public void setSaveEnquiry(SaveBranchEnquiryDTO saveEnquiry) {
		this.saveBranchEnquiry = saveEnquiry;
	}

	@Override
	public String toString() {
		return "SaveBranchEnquiry [saveBranchEnquiry=" + saveBranchEnquiry + "]";
	}

}
