// Plain stand-in for Google Maps v1's com.google.android.maps.Overlay (the Maps add-on library):
// something a MapView shows on top of its background.
package com.google.android.maps;

/**
 * This class is empty, while the library's Overlay has draw and onTap methods.
 */
public abstract class Overlay {
}
