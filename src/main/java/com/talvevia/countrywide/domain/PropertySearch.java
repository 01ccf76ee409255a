/*
 * Collects the criteria for a property search as mutable state: price, bedroom, bathroom and
 * reception ranges, a centre point and radius, ordering text, paging, and type, tenure,
 * instruction, promotion and site codes. It also holds a free-text search string and a payment
 * duration. There is only the implicit no-argument constructor, so each criterion is set through
 * its setter, and any left unset reads as 0, 0.0 or null. Nothing here checks that a minimum is
 * not above its maximum or that values are positive. toString prints every field for logging.
 */
package com.talvevia.countrywide.domain;

public class PropertySearch {

    /**
     * Each max and min pair is two independent ints. Setting AskingPriceMin to 300000 and leaving
     * AskingPriceMax unset gives min 300000 and max 0, and no method here reconciles them.
     */
    private int AskingPriceMax;
    private int AskingPriceMin;
    private int BathroomsMax;
    private int BathroomsMin;
    private int BedroomsMax;
    private int BedroomsMin;
    /**
     * CurrentPage and ResultsPageSize start at 0 when unset and are stored without bounds checks.
     */
    private int CurrentPage;
    /**
     * Primitive doubles, so an unset centre reads as 0.0, 0.0 rather than null.
     */
    private double Latitude;
    private double Longitude;
    /**
     * Free text stored as given; null when never set.
     */
    private String OrderBy;
    private int PromotionID;
    private int PropertyInstructionType;
    private int PropertyTypeID;
    /**
     * A double here, so a fractional radius such as 0.5 is kept, unlike the integer radius of
     * BranchSearch.
     */
    private double Radius;
    private int ReceptionsMax;
    private int ReceptionsMin;
    private int ResultsPageSize;
    private String SearchString;
    private int TenureTypeID;
    private int SiteID;
    /**
     * Kept as free text, with no format checked in this class.
     */
    private String PaymentDuration;
    
    public String getPaymentDuration() {
        return PaymentDuration;
    }

    public void setPaymentDuration(String paymentDuration) {
        this.PaymentDuration = paymentDuration;
    }
    
    public int getSiteID() {
        return SiteID;
    }

    public void setSiteID(int siteID) {
        SiteID = siteID;
    }
    
    public String getSearchstring() {
        return SearchString;
    }

    public void setSearchString(String searchstring) {
        SearchString = searchstring;
    }

    public int getAskingPriceMin() {
        return AskingPriceMin;
    }

    public void setAskingPriceMin(int askingPriceMin) {
        AskingPriceMin = askingPriceMin;
    }

    public int getAskingPriceMax() {
        return AskingPriceMax;
    }

    public void setAskingPriceMax(int askingPriceMax) {
        AskingPriceMax = askingPriceMax;
    }

    public int getBedroomsMin() {
        return BedroomsMin;
    }

    public void setBedroomsMin(int bedroomsMin) {
        BedroomsMin = bedroomsMin;
    }

    public int getBedroomsMax() {
        return BedroomsMax;
    }

    public void setBedroomsMax(int bedroomsMax) {
        BedroomsMax = bedroomsMax;
    }

    public int getReceptionsMin() {
        return ReceptionsMin;
    }

    public void setReceptionsMin(int receptionsMin) {
        ReceptionsMin = receptionsMin;
    }

    public int getReceptionsMax() {
        return ReceptionsMax;
    }

    public void setReceptionsMax(int receptionsMax) {
        ReceptionsMax = receptionsMax;
    }

    public int getBathroomsMin() {
        return BathroomsMin;
    }

    public void setBathroomsMin(int bathroomsMin) {
        BathroomsMin = bathroomsMin;
    }

    public int getBathroomsMax() {
        return BathroomsMax;
    }

    public void setBathroomsMax(int bathroomsMax) {
        BathroomsMax = bathroomsMax;
    }

    public String getOrderBy() {
        return OrderBy;
    }

    public void setOrderBy(String orderBy) {
        OrderBy = orderBy;
    }

    public int getCurrentPage() {
        return CurrentPage;
    }

    public void setCurrentPage(int currentPage) {
        CurrentPage = currentPage;
    }

    public int getResultsPageSize() {
        return ResultsPageSize;
    }

    public void setResultsPageSize(int resultsPageSize) {
        this.ResultsPageSize = resultsPageSize;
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

    public double getRadius() {
        return Radius;
    }

    public void setRadius(double radius) {
        Radius = radius;
    }

    public int getTenureTypeID() {
        return TenureTypeID;
    }

    public void setTenureTypeID(int tenureTypeID) {
        TenureTypeID = tenureTypeID;
    }

    public int getPropertyTypeID() {
        return PropertyTypeID;
    }

    public void setPropertyTypeID(int propertyTypeID) {
        PropertyTypeID = propertyTypeID;
    }

    public int getPromotionID() {
        return PromotionID;
    }

    public void setPromotionID(int promotionID) {
        PromotionID = promotionID;
    }

    public int getPropertyInstructionType() {
        return PropertyInstructionType;
    }

    public void setPropertyInstructionType(int propertyInstructionType) {
        PropertyInstructionType = propertyInstructionType;
    }
    
   

    @Override
    public String toString() {
        // The output label reads GetPropertyListings, and the search string is listed as
        // Searchstring. Strings that were never set print as null.
        return "GetPropertyListings [AskingPriceMax=" + AskingPriceMax
                    + ", AskingPriceMin=" + AskingPriceMin
                    + ", BathroomsMax=" + BathroomsMax
                    + ", BathroomsMin=" + BathroomsMin
                    + ", BedroomsMax=" + BedroomsMax
                    + ", BedroomsMin=" + BedroomsMin
                    + ", CurrentPage=" + CurrentPage
                    + ", Latitude=" + Latitude
                    + ", Longitude=" + Longitude
                    + ", OrderBy=" + OrderBy
                    + ", PromotionID=" + PromotionID
                    + ", PropertyInstructionType="
                    + PropertyInstructionType + ", PropertyTypeID="
                    + PropertyTypeID + ", Radius=" + Radius
                    + ", ReceptionsMax=" + ReceptionsMax
                    + ", ReceptionsMin=" + ReceptionsMin
                    + ", ResultsPageSize=" + ResultsPageSize
                    + ", Searchstring=" + SearchString
                    + ", TenureTypeID=" + TenureTypeID
                    + ", SiteID= " + SiteID
                    + ", PaymenDuration=" + PaymentDuration
                    + "]";
    }

}
