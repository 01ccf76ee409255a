/*
 * Holds the full details of a single property as mutable state: description, an array of photo
 * URLs, branch, coordinates, price text, room counts, an EPC link and a linked rich-media item. It
 * can be built from fourteen values in one call, or empty and filled through setters. The
 * rich-media item has no constructor parameter and is set only through its setter. Unlike
 * Property, coordinates are primitive doubles, so an unset position reads as 0.0 rather than null.
 */
package com.talvevia.countrywide.domain;

import java.util.Arrays;

public class PropertyDetail {
    
    /**
     * Only setLinkedRichMediaItem writes this field; both constructors leave it null.
     */
    private LinkedRichMediaItem LinkedRichMediaItem;
    private String Description;
    /**
     * The array is shared, not copied. The constructor, setPhotos and getPhotos all pass the same
     * reference, so a change to its elements by any holder is visible to every other.
     */
    private String[] Photos;
    /**
     * The field has the same name as its type. Java keeps variable and type names apart, so this
     * compiles, and the bare Branch in the getter resolves to the field.
     */
    private Branch Branch;
    private double Latitude;
    private double Longitude;
    private int ID;
    private String Summary;
    private String PriceReduction;
    private String Address;
    private String Price;
    private String MainPhotoURL;
    private int NumBedrooms;
    private int NumBathrooms;
    private String EPCUrl;
    
    public PropertyDetail(){
        
    }
    
    /**
     * Stores each argument directly with no validation, so null strings and a null photos array
     * are accepted as given.
     */
    public PropertyDetail(String description, String[] photos,
            Branch branch, double latitude, double longitude, int iD,
            String summary, String priceReduction, String address,
            String price, String mainPhotoURL, int numBedrooms,
            int numBathrooms, String epcUrl) {
        super();
        Description = description;
        Photos = photos;
        Branch = branch;
        Latitude = latitude;
        Longitude = longitude;
        ID = iD;
        Summary = summary;
        PriceReduction = priceReduction;
        Address = address;
        Price = price;
        MainPhotoURL = mainPhotoURL;
        NumBedrooms = numBedrooms;
        NumBathrooms = numBathrooms;
        EPCUrl = epcUrl;
    }
    
    public String getEPCUrl() {
        return EPCUrl;
    }

    public void setEPCUrl(String epcUrl) {
        this.EPCUrl = epcUrl;
    }
    
    public LinkedRichMediaItem getLinkedRichMediaItem() {
        return LinkedRichMediaItem;
    }

    public void setLinkedRichMediaItem(
            LinkedRichMediaItem linkedRichMediaItem) {
        this.LinkedRichMediaItem = linkedRichMediaItem;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        this.Description = description;
    }

    public String[] getPhotos() {
        return Photos;
    }

    public void setPhotos(String[] photos) {
        this.Photos = photos;
    }

    public Branch getBranch() {
        return Branch;
    }

    public void setBranch(Branch branch) {
        this.Branch = branch;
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
    
    @Override
    public String toString() {
        // Photos is printed through Arrays.toString, which gives the elements in brackets, or null
        // for a null array. The label reads PropertyDetailDTO, and the rich-media item is not
        // included.
        return "PropertyDetailDTO [Address=" + Address
                    + ", Branch=" + Branch
                    + ", Description=" + Description
                    + ", ID=" + ID
                    + ", Latitude=" + Latitude
                    + ", Longitude=" + Longitude
                    + ", MainPhotoURL=" + MainPhotoURL
                    + ", NumBathrooms=" + NumBathrooms
                    + ", NumBedrooms=" + NumBedrooms
                    + ", Photos=" + Arrays.toString(Photos)
                    + ", Price=" + Price 
                    + ", PriceReduction=" + PriceReduction 
                    + ", Summary=" + Summary 
                    + "EPCUrl=" + EPCUrl 
                    + "]";
    }
}
