/*
 * Checked exception that carries a message, a cause or both; ImageManager's constructor throws it
 * when it cannot create the cache directory.
 */
package com.veltenia.download.image;

public class ImageManagerException extends Exception
{
	public ImageManagerException(String message, Throwable t)
	{
		super( message, t );
	}

	public ImageManagerException(String message)
	{
		super( message );
	}

	/**
	 * With only a cause, Exception sets the message to the cause's toString(), or to null when the
	 * cause is null.
	 */
	public ImageManagerException(Throwable throwable)
	{
		super( throwable );
	}
}
