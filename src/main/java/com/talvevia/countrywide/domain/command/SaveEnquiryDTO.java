/*
 * Package-private record of one enquiry: five strings, three flags and two int ids. It is set
 * through the full constructor, or through the setters after the no-arg constructor. It holds the
 * same fields as SaveBranchEnquiryDTO except BranchId. Nothing is validated, so null, empty or
 * repeated values are stored as given.
 */
package com.talvevia.countrywide.domain.command;

class SaveEnquiryDTO {

    private String TrackerId;
    private String Name;
    private String Phone;
    private String Email;
    private String Comment;
    private boolean PropertyToSell;
    private boolean DPACountrywide;
    private boolean DPAThirdParty;
    private int PropertyInstructionId;
    private int CatSiteId;

    /**
     * Leaves the strings null, the selling flag and both DPA flags false, and both ids 0.
     */
    public SaveEnquiryDTO() {
    }

    /**
     * Takes the DPA values as dpaCountrywide and dpaThirdParty, whose names differ from the
     * fields, so plain assignment reaches the fields without this.
     */
    public SaveEnquiryDTO(String trackerId, String name, String phone,
            String email, String comment, boolean propertyToSell,
            boolean dpaCountrywide, boolean dpaThirdParty,
            int propertyInstructionId, int catSiteId) {

        TrackerId = trackerId;
        Name = name;
        Phone = phone;
        Email = email;
        Comment = comment;
        PropertyToSell = propertyToSell;
        DPACountrywide = dpaCountrywide;
        DPAThirdParty = dpaThirdParty;
        // The last two ints are positional. Swapping propertyInstructionId and catSiteId at a call
        // site still compiles, but each value lands in the other's field.
        PropertyInstructionId = propertyInstructionId;
        CatSiteId = catSiteId;
    }

    /**
     * CatSiteId is set only by the full constructor or by setCatSiteId, so after the no-arg
     * constructor it stays 0.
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

    /**
     * Lists the fields alphabetically from Comment through TrackerId, as in "SaveEnquiryDTO
     * [Comment=hi, DPACountrywide=true, ..., TrackerId=t1]".
     */
    @Override
    public String toString() {
        return "SaveEnquiryDTO [Comment=" + Comment + ", DPACountrywide="
                + DPACountrywide + ", DPAThirdParty=" + DPAThirdParty
                + ", Email=" + Email + ", Name=" + Name + ", Phone=" + Phone
                + ", PropertyInstructionId=" + PropertyInstructionId
                + ", PropertyToSell=" + PropertyToSell + ", TrackerId="
                + TrackerId + "]";
    }
}
