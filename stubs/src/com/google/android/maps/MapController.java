// Plain stand-in for Google Maps v1's com.google.android.maps.MapController (the Maps add-on
// library): holds the centre and zoom level its MapView draws with.
package com.google.android.maps;

public class MapController {

	private final MapView mapView;
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		center = point;
		mapView.invalidate();
	}

	/**
	 * This stores the level unclamped, while the library's setZoom clamps it and returns the
	 * result.
	 */
	public void setZoom(int zoomLevel) {
		zoom = zoomLevel;
		mapView.invalidate();
	}

}
