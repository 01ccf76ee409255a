// Plain stand-in for Google Maps v1's com.google.android.maps.OverlayItem (the Maps add-on library):
// a point with a title, a snippet and an optional marker of its own.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem {

	private final GeoPoint point;
	/**
	 * The title and snippet are stored, but unlike the library there are no getters for them.
	 */
	private final String title;
	private final String snippet;
	private Drawable marker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}

	/**
	 * Null until setMarker is called; the overlay's default marker is used then.
	 */
	Drawable getMarker() {
		return marker;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}

}
