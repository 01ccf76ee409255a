/*
 * Declares the navigation operations that screens call to open other screens, each taking the
 * Context to start from. It also declares getters that read values back from an Activity's launch
 * intent. The handset implementation starts one intent per call.
 */
package com.talvevia.countrywide.utils;

import android.app.Activity;
import android.content.Context;

public interface NavigationUtil {
  public void onEmail(Context context, int idType, int id);

  public void onAgentDetails(Context context, int agentId);

  public void onAgentList(Context context);

  public void onPropertyList(Context context, int filterId);

  public void onPropertyDetails(Context context, int idProperty);

  public void onInfo(Context context);

  public void onFilter(Context context, int listType);

  public void onGallery(Context context, int propertyId, String imageUrl);

  public int getPropertyIdForGallery(Activity activity);

  public String getPropertyImageUrlForGallery(Activity activity);

  public void onNote(Context context, int propertyId);

  public void onEpc(Context context, String epcUrl);
  
  public String getEpcUrl(Activity activity);

  /**
   * The photo URL is taken as a string; HandsetNavigationUtil turns it into a Uri.
   */
  public void onMap(Context context, double latitude, double longitude, String propertyAddress,
      String propertySummary, String propertyPhotoUrl );
}
