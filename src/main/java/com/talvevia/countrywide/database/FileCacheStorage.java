/*
 * Stores downloaded files in a private cache directory and reads them back as bitmaps, optionally
 * downsampled or scaled. Every cache read, write, delete and existence check first turns the
 * caller's key into a path through getFileName, so the same key string must be used for put and
 * for any later get, exists or delete. The directory is created in the constructor and shared by
 * all of these methods. getOldFileName applies the same naming to a separate, older location. The
 * scaling and photo-loading helpers work on bitmaps or Uris directly and never touch the cache
 * directory.
 */
package com.talvevia.countrywide.database;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.util.FloatMath;
import android.util.Log;

import com.veltenia.download.image.ImageManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps cached files under the app cache dir in "talvevia", one file per key, named by its
 * hash.
 */
public final class FileCacheStorage {
	private static final String TAG = FileCacheStorage.class.getSimpleName();

    /**
     * Fixed at construction; every hashed path from getFileName sits directly inside it.
     */
    private final File cacheDir;
    /**
     * Used only by getOldCacheDir, as the fallback directory when external storage is not mounted.
     */
    private Context mContext;
    
	public FileCacheStorage(Context context) {
		mContext = context;
		cacheDir = new File(context.getCacheDir(), "talvevia");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}
	
	public File getCacheStrage() {
		return cacheDir;
	}

