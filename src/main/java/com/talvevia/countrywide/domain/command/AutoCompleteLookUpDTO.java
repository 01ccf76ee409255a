/*
 * Package-private pair of a search term and a maximum result count. Both are stored as given, with
 * no check on an empty term or on a zero or negative cap.
 */
package com.talvevia.countrywide.domain.command;

class AutoCompleteLookUpDTO {
	

	private String SearchTerm;
	private int MaxResults;
	
	public AutoCompleteLookUpDTO(){}
	
	public AutoCompleteLookUpDTO(String searchTerm,int maxResults){
		this.SearchTerm = searchTerm;
		this.MaxResults = maxResults;
	}

	public String getSearchTerm() {
		return SearchTerm;
	}

	public void setSearchTerm(String searchTerm) {
		SearchTerm = searchTerm;
	}

	public int getMaxResults() {
		return MaxResults;
	}

	public void setMaxResults(int maxResults) {
		MaxResults = maxResults;
	}
	
	/**
	 * Lists MaxResults before SearchTerm, so ("lon", 10) gives "AutoCompleteLookUpDTO
	 * [MaxResults=10, SearchTerm=lon]".
	 */
	@Override
	public String toString() {
		return "AutoCompleteLookUpDTO [MaxResults=" + MaxResults
				+ ", SearchTerm=" + SearchTerm + "]";
	}

}
