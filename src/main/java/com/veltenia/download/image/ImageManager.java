package com.veltenia.download.image;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;

import com.veltenia.download.image.db.ImageTable;
import com.veltenia.download.image.util.ImageListener;
import com.veltenia.download.image.util.ImageScaler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

public class ImageManager
{
	private static final String TAG = ImageManager.class.getSimpleName();

	private static final long DO_NOT_DELETE_FILES = -1;

	private static SQLiteDatabase mDb;

	/* Milliseconds to delete old pictures */
	private static long mTimeToKeepImages = DateUtils.WEEK_IN_MILLIS;

	/* List of all the images, written by the loader thread and read on the UI thread */
	private final Map<String, SoftReference<Bitmap>> imageMap = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
	private final File cacheDir;

	/**
	 * One queue per ImageManager, so only its own loader takes its images, into its cache directory
	 * and memory map.
	 */
	private final ImageQueue imageQueue = new ImageQueue();
	/* How long an idle loader waits for another image before it ends */
	private static final long LOADER_IDLE_MILLIS = DateUtils.SECOND_IN_MILLIS;
	/* Ends once its queue stays empty, leaving a new loader, not yet started, for queueImage to start */
	private volatile Thread imageLoaderThread = new Thread( new ImageQueueManager() );

	/**
	 * Throws if the cache directory is missing and cannot be created. When external storage is
	 * used, dirName is ignored and the app's external files directory is the cache.
	 */
	public ImageManager(Context context, String dirName, boolean canUserClearCache) throws
			ImageManagerException
	{
		// Make background thread low priority, to avoid affecting UI performance
		imageLoaderThread.setPriority( Thread.MIN_PRIORITY );

		// Find the dir to save cached images
		String sdState = android.os.Environment.getExternalStorageState();

		/* If the user may clear the cache OR we don't have access to the sd card OR below Android 2.2 */
		if( canUserClearCache || !android.os.Environment.MEDIA_MOUNTED.equals( sdState ) || Build.VERSION_CODES.FROYO > Build.VERSION.SDK_INT )
		{
			// Use internal storage
			// Internal cache is used when the user may clear it, when the SD card is not mounted,
			// or below API 8, where getExternalFilesDir is unavailable.
			cacheDir = new File( context.getCacheDir(), dirName );
		}
		else
		{
			// Use external storage (available from API level 8)
			cacheDir = context.getExternalFilesDir( null );
		}

		if( !cacheDir.exists() )
		{
			boolean mkdirsSuccess = cacheDir.mkdirs();
			if( !mkdirsSuccess )
			{
				throw new ImageManagerException( String.format( "unable to create %s", cacheDir.getAbsolutePath() ) );
			}
		}
	}


	/* ----------------------------------------===[ PUBLIC METHODS ]    ----------------------------------------------------*/

	public void setImageFromURL(String url, ImageListener imageListener, ImageScaler imageScaler)
	{
		// A null or empty URL reports failed(STATUS_FAIL_NO_URL) straight away, on the caller's thread.
		if( url != null && url.length() > 0 )
		{
			// Set the imageListener view object to be used for validation when later returning the image
			if( imageListener != null && imageListener.getBitmapHolder() != null )
				imageListener.getBitmapHolder().setTag( url );

			// The holder's tag is set to the URL first, so a late result for an old URL can be
			// told apart once the view is reused.
			ImageReference imageReference = new ImageReference( url, imageListener, imageScaler );

			// The SoftReference may have been cleared by the garbage collector, so the bitmap
			// itself is checked, not just the key.
			if( imageMap.containsKey( url ) && imageMap.get( url ) != null && imageMap.get( url ).get() != null )
			{
				// The image is already loaded, so call done
				if( imageReference.imageListener != null )
					imageReference.imageListener.done( imageMap.get( url ).get() );
			}
			else
			{
				// The image has not been downloaded yet, so start downloading in background and set on done
				if( imageReference.imageListener != null )
					imageReference.imageListener.downloading();

				queueImage( imageReference );
			}
		}
		else
		{
			// The URL not set, so call fail
			if( imageListener != null )
				imageListener.failed( ImageListener.STATUS_FAIL_NO_URL );
		}
	}


