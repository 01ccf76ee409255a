/*
 * Immutable pair of coordinates fixed in the constructor; nothing here reads them back.
 */
package com.talvevia.countrywide.domain.command;

/**
 * The body of a GetPlaceName request: the coordinates to name.
 */
public class Location {
	private double Latitude;
	private double Longitude;

	public Location(double latitude, double longitude) {
		this.Latitude = latitude;
		this.Longitude = longitude;
	}
}
