/*
 * Implements screen navigation for the handset layout. Each on method builds one of the app's
 * typed intents from the given ids or values and starts it from the caller's context. The get
 * methods work on the receiving side, reading those values back out of the activity's launch
 * intent through the same intent classes. Each onX/getX pair must therefore use the same intent
 * type. Of these methods, only onEmail also records an analytics event before navigating.
 */
package com.talvevia.countrywide.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talvevia.countrywide.Constants;
import com.talvevia.countrywide.intent.AgentDetailsIntent;
import com.talvevia.countrywide.intent.EPCIntent;
import com.talvevia.countrywide.intent.EmailAgentIntent;
import com.talvevia.countrywide.intent.FilterIntent;
import com.talvevia.countrywide.intent.GalleryIntent;
import com.talvevia.countrywide.intent.InfoScreenIntent;
import com.talvevia.countrywide.intent.ListIntent;
import com.talvevia.countrywide.intent.NoteIntent;
import com.talvevia.countrywide.intent.PropertyDetailsIntent;
import com.talvevia.countrywide.intent.PropertyMapIntent;
import com.talvevia.countrywide.tracking.GoogleAnalyticsUtil;

public class HandsetNavigationUtil implements NavigationUtil {

  @Override
  public void onEmail(Context context, int idType, int id) {
    // Recorded with no label and -1 as the value. The event is dropped if the tracker has not been
    // started.
    GoogleAnalyticsUtil.trackEvent(GoogleAnalyticsUtil.CATEGORY_CONTACT, GoogleAnalyticsUtil.ACTION_CONTACT_AGENT_EMAIL,
        null, -1);
    EmailAgentIntent intent = new EmailAgentIntent(context, idType, id);
    context.startActivity(intent);
  }

  @Override
  public void onAgentDetails(Context context, int agentId) {
    AgentDetailsIntent intent = new AgentDetailsIntent(context, agentId);
    context.startActivity(intent);
  }

  @Override
  public void onAgentList(Context context) {
    // list type 2: branch list
    ListIntent intent = new ListIntent(context, Constants.AGENT_LIST_TYPE, -1);
    // CLEAR_TOP brings an existing list activity in the back stack to the front and closes the
    // activities above it, rather than stacking a second list on top.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    context.startActivity(intent);
  }

  @Override
  public void onPropertyList(Context context, int filterId) {
    // list type 1: property list
    ListIntent intent = new ListIntent(context, Constants.PROPERTY_LIST_TYPE, filterId);
    // Uses the same CLEAR_TOP behaviour as the agent list, so reopening the property list returns
    // to the list already in the back stack instead of growing it.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    context.startActivity(intent);
  }

  @Override
  public void onPropertyDetails(Context context, int idProperty) {
    PropertyDetailsIntent detailsIntent = new PropertyDetailsIntent(context, idProperty);
    context.startActivity(detailsIntent);
  }

  @Override
  public void onInfo(Context context) {
    InfoScreenIntent intent = new InfoScreenIntent(context);
    context.startActivity(intent);
  }

  @Override
  public void onFilter(Context context, int listType) {
    FilterIntent intent = new FilterIntent(context, listType);
    context.startActivity(intent);
  }

  @Override
  public void onGallery(Context context, int propertyId, String imageUrl) {
    GalleryIntent intent = new GalleryIntent(context, propertyId, imageUrl);
    context.startActivity(intent);
  }

  @Override
  public void onNote(Context context, int propertyId) {
    NoteIntent intent = new NoteIntent(context, propertyId);
    context.startActivity(intent);
  }

  @Override
  public void onMap(Context context, double latitude, double longitude, String propertyAddress,
      String propertySummary, String propertyPhotoUrl ){
    // The photo URL string is parsed into a Uri for the map intent, while the coordinates, address
    // and summary pass through unchanged.
    PropertyMapIntent intent = new PropertyMapIntent(context,  latitude,  longitude,propertyAddress,propertySummary, Uri.parse(propertyPhotoUrl) );
    context.startActivity(intent);
  }

  @Override
  public int getPropertyIdForGallery(Activity activity) {
    // Reads the property id that onGallery put into the launch intent. The activity must have been
    // started through a GalleryIntent.
    return GalleryIntent.getPropertyId(activity.getIntent());
  }

  @Override
  public String getPropertyImageUrlForGallery(Activity activity) {
    // Counterpart of onGallery's imageUrl argument, read from the same launch intent.
    return GalleryIntent.getPropertyImageUrl(activity.getIntent());
  }

  @Override
  public void onEpc(Context context, String url) {
    EPCIntent intent = new EPCIntent(context, url);
    context.startActivity(intent);
  }

  @Override
  public String getEpcUrl(Activity activity) {
    // Counterpart of onEpc, returning the URL that was stored in the activity's launch intent.
    return EPCIntent.getEPCUrl(activity.getIntent());
  }

}
