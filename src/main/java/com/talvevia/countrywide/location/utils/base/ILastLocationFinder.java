package com.talvevia.countrywide.location.utils.base;

import android.location.Location;
import android.location.LocationListener;

/**
 * 
 * Interface defining methods required to find the last best location available to the system.
 *
 */
public interface ILastLocationFinder {

  /**
   * Sets the LocationListener that the implementation reports changed locations to. The interface
   * puts no rule on null.
   */
  public abstract void setChangedLocationListener(LocationListener locationListener);

  /**
   * Method will be invoked for retrieving the last best location available.
   * 
   * @param minDistanceM Minimum distance
   * @param minTimeMillis Minimum time in milliseconds
   * @return the last best location available
   */
  public abstract Location getLastBestLocation(int minDistanceM, long minTimeMillis);
  
  /**
   * Cancels a pending search for the last best location.
   */
  public abstract void cancel();

}
