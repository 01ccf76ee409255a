/*
 * Package-private record of one branch enquiry: five strings, three flags and three int ids. It is
 * filled in by the full constructor, or by the setters after the no-arg constructor. Values are
 * stored as passed, with no check for null, empty or repeated entries. Alongside the fields of
 * SaveEnquiryDTO it also carries a BranchId.
 */
package com.talvevia.countrywide.domain.command;

class SaveBranchEnquiryDTO {

	private String TrackerId;
	private String Name;
	private String Phone;
	private String Email;
	private String Comment;
	private boolean PropertyToSell;
	private boolean DPACountrywide;
	private boolean DPAThirdParty;
	private int PropertyInstructionId;
	private int BranchId;
	private int CatSiteId;

	/**
	 * Leaves the strings null, the flags false and the ids 0.
	 */
	public SaveBranchEnquiryDTO() {
		super();
	}

	/**
	 * Parameters run in the same order in which SaveBranchEnquiry passes them.
	 */
	public SaveBranchEnquiryDTO(String trackerId, String name, String phone, String email, String comment,
			boolean propertyToSell, boolean DPACountrywide, boolean DPAThirdParty, int propertyInstructionId,
			int branchId,int catSiteId) {
		super();
		TrackerId = trackerId;
		Name = name;
		Phone = phone;
		Email = email;
		Comment = comment;
		PropertyToSell = propertyToSell;
		// The two DPA parameters share their fields' names, so this. is required here. Without it
		// each parameter would be assigned to itself and the field would stay false.
		this.DPACountrywide = DPACountrywide;
		this.DPAThirdParty = DPAThirdParty;
		PropertyInstructionId = propertyInstructionId;
		BranchId = branchId;
		CatSiteId = catSiteId;
	}

	/**
	 * CatSiteId is set only by the full constructor or by this class's setter, so after the no-arg
	 * constructor it stays 0 until setCatSiteId runs.
	 */
	public int getCatSiteId() {
		return CatSiteId;
	}

	public void setCatSiteId(int catSiteId) {
		CatSiteId = catSiteId;
	}

	public String getTrackerId() {
		return TrackerId;
	}

	public void setTrackerId(String trackerId) {
		TrackerId = trackerId;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getPhone() {
		return Phone;
	}

	public void setPhone(String phone) {
		Phone = phone;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public String getComment() {
		return Comment;
	}

	public void setComment(String comment) {
		Comment = comment;
	}

	public boolean isPropertyToSell() {
		return PropertyToSell;
	}

	public void setPropertyToSell(boolean propertyToSell) {
		PropertyToSell = propertyToSell;
	}

	public boolean isDPACountrywide() {
		return DPACountrywide;
	}

	public void setDPACountrywide(boolean dPACountrywide) {
		DPACountrywide = dPACountrywide;
	}

	public boolean isDPAThirdParty() {
		return DPAThirdParty;
	}

	public void setDPAThirdParty(boolean dPAThirdParty) {
		DPAThirdParty = dPAThirdParty;
	}

	public int getPropertyInstructionId() {
		return PropertyInstructionId;
	}

	public void setPropertyInstructionId(int propertyInstructionId) {
		PropertyInstructionId = propertyInstructionId;
	}

	public int getBranchId() {
		return BranchId;
	}

	public void setBranchId(int branchId) {
		BranchId = branchId;
	}

	/**
	 * Prints BranchId first and the other fields alphabetically. The text ends with ", CatSiteID"
	 * followed directly by the value, as in "..., TrackerId=t1, CatSiteID5]".
	 */
	@Override
	public String toString() {
		return "SaveBranchEnquiryDTO [BranchId=" + BranchId + ", Comment="
				+ Comment + ", DPACountrywide=" + DPACountrywide
				+ ", DPAThirdParty=" + DPAThirdParty + ", Email=" + Email
				+ ", Name=" + Name + ", Phone=" + Phone
				+ ", PropertyInstructionId=" + PropertyInstructionId
				+ ", PropertyToSell=" + PropertyToSell + ", TrackerId="
				+ TrackerId + ", CatSiteID" + CatSiteId + "]";
	}

}