	/* ----------------------------------------===[ PRIVATE METHODS ]    ---------------------------------------------------*/

	private void queueImage(ImageReference imageReference)
	{
		// This ImageReference is going to the QUEUE, and will be processed at some point...
		synchronized( imageQueue.imageRefs )
		{
			// The queue is a Stack, so the most recently requested image is loaded first.
			// notifyAll must run under the same lock the loader waits on.
			imageQueue.imageRefs.push( imageReference );
			imageQueue.imageRefs.notifyAll();
		}

		// Start thread if it's not started yet
		if( imageLoaderThread.getState() == Thread.State.NEW )
			imageLoaderThread.start();
	}

	/**
	 * Runs on the loader thread. Returns null on a null reference or any error; the caller then
	 * reports failed(STATUS_FAIL).
	 */
	private Bitmap getBitmap(ImageReference imageReference)
	{
		Bitmap bmp = null;

		if( imageReference != null )
			try
			{
				// The file name is the URL's hash code, so the same URL always maps to the same
				// cache file.
				final File imageFile = new File( cacheDir.getPath() + "/" + imageReference.url.hashCode() );

				// Is the bitmap in our cache?
				if( !imageFile.exists() || isFileOld( imageFile.getAbsolutePath() ) )
				{
					// Without initializeDb there is no expiry tracking, and files are only
					// re-downloaded when missing.
					if( mDb != null )
					{
						// If the imageFile exists, remove it from the database
						ImageTable.delete( mDb, imageFile.getAbsolutePath() );
					}

					// If the imageFile exists, then there were a problem elsewhere... perhaps it was downloaded partially.
					imageFile.delete();

					// Download the bitmap and write to cache
					downloadAndWriteFile( imageReference, imageFile );
				}

				// At this point we must have the bitmap in the cache directory
				if( imageReference.imageScaler == null || imageReference.imageScaler.getDoScaleBeforeWriteToDisk() )
				{
					// No scaling on read from disk
					bmp = BitmapFactory.decodeFile( imageFile.getPath() );
				}
				else
				{
					// Scale the bitmap on read from disk
					final BitmapFactory.Options opts = new BitmapFactory.Options();
					// The first pass reads only the dimensions and allocates no pixels. It
					// consumes the stream, so a second stream is opened to decode.
					opts.inJustDecodeBounds = true;
					final FileInputStream fs = new FileInputStream( imageFile.getAbsolutePath() );
					BitmapFactory.decodeStream( new BufferedInputStream( fs ), null, opts );
					fs.close();

					int targetHeight = opts.outHeight;
					int targetWidth = opts.outWidth;
					// Compute the inSampleSize from the larger ratio to decrease the memory
					// taken by the Bitmap in the memory cache.
					if( imageReference.imageScaler != null )
					{
						targetHeight = imageReference.imageScaler.getHeight();
						targetWidth = imageReference.imageScaler.getWidth();
					}

					// Example: a 1200x800 file with a 300x200 target gives ratios 4 and 4, so
					// inSampleSize is 4. A 1000-high file for 300 gives ceil(3.33) = 4.
					final int heightRatio = (int) Math.ceil( opts.outHeight / (float) targetHeight );
					final int widthRatio = (int) Math.ceil( opts.outWidth / (float) targetWidth );
					opts.inSampleSize = 1;
					opts.inJustDecodeBounds = false;
					// Only shrinks: when the file is no larger than the target, inSampleSize stays
					// 1.
					if( heightRatio > 1 || widthRatio > 1 )
					{
						if( heightRatio > widthRatio )
						{
							opts.inSampleSize = heightRatio;
						}
						else
						{
							opts.inSampleSize = widthRatio;
						}
					}

					// Lets the system reclaim the pixel memory under pressure and decode again
					// later.
					opts.inPurgeable = true;
					opts.inInputShareable = true;

					final FileInputStream fs2 = new FileInputStream( imageFile.getAbsolutePath() );
					bmp = BitmapFactory.decodeStream( fs2, null, opts );
					fs2.close();
				}

			}
			catch( Exception ex )
			{
				ex.printStackTrace();
			}

		return bmp;
	}

