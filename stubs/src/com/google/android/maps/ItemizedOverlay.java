// Plain stand-in for Google Maps v1's com.google.android.maps.ItemizedOverlay (the Maps add-on
// library): a list of OverlayItems that the MapView draws with their markers and passes taps to.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable defaultMarker;
	final List<Item> items = new ArrayList<Item>();
	Item focus;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/**
	 * Sets the marker's bounds so that its bottom centre lies on the item's point.
	 */
	protected static Drawable boundCenterBottom(Drawable balloon) {
		int width = balloon.getIntrinsicWidth();
		balloon.setBounds(-width / 2, -balloon.getIntrinsicHeight(), width - width / 2, 0);
		return balloon;
	}

	/**
	 * Reads the items again through size() and createItem().
	 */
	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++)
			items.add(createItem(i));
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected boolean onTap(int index) {
		return false;
	}

	/**
	 * The focused item is drawn on top of the others.
	 */
	public void setFocus(Item item) {
		focus = item;
	}

	Drawable getMarker(OverlayItem item) {
		return item.getMarker() != null ? item.getMarker() : defaultMarker;
	}

}
