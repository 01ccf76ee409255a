/*
 * Bundles a general enquiry into one SaveEnquiryDTO built by the ten-argument constructor: contact
 * details, a comment, a selling flag, two DPA flags, the property instruction id and the site id.
 */
package com.talvevia.countrywide.domain.command;

public class SaveEnquiry {

    private SaveEnquiryDTO saveEnquiry;

    /**
     * Leaves the DTO null, so getSaveEnquiry returns null and toString prints "saveEnquiry=null"
     * until setSaveEnquiry runs.
     */
    public SaveEnquiry() {
    }

    public SaveEnquiry(String trackerId, String name, String phone, String email, String comment,
            boolean propertyToSell, boolean DPACountryWide, boolean DPAThirdParty,
            int propertyInstructionId, int catSiteID) {

        saveEnquiry = new SaveEnquiryDTO(trackerId, name, phone, email,
                comment, propertyToSell, DPACountryWide, DPAThirdParty, propertyInstructionId,catSiteID);
    }

    public SaveEnquiryDTO getSaveEnquiry() {
        return saveEnquiry;
    }

    public void setSaveEnquiry(SaveEnquiryDTO saveEnquiry) {
        this.saveEnquiry = saveEnquiry;
    }

    @Override
    public String toString() {
        return "SaveEnquiry [saveEnquiry=" + saveEnquiry + "]";
    }

}
