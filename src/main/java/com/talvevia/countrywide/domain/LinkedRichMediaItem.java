/*
 * Holds one string, exposed read-only through getURL and null until the field is assigned.
 */
package com.talvevia.countrywide.domain;

/**
 * The rich media link of a property detail; the server sends its address as "URL".
 */
public class LinkedRichMediaItem {
	private String URL;

	public String getURL() {
		return URL;
	}
}
