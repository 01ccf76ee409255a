package com.talvevia.countrywide;

/**
 * Each key name below is also its value, so renaming a key string breaks values already stored
 * under the old one.
 */
public class Constants {
	
    public final static String KEY_PROPERTY_SEARCH_TYPE = "KEY_PROPERTY_SEARCH_TYPE";
	
    public final static int PAGE_SIZE_DEFAULT = 10;
	
	public final static String PROPERTY_DEFAULT_SORT_ORDER = "PriceDescending";
	public static final int PROPERTY_TYPE = 13;
	/**
	 * AbstractListActivity and PropertyListFragment compare the search type against this to
	 * choose the buy title.
	 */
	public static final int PROPERTY_TYPE_SALES = -1;
	//This is the list type used in the intent to show the property list (so that it uses a PropertyListFragment instead of an AgentListFragment)
	public static final int PROPERTY_LIST_TYPE = 1;
	public final static int AGENT_TYPE = 15;
	public static final int AGENT_TYPE_SALES = 1;
	//This is the list type used in the intent to show the agent list (so that it uses an AgentListFragment instead of a PropertyListFragment)
	public static final int AGENT_LIST_TYPE = 2;
	
	public static final String KEY_PROPERTY_ID = "KEY_PROPERTY_ID";
	
	public static final String KEY_LATITUDE = "lat";
	public static final String KEY_LONGITUDE = "lon";
	
	public final static int PROPERTY_PRICE_MIN = 0;
	public final static int PROPERTY_PRICE_MAX = 99999999;
	public final static int PROPERTY_ROOMS_MIN = 0;
	public final static int PROPERTY_ROOMS_MAX = 99;
	public final static int PROPERTY_RADIUS_DEFAULT = 5;

    public final static String HEADER_TAG= "HEADER_TAG";
	public final static String BODY_TAG = "BODY_TAG";
	public static final String SUB_HEADER_TAG = "SUB_HEADER_TAG";
	
	/**
	 * Computed in int arithmetic: 1000*60*60*24*7 = 604,800,000, which fits in an int. Four weeks
	 * (2,419,200,000) would overflow unless an operand is long.
	 */
	public static final long ONE_WEEK_IN_MILLIS = 1000 * 60 * 60 * 24 * 7;
	
	public static final String IMAGE_CACHE_DIR = "talvevia";
	
	public static final String KEY_PROPERTY_IMAGE_URL = "KEY_PROPERTY_IMAGE_URL";
}
