/*
 * Represents one property listing as mutable state: address, price text, room and photo counts,
 * summary and links, a nested Branch, and per-user data such as a favourite flag, note, rating and
 * user photo count. There is only the implicit no-argument constructor, so every field is filled
 * through its setter, and unset fields keep Java defaults. Coordinates and rating use boxed types
 * so they can be absent, while counts and flags default to 0 and false. toString builds a one-line
 * dump that includes the Branch through its own toString.
 */
package com.talvevia.countrywide.domain;

public class Property {
    
    private String Address;
    private int ID;
    private String MainPhotoURL;
    private int NumBathrooms;
    private int NumBedrooms;
    private int NumPhotos;
    /**
     * Counted apart from NumPhotos. The two counts are set and read independently and never
     * combined here.
     */
    private int numUserPhotos;
    /**
     * Price and PriceReduction are kept as text, so no arithmetic or ordering is done on them in
     * this class.
     */
    private String Price;
    private String PriceReduction;
    private String Summary;
    private String EPCUrl;
    private String LinkedRichMediaItemUrl;
    private boolean IsSoldSubjectToContract;
    /**
     * Held by reference. setBranch stores the caller's object, so later changes to that Branch
     * show through this listing.
     */
    private Branch branch;
    private String description;
    /**
     * Boxed so a listing without coordinates can carry null. Unboxing such a value into a double
     * throws NullPointerException.
     */
    private Double latitude;
    private Double longitude;
    private boolean isUserFavorite;
    private String userNote;
    /**
     * Null means no rating is stored, which is distinct from every numeric value, including 0.
     */
    private Integer userRating;
    private boolean showInList;
    private boolean hasUserImage;
    
    public String getEPCUrl() {
        return EPCUrl;
    }

    public void setEPCUrl(String epcURL) {
        this.EPCUrl = epcURL;
    }
    
    public String getLinkedRichMediaItemUrl() {
        return LinkedRichMediaItemUrl;
    }

    public void setLinkedRichMediaItemUrl(String linkedRichMediaItemUrl) {
        this.LinkedRichMediaItemUrl = linkedRichMediaItemUrl;
    }
    
    /**
     * Named getIs rather than is, so bean introspection reports the property as
     * isSoldSubjectToContract.
     */
    public boolean getIsSoldSubjectToContract() {
        return IsSoldSubjectToContract;
    }

    public void setIsSoldSubjectToContract(boolean isSoldSubjectToContract) {
        this.IsSoldSubjectToContract = isSoldSubjectToContract;
    }
    
    public boolean isShowInList() {
        return showInList;
    }


    public void setShowInList(boolean showInList) {
        this.showInList = showInList;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Branch getBranch() {
        return branch;
    }

    public void setBranch(Branch branch) {
        this.branch = branch;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public boolean isUserFavorite() {
        return isUserFavorite;
    }

    public void setUserFavorite(boolean isUserFavorite) {
        this.isUserFavorite = isUserFavorite;
    }

    public String getUserNote() {
        return userNote;
    }

    public void setUserNote(String userNote) {
        this.userNote = userNote;
    }

    public Integer getUserRating() {
        return userRating;
    }

    public void setUserRating(Integer userRating) {
        this.userRating = userRating;
    }

    public boolean getHasUserImage() {
        return hasUserImage;
    }

    public void setHasUserImage(boolean hasUserImage) {
        this.hasUserImage = hasUserImage;
    }

    public int getID() {
        return ID;
    }

    public void setID(int iD) {
        this.ID = iD;
    }

    public String getSummary() {
        return Summary;
    }

    public void setSummary(String summary) {
        this.Summary = summary;
    }

    public String getPriceReduction() {
        return PriceReduction;
    }

    public void setPriceReduction(String priceReduction) {
        this.PriceReduction = priceReduction;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        this.Address = address;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        this.Price = price;
    }

    public String getMainPhotoURL() {
        return MainPhotoURL;
    }

    public void setMainPhotoURL(String mainPhotoURL) {
        this.MainPhotoURL = mainPhotoURL;
    }

    public int getNumBedrooms() {
        return NumBedrooms;
    }

    public void setNumBedrooms(int numBedrooms) {
        this.NumBedrooms = numBedrooms;
    }

    public int getNumBathrooms() {
        return NumBathrooms;
    }

    public void setNumBathrooms(int numBathrooms) {
        this.NumBathrooms = numBathrooms;
    }

    public int getNumPhotos() {
        return NumPhotos;
    }

    public void setNumPhotos(int numPhotos) {
        this.NumPhotos = numPhotos;
    }

    public int getNumUserPhotos() {
        return numUserPhotos;
    }

    /**
     * Writes numUserPhotos, not NumPhotos, despite the parameter name.
     */
    public void setNumUserPhotos(int numPhotos) {
        this.numUserPhotos = numPhotos;
    }


    @Override
    public String toString() {
        // Includes the nested branch through Branch.toString, so a null branch prints as null.
        // numUserPhotos and LinkedRichMediaItemUrl are not part of the output.
        return "Property [Address=" + Address + ", ID=" + ID
                    + ", MainPhotoURL=" + MainPhotoURL
                    + ", NumBathrooms=" + NumBathrooms
                    + ", NumBedrooms=" + NumBedrooms
                    + ", NumPhotos=" + NumPhotos
                    + ", Price=" + Price 
                    + ", PriceReduction=" + PriceReduction 
                    + ", Summary=" + Summary
                    + ", branch=" + branch
                    + ", description=" + description
                    + ", hasUserImage=" + hasUserImage
                    + ", isUserFavorite=" + isUserFavorite
                    + ", latitude=" + latitude
                    + ", longitude=" + longitude
                    + ", showInList=" + showInList
                    + ", userNote=" + userNote
                    + ", userRating=" + userRating
                    + ", isSoldSubjectToContract=" + IsSoldSubjectToContract
                    + ", epcUrl=" + EPCUrl 
                    + "]";
    }

}
