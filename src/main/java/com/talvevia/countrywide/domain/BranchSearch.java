/*
 * Carries the parameters of a branch search as mutable state: a type code, a free-text search
 * string, paging values, an integer radius, and promotion and site identifiers. It can be built in
 * one call with all seven values, or empty and filled through setters. toString prints all seven
 * for logging.
 */
package com.talvevia.countrywide.domain;

public class BranchSearch {
    private int BranchType;
    private String SearchString;
    private int CurrentPage;
    private int ResultsPageSize;
    /**
     * Whole units only, unlike PropertySearch, whose radius is a double.
     */
    private int Radius;
    private int PromotionID;
    private int SiteID;
    
    /**
     * Leaves the integers at 0 and SearchString null until the setters run.
     */
    public BranchSearch(){
        
    }
    
    /**
     * Stores the arguments without checks, so a zero or negative page, page size or radius passes
     * through unchanged.
     */
    public BranchSearch(int branchType, String searchString, int currentPage, int resultsPageSize, 
    int radius, int promotionID, int siteID){
        this.BranchType = branchType;
        this.SearchString = searchString;
        this.CurrentPage = currentPage;
        this.ResultsPageSize = resultsPageSize;
        this.Radius = radius;
        this.PromotionID = promotionID;
        this.SiteID = siteID;
    }

    public int getSiteID() {
        return SiteID;
    }

    public void setSiteID(int siteID) {
        this.SiteID = siteID;
    }
    
    public int getBranchType() {
        return BranchType;
    }

    public void setBranchType(int branchType) {
        this.BranchType = branchType;
    }

    public String getSearchString() {
        return SearchString;
    }

    public void setSearchString(String searchString) {
        this.SearchString = searchString;
    }

    public int getCurrentPage() {
        return CurrentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.CurrentPage = currentPage;
    }

    public int getResultsPageSize() {
        return ResultsPageSize;
    }

    public void setResultsPageSize(int resultsPageSize) {
        this.ResultsPageSize = resultsPageSize;
    }

    public int getRadius() {
        return Radius;
    }

    public void setRadius(int radius) {
        this.Radius = radius;
    }

    public int getPromotionID() {
        return PromotionID;
    }

    public void setPromotionID(int promotionID) {
        this.PromotionID = promotionID;
    }

    @Override
    public String toString() {
        return "BranchSearch [BranchType=" + BranchType + ", CurrentPage="
                + CurrentPage + ", PromotionID=" + PromotionID + ", Radius="
                + Radius + ", ResultsPageSize=" + ResultsPageSize
                + ", SearchString=" + SearchString + ", SiteID= " + SiteID + "]";
    }
}
