package com.veltenia.download.image.util;

import android.graphics.Bitmap;

/**
 * Decides whether and how a downloaded bitmap is shrunk before it is stored on disk.
 */
public interface ImageScaler {

	/**
	 * If bitmap should be scaled down before written to disk
	 */
	public boolean getDoScaleBeforeWriteToDisk();
	
	/**
	 * Returns scaled bitmap to be written on disk
	 */
	public Bitmap scaleBitmapBeforeWriteToDisk (Bitmap bitmap);

	public int getWidth();

	public int getHeight();

}
