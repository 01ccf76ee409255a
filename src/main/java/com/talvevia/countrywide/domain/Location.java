/*
 * Exposes one name field read-only; Name stays null unless assigned.
 */
package com.talvevia.countrywide.domain;

/**
 * A place name kept in the location table.
 */
public class Location {
	private String Name;

	public String getName() {
		return Name;
	}
}
