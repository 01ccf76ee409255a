// Plain stand-in for Google Maps v1's com.google.android.maps.MapView (the Maps add-on library). It is
// not a map: it draws a plain background and each ItemizedOverlay item's marker at the item's offset
// from the centre, and a tap on a marker calls that overlay's onTap(index).
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The stand-in has no zoom controls, so there is nothing to show or hide.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	/**
	 * Screen position of a point: the view's centre plus the offset from the map centre, scaled
	 * like a 256 px world tile doubled at each zoom level.
	 */
	private float[] toPixels(GeoPoint point) {
		// Latitude is scaled linearly here, unlike the library's Mercator projection. At zoom 1 a
		// full 360e6 longitude span covers 512 px.
		float scale = 256f * (1 << controller.zoom) / 360e6f;
		return new float[] {
				getWidth() / 2f + (point.getLongitudeE6() - controller.center.getLongitudeE6()) * scale,
				getHeight() / 2f - (point.getLatitudeE6() - controller.center.getLatitudeE6()) * scale };
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Only a flat colour is drawn here, and no map tiles, unlike the library.
		canvas.drawColor(Color.rgb(0xE5, 0xE3, 0xDF));
		for (Overlay overlay : overlays) {
			if (!(overlay instanceof ItemizedOverlay)) continue;
			ItemizedOverlay<?> itemized = (ItemizedOverlay<?>) overlay;
			for (OverlayItem item : itemized.items)
				if (item != itemized.focus) drawMarker(canvas, itemized, item);
			if (itemized.focus != null && itemized.items.contains(itemized.focus))
				drawMarker(canvas, itemized, itemized.focus);
		}
	}

	private void drawMarker(Canvas canvas, ItemizedOverlay<?> overlay, OverlayItem item) {
		float[] p = toPixels(item.getPoint());
		canvas.save();
		canvas.translate(p[0], p[1]);
		overlay.getMarker(item).draw(canvas);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event is consumed, but only the finger lift is acted on, so the view never pans or
		// flings as the library's does.
		if (event.getAction() != MotionEvent.ACTION_UP) return true;
		// Top-most overlay and item first, as they are drawn last.
		for (int o = overlays.size() - 1; o >= 0; o--) {
			if (!(overlays.get(o) instanceof ItemizedOverlay)) continue;
			ItemizedOverlay<?> itemized = (ItemizedOverlay<?>) overlays.get(o);
			for (int i = itemized.items.size() - 1; i >= 0; i--) {
				OverlayItem item = itemized.items.get(i);
				float[] p = toPixels(item.getPoint());
				Rect bounds = new Rect(itemized.getMarker(item).getBounds());
				bounds.offset((int) p[0], (int) p[1]);
				if (bounds.contains((int) event.getX(), (int) event.getY()) && itemized.onTap(i)) {
					invalidate();
					return true;
				}
			}
		}
		return true;
	}

}
