/*
 * Wraps a BranchSearch, either built from seven branch-search values or passed in whole, and
 * forwards site id changes to it.
 */
package com.talvevia.countrywide.domain.command;

import com.talvevia.countrywide.domain.BranchSearch;

public class GetBranchListings {

	private BranchSearch getBranchListings;

	public GetBranchListings(int branchType, String searchString,
			int currentPage, int resultsPageSize, int radius,
			int promotionID, int siteID) {

		getBranchListings = new BranchSearch(branchType, searchString,
				currentPage, resultsPageSize, radius,
				promotionID, siteID);
	}

	/**
	 * Writes straight through to the held BranchSearch, so it throws NullPointerException if the
	 * wrapper was built with a null search or the setter stored null.
	 */
	public void setSiteID(int siteID) {
		getBranchListings.setSiteID(siteID);
	}

	public GetBranchListings(BranchSearch branchSearch) {
		getBranchListings = branchSearch;
	}

	public BranchSearch getGetBranchListings() {
		return getBranchListings;
	}

	public void setGetBranchListings(BranchSearch getBranchListings) {
		this.getBranchListings = getBranchListings;
	}

	@Override
	public String toString() {
		return "GetBranchListings [getBranchListings=" + getBranchListings
				+ "]";
	}
}