	private void downloadAndWriteFile(ImageReference imageReference, File file)
	{
		// Start downloading from web and write to file
		FileOutputStream outputStream = null;
		HttpURLConnection conn = null;

		try
		{
			final URL url = new URL( imageReference.url );
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput( true );
			conn.connect();
			// Every image is re-encoded as JPEG at quality 100, whatever format the server sent.
			Bitmap image = BitmapFactory.decodeStream( conn.getInputStream() );

			// Scale the image before write to disk if true
			if( imageReference.imageScaler != null && imageReference.imageScaler.getDoScaleBeforeWriteToDisk() )
			{
				image = imageReference.imageScaler.scaleBitmapBeforeWriteToDisk( image );
			}

			Log.d( TAG, "Writing image to cache dir, file: " + file.getPath() + " url: " + imageReference.url );
			outputStream = new FileOutputStream( file );
			image.compress( Bitmap.CompressFormat.JPEG, 100, outputStream );
			image.recycle();

			// The database row is written only after a successful write, so a failed download
			// leaves no row.
			insertOrUpdateImage( file.getPath() );
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
			Log.e( TAG, "downloadAndWriteFile exception " + ex.getMessage() );
			// Removes a partial file so the next request downloads it again instead of decoding a
			// broken file.
			file.delete();
		}
		finally
		{
			if( outputStream != null )
			{
				try
				{
					outputStream.close();
				}
				catch( Exception ex )
				{
				}
			}
			// Closes the connection's stream and releases its socket
			if( conn != null )
				conn.disconnect();
		}
	}


	/* ----------------------------------------===[ STATIC METHODS ]    ----------------------------------------------------*/

	public static void setTimeToKeepImages(long timeToKeepImages)
	{
		mTimeToKeepImages = timeToKeepImages;
	}

	/**
	 * Runs on its own thread. Nothing is done when expiry was set to DO_NOT_DELETE_FILES (-1).
	 */
	public static void deleteOldImages(final SQLiteDatabase database)
	{
		if( mTimeToKeepImages != DO_NOT_DELETE_FILES )
		{
			new Thread( new Runnable()
			{
				@Override
				public void run()
				{
					// The query and the row delete use the same expiry, so the rows removed match
					// the files deleted.
					final long date = System.currentTimeMillis() - mTimeToKeepImages;
					final Cursor cursor = ImageTable.get( database, date );
					Log.d( TAG, "ImageManager deleting: " + cursor.getCount() + " old images." );
					if( cursor.moveToFirst() )
					{
						do
						{
							final File file = new File( cursor.getString( cursor.getColumnIndex( "path" ) ) );
							file.delete();
						} while( cursor.moveToNext() );
					}
					cursor.close();

					// Now we can remove all entries from the database
					ImageTable.delete( database, mTimeToKeepImages );
				}
			} ).start();
		}
	}


	/* ----------------------------------------===[ DATABASE RELATED METHODS ]    ----------------------------------------*/

	private boolean isFileOld(String path)
	{
		boolean retVal = false;
		if( mTimeToKeepImages != DO_NOT_DELETE_FILES && mDb != null )
		{
			final long timeStamp = ImageTable.getTimeStamp( mDb, path );
			// A timestamp of 0 or less is never treated as old.
			if( timeStamp > 0 && timeStamp < ( System.currentTimeMillis() - mTimeToKeepImages ) )
			{
				retVal = true;
			}
		}
		return retVal;
	}

	public static void insertOrUpdateImage(String path)
	{
		if( mDb != null )
		{
			ImageTable.insertOrUpdate( mDb, path );
		}
	}

	/**
	 * Must be called before images are loaded for expiry and tracking to work, because mDb is
	 * static and shared.
	 */
	public static void initializeDb(SQLiteDatabase database)
	{
		mDb = database;
		ImageTable.createTableIfNotExist( database );
	}


