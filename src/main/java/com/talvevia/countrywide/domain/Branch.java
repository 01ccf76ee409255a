/*
 * Holds one branch record as mutable state: name, brand, type code, address, phone, coordinates,
 * logo URL and distance, plus two flags and a second integer key. Instances are built in one of
 * two ways. The ten-argument constructor fills the capitalized fields, or the no-argument
 * constructor is followed by setters in any order. Property and PropertyDetail hold a reference to
 * a Branch, and toString renders most fields on one line for logging.
 */
package com.talvevia.countrywide.domain;

public class Branch {
    /**
     * Kept apart from BranchId. Only setId writes it, so after the ten-argument constructor it
     * stays 0 until set.
     */
    private int id;
    /**
     * No constructor sets it, so it starts false and only setShowInList changes it.
     */
    private boolean showInList;
    
    private int BranchId;
    private String BrandName;
    private int BranchType;
    private String Address;
    private String Phone;
    private double Latitude;
    private double Longitude;
    private String BrandLogoUrl;
    /**
     * Stored as given and never computed from Latitude and Longitude here, so it holds whatever
     * the caller supplied, or 0.0.
     */
    private double Distance;
    private String BranchName;
    /**
     * Starts false under both constructors. The accessors are isPropertyBranch and
     * setPropertyBranch, so bean-style tools see the property as propertyBranch.
     */
    private boolean isPropertyBranch;
    
    
    /**
     * Leaves every field at its Java default (0, 0.0, false or null) so the setters can fill it in
     * any order.
     */
    public Branch() {
    }
    
    /**
     * Copies the ten arguments one to one without checks; id, showInList and isPropertyBranch keep
     * their defaults.
     */
    public Branch(int branchId, String brandName, int branchType,
            String address, String phone, double latitude, double longitude,
            String brandLogoUrl, double distance, String branchName){
        this.BranchId = branchId;
        this.BrandName = brandName;
        this.BranchType = branchType;
        this.Address = address;
        this.Phone = phone;
        this.Latitude = latitude;
        this.Longitude = longitude;
        this.BrandLogoUrl = brandLogoUrl;
        this.Distance = distance;
        this.BranchName = branchName;
    }
    
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isShowInList() {
        return showInList;
    }

    public void setShowInList(boolean showInList) {
        this.showInList = showInList;
    }

    public int getBranchId() {
        return BranchId;
    }

    public void setBranchId(int branchId) {
        this.BranchId = branchId;
    }

    public String getBrandName() {
        return BrandName;
    }

    public void setBrandName(String brandName) {
        this.BrandName = brandName;
    }

    public int getBranchType() {
        return BranchType;
    }

    public void setBranchType(int branchType) {
        this.BranchType = branchType;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        this.Address = address;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        this.Phone = phone;
    }

    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double latitude) {
        this.Latitude = latitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double longitude) {
        this.Longitude = longitude;
    }

    public String getBrandLogoUrl() {
        return BrandLogoUrl;
    }

    public void setBrandLogoUrl(String brandLogoUrl) {
        this.BrandLogoUrl = brandLogoUrl;
    }

    public double getDistance() {
        return Distance;
    }

    public void setDistance(double distance) {
        this.Distance = distance;
    }

    public void setPropertyBranch(boolean isPropertyBranch) {
        this.isPropertyBranch = isPropertyBranch;
    }

    public boolean isPropertyBranch() {
        return isPropertyBranch;
    }

    public String getBranchName() {
        return BranchName;
    }

    public void setBranchName(String branchName) {
        this.BranchName = branchName;
    }

    @Override
    public String toString() {
        // Prints id under the label ID and BranchId separately, so both keys appear. showInList
        // and isPropertyBranch are not printed, and null strings show as the text null through
        // concatenation.
        return "Branch [ID= " + id
                    + " Address=" + Address
                    + ", BranchId=" + BranchId
                    + ", BranchType=" + BranchType
                    + ", BrandLogoUrl=" + BrandLogoUrl
                    + ", BrandName=" + BrandName
                    + ", Distance=" + Distance
                    + ", Latitude=" + Latitude
                    + ", Longitude=" + Longitude
                    + ", Phone=" + Phone
                    + ", BranchName= " + BranchName
                    + "]";
    }
}
