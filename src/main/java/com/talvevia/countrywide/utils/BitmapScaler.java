/*
 * Implements ImageScaler with a target width and height fixed at construction. Both write-time
 * hooks opt out, so only getWidth and getHeight describe the bound.
 */
package com.talvevia.countrywide.utils;

import android.graphics.Bitmap;

import com.veltenia.download.image.util.ImageScaler;

/**
 * Bounds a picture to the given size when it is read from the cache. The cached file is shared by
 * every screen, so it is written as downloaded and never scaled before that.
 */
public class BitmapScaler implements ImageScaler {
	private final int width;
	private final int height;

	public BitmapScaler(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public boolean getDoScaleBeforeWriteToDisk() {
		return false;
	}

	@Override
	public Bitmap scaleBitmapBeforeWriteToDisk(Bitmap bitmap) {
		// Hands back the same bitmap object, in line with the false answer above.
		return bitmap;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}
}