	public boolean put(String path, InputStream input) {
		String localFilePath = getFileName(path);
		FileOutputStream fos = null;
		OutputStream os = null;

		try {
			Log.d(TAG, "Input filename - Write file " + path + " to cache.");
			Log.d(TAG, "Full file path - Write file " + localFilePath + " to cache.");
			// Passing false truncates the file, so writing an existing key replaces the old file
			// instead of appending to it.
			fos = new FileOutputStream(localFilePath, false);
			os = new BufferedOutputStream(fos);
			int byteRead = 0;
			byte[] buffer = new byte[1024];
			// Copies in 1 KB chunks until read returns -1. The input stream is not closed here, so
			// the caller still owns it.
			while ((byteRead = input.read(buffer)) != -1) {
				os.write(buffer, 0, byteRead);
			}
			// Closed here, so a failure to write the buffered tail fails the put.
			os.close();
			// Reached only after the full copy and the close succeed, so ImageManager is only ever
			// handed the path of a complete file.
			ImageManager.insertOrUpdateImage(localFilePath);
			Log.d(TAG, "Successfully wrote file " + localFilePath
					+ " (full path) to cache.");
			return true;
		} catch (IOException e) {
			// Removes the partial file so that a later get or exists does not see a truncated
			// entry.
			File f = new File(localFilePath);
			f.delete();
			Log.e(TAG, "Failed to download/cache file (full local filepath): "
					+ localFilePath);
			return false;
		} finally {
			// Closing again after the explicit close in the try block does no harm. Errors here
			// are ignored because the result has already been decided.
			try {
				if (os != null)
					os.close();
				if (fos != null)
					fos.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Decodes the whole cached file at full size. Returns null when the key has no file, the file
	 * cannot be opened, or BitmapFactory cannot decode it.
	 */
	public Bitmap get(String filename) {
		Bitmap b = null;
		InputStream in = null;
		BufferedInputStream buf = null;
		String localFilePath = getFileName(filename);
		try {
			Log.d(TAG, "Trying to read (input filename) file: " + filename);
			Log.d(TAG, "Trying to read (full local filepath) file: "
					+ localFilePath);

			File file = new File(localFilePath);
			if (!file.exists()) {
				Log.d(TAG, "File doesn't exist: " + localFilePath);
				return null;
			}

			in = new FileInputStream(file);
			buf = new BufferedInputStream(in);
			b = BitmapFactory.decodeStream(buf);
			if (b != null) {
				Log.d(TAG, "Successfully loaded image" + localFilePath);
			}
		} catch (FileNotFoundException ex) {
			Log.d(TAG, "FileNotFound: " + localFilePath);
			b = null;
		} catch (IOException e) {
			Log.e(TAG, "Failed input stream while trying to read file: "
					+ localFilePath);
		} finally {
			try {
				if (in != null)
					in.close();
				if (buf != null)
					buf.close();
			} catch (IOException e) {
			}
		}
		return b;
	}

	/**
	 * Uses a two-pass decode: the first pass reads only the image dimensions, and the second
	 * decodes with a sample size based on width and height. Returns null if the file is missing or
	 * cannot be decoded. A null fileName makes getFileName return null; the FileInputStream
	 * constructor then throws NullPointerException, which is caught and also yields null.
	 */
	public Bitmap get(String fileName, int width, int height) {
		Bitmap bitmap = null;
		String localFilePath  = getFileName(fileName);
		Log.d(TAG, "get fileName: " +  fileName + ", width: " + width + " height: " + height  + " localfilepath: " + localFilePath);

		// First only decode bounds
		BitmapFactory.Options options =	new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		try  {
			FileInputStream fis = new FileInputStream(localFilePath);
			BitmapFactory.decodeStream(new BufferedInputStream(fis), null, options);
			fis.close();
			// Both ratios are rounded up. Example: a 2000x1000 file requested at 500x400 gives
			// heightRatio ceil(2.5)=3 and widthRatio ceil(4.0)=4.
			int heightRatio = (int) FloatMath.ceil(options.outHeight / (float) height);
			int widthRatio = (int) FloatMath.ceil(options.outWidth / (float) width);
			// A fresh Options object clears inJustDecodeBounds, so the second pass returns pixels.
			options = new BitmapFactory.Options();

			// The larger ratio wins, so in the example above inSampleSize becomes 4. When both
			// ratios are 1 or less, the image is decoded at full size.
			if (heightRatio > 1 || widthRatio > 1)  {
				if (heightRatio > widthRatio) {
					options.inSampleSize = heightRatio;
				} else {
					options.inSampleSize = widthRatio;
				}
			}

			options.inPurgeable = true;
			options.inInputShareable = true;
			// The bounds-pass stream is already consumed and closed, so the file is opened again
			// for the real decode.
			fis = new FileInputStream(localFilePath);
			bitmap = BitmapFactory.decodeStream(fis, null, options);
			fis.close();
		}  catch(FileNotFoundException e) {
			Log.e(TAG, "File: "+ fileName + " does not exist");
		} catch (IOException e) {
			Log.e(TAG, "Failed input stream while trying to read file: " + fileName);
		} catch (NullPointerException e) {
			Log.e(TAG, "Created a null bitmap from file: " + fileName);
		}

		return bitmap;
	}

	/**
	 * Checks the hashed cache path first, then treats the argument as a literal filesystem path.
	 * So a key that is itself an existing file path reports true, even though get looks only at
	 * the hashed path.
	 */
	public boolean exists(String filename) {
		String localFilePath = getFileName(filename);
		boolean result = new File(localFilePath).exists();
		if (!result) {
			result = new File(filename).exists();
		}
		Log.d(TAG, "Does " + localFilePath + " exist in the cache? -> "	+ result);
		Log.d(TAG, "Input filename was: " + filename);
		return result;
	}

	public boolean delete(String path) {
		boolean ret = false;
		try {
			File f = new File(getFileName(path));
			// File.delete returns false when no such file exists, so false means either nothing
			// was cached or the removal failed.
			ret = f.delete();
		} catch (SecurityException se) {
			Log.e(TAG, "Permission denied to delete file " + path, se);
		}
		return ret;
	}

	public String getFileName(String filename) {
		String result = null;
		if (filename != null) {
			// The key's String.hashCode becomes the file name, so any two keys with equal hash
			// codes share one file. Example: the key "abc" hashes to 96354, giving cacheDir/96354;
			// a negative hash gives a name that starts with '-'.
			result = cacheDir.getPath() + "/" + String.valueOf(filename.hashCode());
		} else {
			Log.e(TAG, "Null filename passed to getFileName");
		}
		return result;
    }

	public String getOldFileName(String filename) {
		String result = null;
		if (filename != null) {
			// Uses the same hash naming as getFileName, but under getOldCacheDir.
			result = getOldCacheDir().getPath() + "/" + String.valueOf(filename.hashCode());
		} else {
			Log.e(TAG, "Null filename passed to getFileName");
		}
		return result;
	}
    
    /**
	 * Get the old cache dir used by the app
	 * 
	 * @return the file directory
	 */
	private File getOldCacheDir() {
		File cacheDir;
		String sdState = Environment.getExternalStorageState();
		// Prefers a pw folder on external storage when it is mounted; otherwise uses the app's
		// internal cache root, not the talvevia subfolder used by cacheDir.
		if (sdState.equals(android.os.Environment.MEDIA_MOUNTED)) {
			File sdDir = Environment.getExternalStorageDirectory();
			cacheDir = new File(sdDir, "pw");
		} else {
			cacheDir = mContext.getCacheDir();
		}
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		return cacheDir;
	}

	/**
	 * Shrinks a bitmap to maxWidth while keeping its aspect ratio; a bitmap that is not too wide
	 * is returned as the same instance. Example: 1000x600 with maxWidth 500 gives ratio 2.0 and a
	 * 500x300 result. On success origBitmap is recycled, so callers must use only the returned
	 * bitmap. On OutOfMemoryError the original comes back unchanged.
	 */
	public Bitmap scaleBitmapForWidth(Bitmap origBitmap, int maxWidth) {
		Bitmap resizedBitmap = origBitmap;
		int width = origBitmap.getWidth();
		int height = origBitmap.getHeight();

		if (width > maxWidth) {
			float ratio = (float) width / (float) maxWidth;
			float newWidth = (float) width / ratio;
			// Casting to int truncates. For example, a height of 601 at ratio 2.0 becomes 300.
			float newHeight = (float) height / ratio;

			try {
				resizedBitmap = Bitmap.createScaledBitmap(origBitmap,
						(int) newWidth, (int) newHeight, false);
				origBitmap.recycle();
			} catch (OutOfMemoryError oome) {
				Log.i(TAG, "couldn't scale image, oh well.", oome);
			}
		}
		return resizedBitmap;
	}

	/**
	 * Same recycle and fallback rules as scaleBitmapForWidth, keyed on height. Example: 800x1600
	 * with maxHeight 400 gives ratio 4.0 and a 200x400 result.
	 */
	public Bitmap scaleBitmapForHeight(Bitmap origBitmap, int maxHeight) {
		Bitmap resizedBitmap = origBitmap;
		int width = origBitmap.getWidth();
		int height = origBitmap.getHeight();

		if (height > maxHeight) {
			float ratio = (float) height / (float) maxHeight;
			float newWidth = (float) width / ratio;
			float newHeight = (float) height / ratio;

			try {
				resizedBitmap = Bitmap.createScaledBitmap(origBitmap,
						(int) newWidth, (int) newHeight, false);
				origBitmap.recycle();
			} catch (OutOfMemoryError oome) {
				Log.i(TAG, "couldn't scale image, oh well.", oome);
			}
		}
		return resizedBitmap;
	}

	/**
	 * Loads a photo from a file Uri, downsampled by a power of two when it is taller than
	 * maxAllowedHeight, then rotates it upright using its EXIF orientation. If the EXIF read or
	 * the rotation throws IOException or OutOfMemoryError, the unrotated decoded bitmap is
	 * returned.
	 */
	public Bitmap loadFileAtMaxSize(Uri photoUri, int maxAllowedHeight) {
		Bitmap pictureBitmap = null;
		int orientation = ExifInterface.ORIENTATION_NORMAL;

		BitmapFactory.Options options = new BitmapFactory.Options();
		String fullPath = photoUri.getPath();
		options.inJustDecodeBounds = true; // we only want the bounds
		BitmapFactory.decodeFile(fullPath, options);
		options.inJustDecodeBounds = false; // bring the datas.

		// have a point that is a sample size, based on the max height we are
		// willing to accept.
		if (options.outHeight > maxAllowedHeight) {
			// Integer division floors the ratio. For example, a height of 3000 with a limit of 800
			// gives 3.
			int sampleSize = options.outHeight / maxAllowedHeight;
			options.inSampleSize = sampleSize;
			// The loop keeps only the highest set bit of sampleSize. The mask starts at bit 31,
			// and each arithmetic shift adds the next lower bit. The bits above the first match
			// are already known to be zero in sampleSize, so the first non-zero AND is a single
			// power of two: 3 becomes 2, and 5 becomes 4.
			int powerOfTwo = Integer.MIN_VALUE; // equal to 0x80000000,
			                                    // sign extended
			for (int i = 0; i < 32; ++i) {
				int maskBit = sampleSize & powerOfTwo;
				powerOfTwo >>= 1;
				if (maskBit != 0) {
					options.inSampleSize = maskBit;
					break;
				}
			}
		}

		try {
			pictureBitmap = BitmapFactory.decodeFile(fullPath, options);

			/*
			 * Check the image's orientation and rotate the bitmap
			 * appropriately.
			 */
			ExifInterface exif = new ExifInterface(fullPath);
			// Returns -1 when the file has no orientation tag; getDegrees maps that to 0, so no
			// rotation happens.
			orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, -1);

			int degrees = this.getDegrees(orientation);
			if (degrees > 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(degrees);
				Bitmap new_bitmap = Bitmap.createBitmap(pictureBitmap, 0, 0,
						pictureBitmap.getWidth(), pictureBitmap.getHeight(),
						matrix, true);
				// The decoded bitmap is recycled only after the rotated copy has been created.
				pictureBitmap.recycle();
				pictureBitmap = new_bitmap;
			}
		} catch (IOException e) {
			Log.e(TAG, "", e);
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "", e);
		}

		return pictureBitmap;
	}
	
	/**
	 * Only the three plain rotation values give non-zero degrees. Flip, transpose, normal and
	 * unknown orientations all give 0.
	 */
	private int getDegrees(int orientation) {
		int rotate_degrees = 0;
		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90: {
			rotate_degrees = 90;
			break;
		}
		case ExifInterface.ORIENTATION_ROTATE_180: {
			rotate_degrees = 180;
			break;
		}
		case ExifInterface.ORIENTATION_ROTATE_270: {
			rotate_degrees = 270;
			break;
		}
		default: {
			rotate_degrees = 0;
			break;
		}
		}
		return rotate_degrees;
	}
    
}
