/*
 * Package-private holder for one branch search reply: the matching Branch array, a total record
 * count, an error message and alternate place strings. GetBranchListingsResult wraps it and reads
 * the listings, count and alternate places through its getters.
 */
package com.talvevia.countrywide.domain.response;

import com.talvevia.countrywide.domain.Branch;

import java.util.Arrays;

class BranchSearchResultDTO {
	private String[] AlternatePlaces;
	private Branch[] BranchListings;
	private String ErrorMessage;
	/**
	 * Defaults to 0, which is also what GetBranchListingsResult reports when the whole DTO is
	 * absent, so callers cannot tell the two cases apart.
	 */
	private int TotalRecordsAvailable;

	public BranchSearchResultDTO() {
	}

	public Branch[] getBranchListings() {
		return BranchListings;
	}

	public void setBranchListings(Branch[] branchListings) {
		BranchListings = branchListings;
	}
	public int getTotalRecordsAvailable() {
		return TotalRecordsAvailable;
	}

	public void setTotalRecordsAvailable(int totalRecordsAvailable) {
		TotalRecordsAvailable = totalRecordsAvailable;
	}
	public String getErrorMessage() {
		return ErrorMessage;
	}
	public void setErrorMessage(String errorMessage) {
		ErrorMessage = errorMessage;
	}
	public String[] getAlternatePlaces() {
		return AlternatePlaces;
	}
	public void setAlternatePlaces(String[] alternatePlaces) {
		AlternatePlaces = alternatePlaces;
	}

	@Override
	public String toString() {
		return "BranchSearchResultDTO [AlternatePlaces="
				+ Arrays.toString(AlternatePlaces) + ", BranchListings="
				+ Arrays.toString(BranchListings) + ", ErrorMessage="
				+ ErrorMessage + ", TotalRecordsAvailable="
				+ TotalRecordsAvailable + "]";
	}

}
