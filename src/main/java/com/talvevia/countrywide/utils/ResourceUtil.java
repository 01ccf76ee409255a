/*
 * Looks up the app's resources by name at run time instead of through generated R constants. Every
 * getter first resolves the name to an id with getResourceId, searching the app's own package
 * under the type folder given by one of the constants. It then reads the value through Resources.
 * A misspelt name or wrong type therefore throws a RuntimeException rather than returning 0.
 */
package com.talvevia.countrywide.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ResourceUtil {

  /**
   * The values are the resource type names that Android uses for folders and getIdentifier, such
   * as "dimen" and "bool", not the longer Java names of the constants.
   */
  public  static final String STYLE = "style";
  public  static final String ANIM = "anim";
  public  static final String STRING = "string";
  public  static final String BOOLEAN = "bool";
  public  static final String ARRAY = "array";
  public  static final String LAYOUT = "layout";
  public  static final String ID = "id";
  public  static final String DRAWABLE = "drawable";
  public  static final String COLOR = "color";
  public  static final String RAW = "raw";
  public  static final String DIMENSION = "dimen";
  public  static final String MENU = "menu";
  public  static final String INTEGER = "integer";


/**
 * getIdentifier returns 0 when no resource matches, and 0 is not a valid resource id, so that case
 * throws with the name and type in the message. For example, getResourceId(ctx, "title", STRING)
 * finds R.string.title in the package of ctx.
 */
public static int getResourceId(Context context, String resourceName, String folder) {
    int id = context.getResources().getIdentifier(resourceName, folder, context.getPackageName());
    if (id == 0) {
        throw new RuntimeException("unable to find resource " + resourceName + " (type " + folder + ")");
    }
    return id;
}

  

  public static Integer getInteger(Context context, String resourceName) {
    // Boxes the value into an Integer, but a failed lookup still throws rather than returning
    // null.
    return Integer.valueOf(context.getResources().getInteger(getResourceId(context, resourceName, INTEGER)));
  }

  
public static int getStyleResourceId(Context context, String resourceName) {
    return getResourceId(context, resourceName, STYLE);
}

  
  public static int getStringResourceId(Context context, String resourceName) {
		return getResourceId(context, resourceName, STRING);
	}

public static int getAnimResourceId(Context context, String resourceName) {
		return getResourceId(context, resourceName, ANIM);
	}

  
	public static String getString(Context context, String resourceName) {
		return context.getString(getResourceId(context, resourceName, STRING));
	}

	public static String getString(Context context, String resourceName, Object... formatArgs) {
		// formatArgs fill the string's format placeholders in the way String.format does.
		return context.getResources().getString(getResourceId(context, resourceName, STRING), formatArgs);
	}

  public static int getBooleanResourceId(Context context, String resourceName) {
    return getResourceId(context, resourceName, BOOLEAN);
  }

  
  public static boolean getBoolean(Context context, String resourceName) {
    return context.getResources().getBoolean(getBooleanResourceId(context, resourceName));
  }
  
  public static int[] getIntArray(Context context, String resourceName) {
		// Integer and string arrays share the "array" type, so a name resolves to an id the same
		// way for both getters.
		return context.getResources().getIntArray(getResourceId(context, resourceName, ARRAY));
	}

	public static String[] getStringArray(Context context, String resourceName) {
		return context.getResources().getStringArray(getResourceId(context, resourceName, ARRAY));
	}


	public static int getLayoutResourceId(Context context, String resourceName) {
		return getResourceId(context, resourceName, LAYOUT);
	}

	public static int getViewResourceId(Context context, String resourceName) {
		// Looks up a view id, the kind declared with android:id, rather than a layout.
		return getResourceId(context, resourceName, ID);
	}

	
	public static int getDrawableResourceId(Context context, String resourceName) {
		return getResourceId(context, resourceName, DRAWABLE);
	}

	public static Drawable getDrawable(Context context, String resourceName) {
		return context.getResources().getDrawable(getDrawableResourceId(context, resourceName));
	}

	public static int getColorResourceId(Context context, String resourceName) {
		return getResourceId(context, resourceName, COLOR);
	}

	public static int getColor(Context context, String resourceName) {
		return context.getResources().getColor(getColorResourceId(context, resourceName));
	}

	public static int getRawResourceId(Context context, String resourceName) {
		return getResourceId(context, resourceName, RAW);
	}

	public static int getDimensionResourceId(Context context, String resourceName) {
		return getResourceId(context, resourceName, DIMENSION);
	}

	public static float getDimension(Context context, String resourceName) {
		// Returns the raw float in pixels for the current display. getDimensionInPixel below
		// instead returns a whole pixel size, and it never returns 0 for a non-zero dimension.
		return context.getResources().getDimension(getDimensionResourceId(context, resourceName));
	}

	public static int getDimensionInPixel(Context context, String resourceName) {
		return context.getResources().getDimensionPixelSize(getDimensionResourceId(context, resourceName));
	}

	
	public static int getMenuResourceId(Context context, String resourceName) {
		// Returns the id of a menu resource so a menu can be inflated by name.
		return getResourceId(context, resourceName, MENU);
	}	

}
