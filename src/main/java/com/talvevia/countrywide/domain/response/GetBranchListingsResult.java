/*
 * Wraps a BranchSearchResultDTO and flattens its listings, record count and alternate places into
 * getters that tolerate a missing DTO.
 */
package com.talvevia.countrywide.domain.response;

import com.talvevia.countrywide.domain.Branch;

/**
 * Top level of object hierarchy to contain the list of results from a branch
 * data service search.
 */
public class GetBranchListingsResult {
	/**
	 * No constructor or setter assigns this private field, so it holds a DTO only when written
	 * directly, for example by reflection; otherwise every getter falls back to null or 0.
	 */
	private BranchSearchResultDTO GetBranchListingsResult;

	public Branch[] getBranches() {
		Branch[] branches = null;
		if (GetBranchListingsResult != null) {
			branches = GetBranchListingsResult.getBranchListings();
		}
		return branches;
	}
	
	public int getTotalRecordsAvailable() {
		int totalRecordsAvailable = 0;
		if (GetBranchListingsResult != null) {
			totalRecordsAvailable = GetBranchListingsResult.getTotalRecordsAvailable();
		}
		return totalRecordsAvailable;
	}
	
	public String[] getAlternatePlaces() {
		String[] alternatePlaces = null;
		if (GetBranchListingsResult != null) {
			alternatePlaces = GetBranchListingsResult.getAlternatePlaces();
		}
		return alternatePlaces;
	}

	@Override
	public String toString() {
		return "GetBranchListingsResult [GetBranchListingsResult="
				+ GetBranchListingsResult + "]";
	}

}
