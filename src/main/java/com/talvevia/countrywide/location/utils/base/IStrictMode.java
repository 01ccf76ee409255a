package com.talvevia.countrywide.location.utils.base;

/**
 * 
 * This interface introduces the {@link #enableStrictMode()} method.
 * Implementations will contain StrictMode checks.
 *
 */
public interface IStrictMode {

	/**
	 * Enables StrictMode features.
	 */
	public abstract void enableStrictMode();

}
