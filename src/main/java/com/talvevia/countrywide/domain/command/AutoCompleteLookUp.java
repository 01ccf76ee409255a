/*
 * Holds a search term and a result cap in one nested AutoCompleteLookUpDTO, which the two-argument
 * constructor builds or the setter assigns.
 */
package com.talvevia.countrywide.domain.command;

public class AutoCompleteLookUp {
	
	private AutoCompleteLookUpDTO autoCompleteLookUp;

	/**
	 * Leaves the nested DTO null, so getAutoCompleteLookUp returns null until the setter is
	 * called.
	 */
	public AutoCompleteLookUp() {}

	public AutoCompleteLookUp(String searchTerm,int maxResults){
		autoCompleteLookUp = new AutoCompleteLookUpDTO(searchTerm,maxResults);
	}
	
	public AutoCompleteLookUpDTO getAutoCompleteLookUp() {
		return autoCompleteLookUp;
	}

	public void setAutoCompleteLookUp(AutoCompleteLookUpDTO autoCompleteLookUp) {
		this.autoCompleteLookUp = autoCompleteLookUp;
	}
	
	@Override
	public String toString() {
		return "AutoCompleteLookUp [autoCompleteLookUp=" + autoCompleteLookUp
				+ "]";
	}

}
