/*
 * Callback contract for loading a bitmap into a view: it supplies the Activity and target View and
 * receives downloading, done or a negative failed reason code.
 */
package com.veltenia.download.image.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

public interface ImageListener {
	
	public static final int STATUS_FAIL_NO_URL = -1;
	public static final int STATUS_FAIL = -2;
	
	public Activity getActivity();
	
	public View getBitmapHolder ();
	
	public void done (Bitmap bitmap);
	
	public void failed(int reason);

	public void downloading();
	
}