	/* ----------------------------------------===[ PRIVATE CLASSES ]    ---------------------------------------------------*/

	private class ImageReference
	{
		public String url;
		public ImageListener imageListener;
		public ImageScaler imageScaler;

		public ImageReference(String url, ImageListener imageListener, ImageScaler imageScaler)
		{
			this.url = url;
			this.imageListener = imageListener;
			this.imageScaler = imageScaler;
		}

		/**
		 * Two references are equal only when both holders have non-null tags that are equal.
		 */
		@Override
		public boolean equals(Object obj)
		{
			boolean retVal = false;
			if( obj instanceof ImageReference )
			{
				final ImageReference imageRef = (ImageReference) obj;
				// Check if both tags are not null before compare
				if(
						isTagNotNull( this ) && isTagNotNull( imageRef ) &&
								this.imageListener.getBitmapHolder().getTag().equals( imageRef.imageListener.getBitmapHolder().getTag() )
						)
				{
					retVal = true;
				}
			}
			return retVal;
		}

		@Override
		public int hashCode()
		{
			return super.hashCode();
		}

		private boolean isTagNotNull(ImageReference imageRef)
		{
			return imageRef != null &&
					imageRef.imageListener != null &&
					imageRef.imageListener.getBitmapHolder() != null &&
					imageRef.imageListener.getBitmapHolder().getTag() != null;
		}
	}

	private static class ImageQueue
	{
		private final Stack<ImageReference> imageRefs = new Stack<ImageReference>();
	}

	private class ImageQueueManager implements Runnable
	{
		@Override
		public void run()
		{
			try
			{
				do
				{
					// Wait a moment for an image to arrive, if empty, and end when none came, so a
					// discarded ImageManager is not kept alive. This is done under the lock, so a push
					// and its notifyAll cannot fall between the check and the wait or the end; the new
					// loader, not yet started, starts on the next push.
					synchronized( imageQueue.imageRefs )
					{
						if( imageQueue.imageRefs.isEmpty() )
						{
							// Wakes on notifyAll from queueImage. An interrupt while waiting
							// throws InterruptedException and ends the loop.
							imageQueue.imageRefs.wait( LOADER_IDLE_MILLIS );
						}
						if( imageQueue.imageRefs.isEmpty() )
						{
							imageLoaderThread = new Thread( new ImageQueueManager() );
							return;
						}
					}

					ImageReference imageRefToLoad = null;
					// If we got an image here, then take it from the stack and make the top image the new imageToLoad
					synchronized( imageQueue.imageRefs )
					{
						if( !imageQueue.imageRefs.isEmpty() )
						{
							imageRefToLoad = imageQueue.imageRefs.pop();
						}
					}

					final ImageReference reference = imageRefToLoad;

					final Bitmap bitmap = getBitmap( imageRefToLoad );

					// Store the bitmap in the imageMap
					if( bitmap != null )
					{
						imageMap.put( reference.url, new SoftReference<Bitmap>( bitmap ) );

						// Listener callbacks are posted to the UI thread of the listener's
						// activity. When there is no activity, no callback is made.
						if( reference != null && reference.imageListener != null && reference.imageListener.getActivity() != null )
							reference.imageListener.getActivity().runOnUiThread( new Runnable()
							{
								@Override
								public void run()
								{
									final View bitmapHolder = reference.imageListener.getBitmapHolder();

									// Did the holder already get a new url set?
									// Then we should not set a bitmap at all!
									if( bitmapHolder != null && reference.url.equals( bitmapHolder.getTag() ) )
									{
										reference.imageListener.done( bitmap );
									}
								}
							} );
					}
					else
					{
						if( reference != null && reference.imageListener != null && reference.imageListener.getActivity() != null )
						{
							reference.imageListener.getActivity().runOnUiThread( new Runnable()
							{
								@Override
								public void run()
								{
									reference.imageListener.failed( ImageListener.STATUS_FAIL );
								}
							} );
						}
					}


				} while( !Thread.interrupted() );
			}
			catch( InterruptedException e )
			{
				// Is ok, our thread wanted to be interrupted...
			}
		}
	}
}
