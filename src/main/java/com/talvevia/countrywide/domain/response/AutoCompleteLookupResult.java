/*
 * Holds an array of autocomplete suggestions behind a plain getter and setter; toString prints it
 * with Arrays.toString, which gives "null" when nothing was set.
 */
package com.talvevia.countrywide.domain.response;

import java.util.Arrays;

public class AutoCompleteLookupResult {
	private String[] AutoCompleteLookUpResult;

	public String[] getAutoCompleteLookUpResult() {
		return AutoCompleteLookUpResult;
	}

	public void setAutoCompleteLookUpResult(String[] autoCompleteLookUpResult) {
		AutoCompleteLookUpResult = autoCompleteLookUpResult;
	}

	@Override
	public String toString() {
		return "AutoCompleteLookupResult [AutoCompleteLookUpResult="
				+ Arrays.toString(AutoCompleteLookUpResult) + "]";
	}
}
