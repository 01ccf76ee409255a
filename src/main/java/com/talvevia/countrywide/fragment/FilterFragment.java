/*
 * Shows a filter screen for one property search stored in Database, picked by the id given to
 * newInstance, and writes changed settings back when Apply is pressed. The current choices live in
 * the curr* fields; the range-bar listeners, the reset button and the public setters update them,
 * and onSaveInstanceState stores them in a Bundle for onCreateView to read back. Price bars hold
 * array indexes, which normalisePrices and getIndexFromValue turn into and out of prices from
 * resource string arrays chosen by sale or rent and by weekly or monthly pricing. The top end of
 * each bar means no limit on screen, and is turned into 99999999 for price or 99 for rooms before
 * it is stored. Weekly rents are shown from one array and stored as the monthly value at the same
 * index of a parallel array.
 */
package com.talvevia.countrywide.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talvevia.countrywide.Constants;
import com.talvevia.countrywide.application.FrameworkApplication;
import com.talvevia.countrywide.database.Database;
import com.talvevia.countrywide.domain.PropertySearch;
import com.talvevia.countrywide.tracking.GoogleAnalyticsUtil;
import com.talvevia.countrywide.utils.ResourceUtil;
import com.talvevia.countrywide.view.RangeSeekBar;

/**
 * The fragment is its own click listener, so the pricing row, sort row, property-type row, Apply
 * and Cancel all share onClick, which tells them apart by view id.
 */
public class FilterFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = FilterFragment.class.getSimpleName();

	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreateView whenever a saved
	 * state exists.
	 */
	public final static String KEY_CURR_PRICE_MIN = "KEY_CURR_PRICE_MIN";
	public final static String KEY_CURR_PRICE_MAX = "KEY_CURR_PRICE_MAX";

	public final static String KEY_CURR_BEDROOMS_MIN = "KEY_CURR_BEDROOMS_MIN";
	public final static String KEY_CURR_BEDROOMS_MAX = "KEY_CURR_BEDROOMS_MAX";

	public final static String KEY_CURR_R_ROOMS_MIN = "KEY_CURR_R_ROOMS_MIN";

	public final static String KEY_CURR_R_ROOMS_MAX = "KEY_CURR_R_ROOMS_MAX";

	public final static String KEY_CURR_BATHROOMS_MIN = "KEY_CURR_BATHROOMS_MIN";
	public final static String KEY_CURR_BATHROOMS_MAX = "KEY_CURR_BATHROOMS_MAX";
	/**
	 * Holds the server sort string, such as "PriceAscending", which setCurrSort turns back into a
	 * Sorting on restore.
	 */
	public final static String KEY_CURR_ORDER_BY = "KEY_CURR_ORDER_BY";
	/**
	 * Holds the numeric id from getPropertyTypeId, which is -1 for Any.
	 */
	public final static String KEY_CURR_PROPERTY_TYPE = "KEY_CURR_PROPERTY_TYPE";

	/**
	 * Holds "PCM" or "Weekly", as produced by getCurrentPricingStringForServer.
	 */
	public static final String KEY_CURR_PRICING = "KEY_CURR_PRICING";

	/**
	 * These are the only two payment duration strings this class writes to a search.
	 */
	private static final String PAYMENT_DURATION_PER_WEEK = "Weekly";
	private static final String PAYMENT_DURATION_PER_CALENDAR_MONTH = "PCM";
	/**
	 * Id meaning no property-type filter; it is the same -1 that getPropertyTypeId returns for
	 * Any.
	 */
	public static final int PROPERTY_SEARCH_TYPE_ID_ANY = -1;

	/**
	 * Upper end of the distance seek bar, so the chosen radius runs from 0 to 30 miles.
	 */
	public static final int PROPERTY_RADIUS_MAX = 30;

	public static final String KEY_PROPERTY_SEARCH_TYPE = "KEY_PROPERTY_SEARCH_TYPE";

	public static final String KEY_CURR_RADIUS = "KEY_CURR_RADIUS";
	/**
	 * A search whose instruction type equals this value is a sales search. Any other value makes
	 * it a rental search, which shows the pricing row and hides the receptions and bathrooms rows.
	 */
	private final static int PROPERTY_INSTRUCTION_TYPE_SALES = -1;

	private TextView mPriceText;
	private TextView mPricingTextView;
	private TextView mSortTextView;
	private TextView mPropertyTypeTextView;
	/**
	 * Its positions are indexes into the price array for the current search kind and pricing, not
	 * prices.
	 */
	private RangeSeekBar<Integer> mPriceBar;

	/**
	 * Each constant maps to one server string in getCurrentSortStringForServer and back again in
	 * setCurrSort.
	 */
	public enum Sorting {
		PRICE_HIGH_TO_LOW, PRICE_LOW_TO_HIGH, NEWEST_FIRST, OLDEST_FIRST, DISTANCE_ASCENDING
	}

	/**
	 * PW is stored on the search as "Weekly" and PCM as "PCM".
	 */
	public enum Pricing {
		PCM, PW
	}

	/**
	 * Names are shown unchanged in the property-type label through toString, and map to ids 1 to
	 * 5, with Any as -1.
	 */
	public enum PropertyType {
		Any, House, Flat, Bungalow, Commercial, Other
	}

	private PropertyType defaultPropertyType = PropertyType.Any;
	private PropertyType currPropertyType = defaultPropertyType;
	/**
	 * Database key of the search being edited. It is also saved in the Bundle, because a recreated
	 * fragment is built through the empty constructor and gets no value from newInstance.
	 */
	private int propertySearchType;
	private Sorting currSort;
	private Pricing currPricing;
	/**
	 * Set in onCreateView from the stored search before any price logic runs; most price branches
	 * and the visibility of the room rows depend on it.
	 */
	private boolean isSalesSearch;
	private final static int PROPERTY_SEARCH_TYPE_ID_HOUSE = 1;
	private final static int PROPERTY_SEARCH_TYPE_ID_FLAT = 2;
	private final static int PROPERTY_SEARCH_TYPE_ID_BUNGALOW = 3;
	private final static int PROPERTY_SEARCH_TYPE_ID_COMMERCIAL = 4;
	private final static int PROPERTY_SEARCH_TYPE_ID_OTHER = 5;

	/**
	 * priceMin doubles as the "No min" marker in setRatingsBarText, realPriceMax is the stored
	 * no-limit maximum, and each displayRange value is where its price bar shows "No max".
	 */
	private final Integer priceMin = 0;
	private final Integer realPriceMax = 99999999;
	private final Integer displayRangeBuyPriceMax = 3500000;
	private final Integer displayRangeRentPriceMaxMonthly = 8000;
	private final Integer displayRangeRentPriceMaxWeekly = 2000;

	/**
	 * Used by the price listener when the user drags the min to the "No max" end or the max to
	 * zero. For example, a sales min of 3,500,000 or more becomes 3,000,000, and a sales max of 0
	 * becomes 50,000.
	 */
	private final Integer maxAllowedMinRentalPriceMonthly = 7500;
	private final Integer minAllowedMaxRentalPriceMonthly = 250;

	private final Integer maxAllowedMinRentalPriceWeekly = 1500;
	private final Integer minAllowedMaxRentalPriceWeekly = 25;

	private final Integer maxAllowedMinSalesPrice = 3000000;
	private final Integer minAllowedMaxSalesPrice = 50000;

	/**
	 * Prices, not bar indexes. For weekly rent these hold weekly values until
	 * setFilteredPropertySearch converts them to monthly ones.
	 */
	private Integer currPriceMin = priceMin;
	private Integer currPriceMax = realPriceMax;

	/**
	 * 99 is the stored no-limit value; the room bars themselves only go up to roomsMaxDisplay.
	 */
	private final Integer bedroomsMin = 0;
	private final Integer bedroomsMax = 99;

	private Integer currBedroomsMin = bedroomsMin;
	private Integer currBedroomsMax = bedroomsMax;

	private final Integer receptionsMin = 0;
	private final Integer receptionsMax = 99;

	private Integer currReceptionsMin = receptionsMin;
	private Integer currReceptionsMax = receptionsMax;

	private final Integer bathroomsMin = 0;
	private final Integer bathroomsMax = 99;

	private Integer currBathroomsMin = bathroomsMin;
	private Integer currBathroomsMax = bathroomsMax;

	/**
	 * Default radius in miles; reset uses the same default.
	 */
	private int currRadius = Constants.PROPERTY_RADIUS_DEFAULT;

	// The value after which values show up as "No Max"
	private final Integer roomsMaxDisplay = 7;
	// Can't have a min greater than the max we display
	private final Integer maxDisplayMinRooms = roomsMaxDisplay - 1;
	// Can't have a max less than the min
	private final Integer minDisplayMaxRooms = bedroomsMin + 1;

	/**
	 * The system recreates the fragment through this empty constructor, which is why
	 * propertySearchType is also kept in the Bundle.
	 */
	public FilterFragment() {
	}

	public static FilterFragment newInstance(int propertySearchType) {
		FilterFragment frag = new FilterFragment();
		// The id is set on the field rather than in fragment arguments, so it survives recreation
		// only through onSaveInstanceState.
		frag.propertySearchType = propertySearchType;
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView ");
		View v = inflater.inflate(ResourceUtil.getLayoutResourceId(getActivity(), "filter_fragment_layout"), null);
		// The search id has to be restored before the database lookup below, which uses it.
		if (savedInstanceState != null) {
			this.propertySearchType = savedInstanceState.getInt(KEY_PROPERTY_SEARCH_TYPE);
		}

		LinearLayout pricing = (LinearLayout) v.findViewById(ResourceUtil.getViewResourceId(getActivity(),
				"filter_pricing"));
		// Loaded on every creation, restores included, because isSalesSearch and the distance
		// label come only from the stored search.
		PropertySearch existingSearch = Database.getInstance().getPropertySearch(propertySearchType);
		isSalesSearch = PROPERTY_INSTRUCTION_TYPE_SALES == existingSearch.getPropertyInstructionType();

		// A restored screen keeps the pricing chosen before. Otherwise only "Weekly" selects weekly
		// pricing here; null or any other value selects per calendar month.
		if (savedInstanceState != null) {
			setCurrPricing(savedInstanceState.getString(KEY_CURR_PRICING));
		} else if (existingSearch.getPaymentDuration() != null
				&& existingSearch.getPaymentDuration().equals(PAYMENT_DURATION_PER_WEEK)) {
			currPricing = Pricing.PW;
		} else {
			currPricing = Pricing.PCM;
		}

		mPricingTextView = (TextView) v.findViewById(ResourceUtil.getViewResourceId(getActivity(),
				"filter_pricing_text"));
		// Uses the pricing chosen just above; the restore branch below sets it again from the same
		// key.
		mPricingTextView.setText(getCurrentPricingStringForDisplay());

		// Where the bar shows "No max" for the pricing the view is built with. The price listener
		// clamps against the one of the current pricing, which the pricing dialog can change.
		final int priceMax;
		if (isSalesSearch) {
			priceMax = displayRangeBuyPriceMax;
			// A sales search has a single price basis, so its pricing row is hidden and never
			// wired to onClick.
			pricing.setVisibility(View.GONE);
		} else {
			if (currPricing == Pricing.PW) {
				priceMax = displayRangeRentPriceMaxWeekly; // Show "No max" at
															// this value
				pricing.setClickable(true);
				pricing.setOnClickListener(this);
			} else {
				priceMax = displayRangeRentPriceMaxMonthly; // Show "No max" at
															// this value
				pricing.setClickable(true);
				pricing.setOnClickListener(this);
			}
		}

		String searchString = existingSearch.getSearchstring();

		TextView distanceText = (TextView) v.findViewById(ResourceUtil.getViewResourceId(getActivity(),
				"filter_distance_place_text"));
		final TextView distanceValue = (TextView) v.findViewById(ResourceUtil.getViewResourceId(getActivity(),
				"filter_distance_number"));

		// The stored search string becomes the text of the distance place label.
		distanceText.setText(searchString);

		mPriceText = (TextView) v.findViewById(ResourceUtil.getViewResourceId(getActivity(), "filter_price_text"));
		final TextView bedroomsText = (TextView) v.findViewById(ResourceUtil.getViewResourceId(getActivity(),
				"filter_bedrooms_text"));
		final TextView receptionsText = (TextView) v.findViewById(ResourceUtil.getViewResourceId(getActivity(),
				"filter_reception_rooms_text"));
		final TextView bathroomsText = (TextView) v.findViewById(ResourceUtil.getViewResourceId(getActivity(),
				"filter_bathrooms_text"));

		mSortTextView = (TextView) v.findViewById(ResourceUtil.getViewResourceId(getActivity(), "filter_sorting_text"));
		mPropertyTypeTextView = (TextView) v.findViewById(ResourceUtil.getViewResourceId(getActivity(),
				"filter_property_type_text"));
		// Restore the values from the saved instance state if there is one,
		// else take them from the search in the database
		if (savedInstanceState != null) {
			Log.d(TAG, "Saved Instance state not null, setting saved values");
			// Bundle.getInt returns 0 for a missing key, so any absent bound reads as 0.
			currPriceMin = savedInstanceState.getInt(KEY_CURR_PRICE_MIN);
			currPriceMax = savedInstanceState.getInt(KEY_CURR_PRICE_MAX);
			currBedroomsMin = savedInstanceState.getInt(KEY_CURR_BEDROOMS_MIN);
			currBedroomsMax = savedInstanceState.getInt(KEY_CURR_BEDROOMS_MAX);
			currReceptionsMin = savedInstanceState.getInt(KEY_CURR_R_ROOMS_MIN);
			currReceptionsMax = savedInstanceState.getInt(KEY_CURR_R_ROOMS_MAX);
			currBathroomsMin = savedInstanceState.getInt(KEY_CURR_BATHROOMS_MIN);
			currBathroomsMax = savedInstanceState.getInt(KEY_CURR_BATHROOMS_MAX);

			// setCurrSort calls equals on its argument; onSaveInstanceState always writes a
			// non-null string here.
			setCurrSort(savedInstanceState.getString(KEY_CURR_ORDER_BY));
			setCurrPricing(savedInstanceState.getString(KEY_CURR_PRICING));
			setCurrPropertyType(savedInstanceState.getInt(KEY_CURR_PROPERTY_TYPE));
			currRadius = savedInstanceState.getInt(KEY_CURR_RADIUS);

		} else {
			Log.d(TAG, "Saved Instance state is null, setting existing search values " + currPricing);
			// For rentals the stored prices are monthly even when weekly pricing is selected, so
			// the weekly case below converts them.
			currPriceMin = existingSearch.getAskingPriceMin();
			currPriceMax = existingSearch.getAskingPriceMax();
			boolean isPricingRentalPerWeek = !isSalesSearch && currPricing == Pricing.PW;
			if (isPricingRentalPerWeek) {
				Log.d(TAG, "currPricing == Pricing.PW " + currPriceMin + " " + currPriceMax);
				// The weekly display array and the monthly-values array are read with the same
				// index, so their entries must line up. For example, if the stored max is found at
				// index 5 of the monthly-values array, the bar shows entry 5 of the weekly array.
				String[] priceValues = ResourceUtil.getStringArray(getActivity(), "rent_filter_values_weekly");

				final int maxIndex = getWeeklyRentValueIndex(currPriceMax);
				final int minIndex = getWeeklyRentValueIndex(currPriceMin);
				// These defaults remain when a stored value is not in the monthly-values array: no
				// min, and the weekly "No max" value. The 99999999 no-limit sentinel also ends up
				// here.
				currPriceMin = 0;
				currPriceMax = displayRangeRentPriceMaxWeekly;
				Log.d(TAG, "currPricing == Pricing.PW 2 " + maxIndex + " " + minIndex);

				if (minIndex != -1) {
					currPriceMin = Integer.valueOf(priceValues[minIndex]);
				}
				if (maxIndex != -1) {
					currPriceMax = Integer.valueOf(priceValues[maxIndex]);
				}

			}
			currBedroomsMin = existingSearch.getBedroomsMin();
			currBedroomsMax = existingSearch.getBedroomsMax();
			currReceptionsMin = existingSearch.getReceptionsMin();
			currReceptionsMax = existingSearch.getReceptionsMax();
			currBathroomsMin = existingSearch.getBathroomsMin();
			currBathroomsMax = existingSearch.getBathroomsMax();
			setCurrSort(existingSearch.getOrderBy());
			// Pricing is derived again here through setCurrPricing, under which any non-null value
			// other than "PCM" selects weekly. This happens after the weekly conversion above,
			// which used the earlier choice.
			setCurrPricing(existingSearch.getPaymentDuration());
			Log.d(TAG, "Setting property type to " + existingSearch.getPropertyTypeID() + " " + currPricing);
			setCurrPropertyType(existingSearch.getPropertyTypeID());
			// The cast to int drops any fractional part of the stored radius.
			currRadius = (int) existingSearch.getRadius();

		}

		// currSort must be non-null here, because the display switch in
		// getCurrentSortStringForDisplay throws on a null enum.
		setSelectedSort(currSort);
		setSelectedPropertyType(currPropertyType);
		// The label reads "+", then the radius, then the miles string; a radius of 5 gives "+5"
		// followed by that string.
		distanceValue.setText("+" + String.valueOf(currRadius) + " "
				+ getString(ResourceUtil.getStringResourceId(getActivity(), "filterMiles")));

		final SeekBar distanceBar = (SeekBar) v.findViewById(ResourceUtil.getViewResourceId(getActivity(),
				"filter_distance_bar"));
		distanceBar.setMax(PROPERTY_RADIUS_MAX);
		// On a new bar at 0, this moves the progress to currRadius; SeekBar keeps the progress
		// within 0 to PROPERTY_RADIUS_MAX.
		distanceBar.incrementProgressBy(currRadius);
		distanceBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				distanceValue.setText("+" + String.valueOf(progress) + " "
						+ getString(ResourceUtil.getStringResourceId(getActivity(), "filterMiles")));
				// The radius is whatever the bar shows, from 0 to 30. Reset, save and apply all
				// read it from here.
				currRadius = progress;
			}
		});

		ViewGroup priceView = (ViewGroup) v.findViewById(ResourceUtil.getViewResourceId(getActivity(),
				"filter_price"));
		if (isSalesSearch) {
			// Bar positions are indexes into the price array: 0 to 52 for sales and 0 to 30 for
			// rentals. normalisePrices reads the array at these positions, so the arrays must have
			// entries there.
			mPriceBar = new RangeSeekBar<Integer>(0, 52, getActivity());
		} else {
			mPriceBar = new RangeSeekBar<Integer>(0, 30, getActivity());
		}
		// The 99999999 no-limit max is not in any price array, so it is swapped for the display
		// max that shows "No max". For example, a stored sales max of 99999999 becomes 3,500,000.
		if (currPriceMax.equals(realPriceMax)) {
			if (isSalesSearch) {
				currPriceMax = displayRangeBuyPriceMax;
			} else {
				if (currPricing == Pricing.PCM) {
					currPriceMax = displayRangeRentPriceMaxMonthly;
				} else {
					currPriceMax = displayRangeRentPriceMaxWeekly;
				}
			}
		}

		mPriceBar.setNotifyWhileDragging(true);
		// Turns both prices into bar indexes; a price that is not in the array gives -1.
		setPriceRatingsBarMinMax(ResourceUtil.getString(getActivity(), "filterPrice") + ": ", "", currPriceMin,
				currPriceMax, mPriceBar, mPriceText);
		mPriceBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
			@Override
			public void rangeSeekBarValuesChanged(Integer minValue, Integer maxValue) {
				Log.i(TAG, "User selected new range values: MIN = " + minValue + ", MAX = " + maxValue + " priceMax: "
						+ priceMax);
				// The listener gets indexes, so each one is turned into a price before the clamps
				// below compare it.
				currPriceMin = normalisePrices(minValue);
				// Compares against the current pricing rather than the captured priceMax, because
				// the pricing dialog can change the pricing after the view is built.
				if (currPriceMin >= (isSalesSearch ? displayRangeBuyPriceMax
						: currPricing == Pricing.PW ? displayRangeRentPriceMaxWeekly : displayRangeRentPriceMaxMonthly)) {
					if (isSalesSearch) {
						currPriceMin = maxAllowedMinSalesPrice;
					} else {
						if (currPricing == Pricing.PW) {
							currPriceMin = maxAllowedMinRentalPriceWeekly;
						} else {
							currPriceMin = maxAllowedMinRentalPriceMonthly;
						}
					}

				}

				currPriceMax = normalisePrices(maxValue);
				// A max of 0 or less would rule out every listing, so it becomes the smallest
				// allowed max for this search kind.
				if (currPriceMax <= priceMin) {
					if (isSalesSearch) {
						currPriceMax = minAllowedMaxSalesPrice;
					} else {
						if (currPricing == Pricing.PW) {
							currPriceMax = minAllowedMaxRentalPriceWeekly;
						} else {
							currPriceMax = minAllowedMaxRentalPriceMonthly;
						}
					}
				}

				// Only the label shows the clamped values; the bar's thumbs stay where they were
				// dragged.
				setRatingsBarText(ResourceUtil.getString(getActivity(), "filterPrice") + ": ", "", currPriceMin,
						currPriceMax, mPriceText);

			}
		});
		priceView.addView(mPriceBar);

		ViewGroup bedroomView = (ViewGroup) v.findViewById(ResourceUtil.getViewResourceId(getActivity(),
				"filter_bedrooms"));
		// Room bars run from 0 to 7, and 7 shows "No max".
		final RangeSeekBar<Integer> bedroomsBar = new RangeSeekBar<Integer>(bedroomsMin, roomsMaxDisplay,
				getActivity());
		bedroomsBar.setNotifyWhileDragging(true);
		setRatingsBarMinMax(ResourceUtil.getString(getActivity(), "filterBedrooms") + ": ", "", currBedroomsMin,
				currBedroomsMax, bedroomsBar, bedroomsText);
		bedroomsBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
			@Override
			public void rangeSeekBarValuesChanged(Integer minValue, Integer maxValue) {
				Log.i(TAG, "User selected new range values: MIN=" + minValue + ", MAX=" + maxValue);
				currBedroomsMin = minValue;
				currBedroomsMax = maxValue;

				// Handle special cases not factored for in the size of the
				// ratings bar
				if (currBedroomsMin >= roomsMaxDisplay) {
					// A min of 7 would equal "No max", so it drops to 6; likewise a max of 0 rises
					// to 1.
					currBedroomsMin = maxDisplayMinRooms;
				}
				if (currBedroomsMax <= bedroomsMin) {
					currBedroomsMax = minDisplayMaxRooms;
				}

				setRatingsBarText(ResourceUtil.getString(getActivity(), "filterBedrooms") + ": ", "", currBedroomsMin,
						currBedroomsMax, bedroomsText);
			}
		});
		bedroomView.addView(bedroomsBar);

		ViewGroup receptionView = (ViewGroup) v.findViewById(ResourceUtil.getViewResourceId(getActivity(),
				"filter_reception_rooms"));
		ViewGroup bathroomView = (ViewGroup) v.findViewById(ResourceUtil.getViewResourceId(getActivity(),
				"filter_bathrooms"));
		final RangeSeekBar<Integer> bathroomsBar = new RangeSeekBar<Integer>(bathroomsMin, roomsMaxDisplay,
				getActivity());
		final RangeSeekBar<Integer> receptionsBar = new RangeSeekBar<Integer>(receptionsMin, roomsMaxDisplay,
				getActivity());

		View receptionRoomSaparator = v.findViewById(ResourceUtil.getViewResourceId(getActivity(),
				"receptionroom_saparator"));

		View bathroomSapatator = v.findViewById(ResourceUtil.getViewResourceId(getActivity(), "bathroom_saparator"));

		// The receptions and bathrooms bars are built and shown only for sales. Rentals hide both
		// rows and their separators, and their curr values stay as loaded.
		if (isSalesSearch) {
			receptionsBar.setNotifyWhileDragging(true);
			setRatingsBarMinMax(ResourceUtil.getString(getActivity(), "filterReceptions") + ": ", "",
					currReceptionsMin, currReceptionsMax, receptionsBar, receptionsText);
			receptionsBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
				@Override
				public void rangeSeekBarValuesChanged(Integer minValue, Integer maxValue) {
					Log.i(TAG, "User selected new range values: MIN=" + minValue + ", MAX=" + maxValue);
					currReceptionsMin = minValue;
					currReceptionsMax = maxValue;

					// Handle special cases not factored for in the size of the
					// ratings bar
					if (currReceptionsMin >= roomsMaxDisplay) {
						currReceptionsMin = maxDisplayMinRooms;
					}
					if (currReceptionsMax <= receptionsMin) {
						currReceptionsMax = minDisplayMaxRooms;
					}

					setRatingsBarText(ResourceUtil.getString(getActivity(), "filterReceptions") + ": ", "",
							currReceptionsMin, currReceptionsMax, receptionsText);

				}
			});

			receptionView.addView(receptionsBar);

			bathroomsBar.setNotifyWhileDragging(true);
			setRatingsBarMinMax(ResourceUtil.getString(getActivity(), "filterBathrooms") + ": ", "", currBathroomsMin,
					currBathroomsMax, bathroomsBar, bathroomsText);
			bathroomsBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
				@Override
				public void rangeSeekBarValuesChanged(Integer minValue, Integer maxValue) {
					Log.i(TAG, "User selected new range values: MIN=" + minValue + ", MAX=" + maxValue);
					currBathroomsMin = minValue;
					currBathroomsMax = maxValue;

					// Handle special cases not factored for in the size of the
					// ratings bar
					if (currBathroomsMin >= roomsMaxDisplay) {
						currBathroomsMin = maxDisplayMinRooms;
					}
					if (currBathroomsMax <= bathroomsMin) {
						currBathroomsMax = minDisplayMaxRooms;
					}

					setRatingsBarText(ResourceUtil.getString(getActivity(), "filterBathrooms") + ": ", "",
							currBathroomsMin, currBathroomsMax, bathroomsText);
				}
			});

			bathroomView.addView(bathroomsBar);
		} else {
			receptionView.setVisibility(View.GONE);
			bathroomView.setVisibility(View.GONE);

			receptionRoomSaparator.setVisibility(View.GONE);
			bathroomSapatator.setVisibility(View.GONE);

		}

		// Apply and Cancel share this fragment's onClick. Reset has its own listener because it
		// needs the local bars and labels.
		Button apply = (Button) v.findViewById(ResourceUtil.getViewResourceId(getActivity(), "filter_apply"));
		apply.setOnClickListener(this);

		Button reset = (Button) v.findViewById(ResourceUtil.getViewResourceId(getActivity(), "filter_reset"));
		reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Puts every filter back to its default: no price limits, any number of bedrooms,
				// price-descending sort, Any type and the default radius.
				currPriceMin = priceMin;
				// The bedroom bar is set to 0 to 99, and its label shows "No max" because 99 is at
				// least 7.
				setRatingsBarMinMax(ResourceUtil.getString(getActivity(), "filterBedrooms") + ": ", "", bedroomsMin,
						bedroomsMax, bedroomsBar, bedroomsText);
				currBedroomsMin = bedroomsMin;
				currBedroomsMax = bedroomsMax;

				// setCurrSort only accepts known server strings, so the default sort is given in
				// that form.
				setCurrSort("PriceDescending");
				setSelectedSort(currSort);
				if (isSalesSearch) {
					currPriceMax = displayRangeBuyPriceMax;
				} else {
					if (currPricing == Pricing.PCM) {
						currPriceMax = displayRangeRentPriceMaxMonthly;
					} else {
						currPriceMax = displayRangeRentPriceMaxWeekly;
					}
				}

				if (!isSalesSearch) {
					// Forcing the change sets monthly pricing and resets the price bar, price
					// label and curr price fields, even when monthly was already selected.
					setSelectedPricing(Pricing.PCM, true);
				}

				setSelectedPropertyType(defaultPropertyType);

				currRadius = Constants.PROPERTY_RADIUS_DEFAULT;
				// setProgress also fires onProgressChanged, which updates the distance label and
				// currRadius.
				distanceBar.setProgress(currRadius);
				if (isSalesSearch) {
					// For a sales search, priceMax equals displayRangeBuyPriceMax, so the label
					// reads no min to "No max".
					setPriceRatingsBarMinMax(ResourceUtil.getString(getActivity(), "filterPrice") + ": ", "", priceMin,
							priceMax, mPriceBar, mPriceText);
					setRatingsBarMinMax(ResourceUtil.getString(getActivity(), "filterReceptions") + ": ", "",
							receptionsMin, receptionsMax, receptionsBar, receptionsText);
					currReceptionsMin = receptionsMin;
					currReceptionsMax = receptionsMax;
					setRatingsBarMinMax(ResourceUtil.getString(getActivity(), "filterBathrooms") + ": ", "",
							bathroomsMin, bathroomsMax, bathroomsBar, bathroomsText);
					currBathroomsMin = bathroomsMin;
					currBathroomsMax = bathroomsMax;
				}
			}
		});

		Button cancel = (Button) v.findViewById(ResourceUtil.getViewResourceId(getActivity(), "filter_cancel"));
		cancel.setOnClickListener(this);

		LinearLayout sorting = (LinearLayout) v.findViewById(ResourceUtil.getViewResourceId(getActivity(),
				"filter_sorting"));
		sorting.setClickable(true);
		sorting.setOnClickListener(this);

		View propertyType = v.findViewById(ResourceUtil.getViewResourceId(getActivity(), "filter_property_type"));
		propertyType.setClickable(true);
		propertyType.setOnClickListener(this);

		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Before storing, a max at or above the display max for the current kind becomes 99999999.
		// On restore, onCreateView then swaps it back to the display max.
		super.onSaveInstanceState(outState);

		if ((currPriceMax >= displayRangeBuyPriceMax && isSalesSearch)
				|| (currPriceMax >= displayRangeRentPriceMaxMonthly && currPricing == Pricing.PCM && !isSalesSearch)
				|| (currPriceMax >= displayRangeRentPriceMaxWeekly && currPricing == Pricing.PW && !isSalesSearch)) {
			// This changes the field itself, not just the saved copy; setRatingsBarText still
			// shows "No max" for it.
			currPriceMax = realPriceMax;
		}

		outState.putInt(KEY_CURR_PRICE_MIN, currPriceMin);
		outState.putInt(KEY_CURR_PRICE_MAX, currPriceMax);
		outState.putInt(KEY_CURR_BEDROOMS_MIN, currBedroomsMin);
		outState.putInt(KEY_CURR_BEDROOMS_MAX, currBedroomsMax);
		outState.putInt(KEY_CURR_R_ROOMS_MIN, currReceptionsMin);
		outState.putInt(KEY_CURR_R_ROOMS_MAX, currReceptionsMax);
		outState.putInt(KEY_CURR_BATHROOMS_MIN, currBathroomsMin);
		outState.putInt(KEY_CURR_BATHROOMS_MAX, currBathroomsMax);
		// Sort and pricing are stored in their server string forms and the type as an id, matching
		// the setters that read them back on restore.
		outState.putString(KEY_CURR_ORDER_BY, getCurrentSortStringForServer());
		outState.putInt(KEY_CURR_PROPERTY_TYPE, getPropertyTypeId());
		outState.putInt(KEY_CURR_RADIUS, currRadius);
		outState.putInt(KEY_PROPERTY_SEARCH_TYPE, propertySearchType);
		outState.putString(KEY_CURR_PRICING, getCurrentPricingStringForServer());
	}

	@Override
	public void onClick(View v) {
		final String fragTagSorting = ResourceUtil.getString(getActivity(), "filterSortOrderTitle");
		final String fragTagPricing = ResourceUtil.getString(getActivity(), "filterNamePricing");
		final String fragTagPropertyType = ResourceUtil.getString(getActivity(), "filterPropertyTypeTitle");
		Log.d(TAG, "onClick");

		int viewId = v.getId();
		// Resource ids are looked up by name on each click, and the clicked view's id is compared
		// with each of them in turn.
		if (viewId == ResourceUtil.getViewResourceId(getActivity(), "filter_sorting")) {
			Log.d(TAG, "onClick filter_sorting");
			SortingDialogFragment sortingFragment;

			FragmentManager fm = getFragmentManager();
			// Looking the dialog up by tag first stops repeated taps from adding a second copy
			// while one is still in the fragment manager.
			sortingFragment = (SortingDialogFragment) fm.findFragmentByTag(fragTagSorting);

			// add new dialogfragment to the fragmentmanager
			if (sortingFragment == null) {
				sortingFragment = new SortingDialogFragment();
				// The dialog gets this fragment as its target, with request code 0.
				sortingFragment.setTargetFragment(this, 0);
				fm.beginTransaction().add(sortingFragment, fragTagSorting).commit();
			}
		} else if (viewId == ResourceUtil.getViewResourceId(getActivity(), "filter_pricing")) {
			Log.d(TAG, "onClick filter_pricing");
			PricingDialogFragment pricingFragment;

			FragmentManager fm = getFragmentManager();
			pricingFragment = (PricingDialogFragment) fm.findFragmentByTag(fragTagPricing);

			// add new dialogfragment to the fragmentmanager
			if (pricingFragment == null) {
				pricingFragment = new PricingDialogFragment();
				pricingFragment.setTargetFragment(this, 0);
				fm.beginTransaction().add(pricingFragment, fragTagPricing).commit();
			}
		} else if (viewId == ResourceUtil.getViewResourceId(getActivity(), "filter_property_type")) {
			Log.d(TAG, "onClick property_type_sorting");
			PropertyTypeDialogFragment propertyFragment;

			FragmentManager fm = getFragmentManager();
			propertyFragment = (PropertyTypeDialogFragment) fm.findFragmentByTag(fragTagPropertyType);

			// add new dialog fragment to the fragment manager
			if (propertyFragment == null) {
				propertyFragment = new PropertyTypeDialogFragment();
				propertyFragment.setTargetFragment(this, 0);
				fm.beginTransaction().add(propertyFragment, fragTagPropertyType).commit();
			}
		} else if (viewId == ResourceUtil.getViewResourceId(getActivity(), "filter_apply")) {
			Log.d(TAG, "onClick filter_apply");
			// setFilteredPropertySearch saves the search only when something differs. If it saved,
			// old searches are deleted and the property list opens for the same search id;
			// otherwise the activity just closes.
			if (setFilteredPropertySearch()) {
				// The search has changed - start a new property search
				Database.getInstance().deleteOldPropertySearches(getActivity());
				((FrameworkApplication) getActivity().getApplicationContext()).getNavigator().onPropertyList(
						getActivity(), propertySearchType);
			} else {
				Log.d(TAG, "onClick filter_apply no change");
				getActivity().finish();
			}
		} else if (viewId == ResourceUtil.getViewResourceId(getActivity(), "filter_cancel")) {
			getActivity().finish();
		}
	}

	private void setRatingsBarMinMax(String baseText, String postText, Integer min, Integer max,
			RangeSeekBar<Integer> bar, TextView associatedText) {
		// The values are used as bar positions directly. This fits the room bars, whose positions
		// equal room counts.
		bar.setSelectedMinValue(min);
		bar.setSelectedMaxValue(max);
		setRatingsBarText(baseText, postText, min, max, associatedText);
	}

	private void setPriceRatingsBarMinMax(String baseText, String postText, Integer min, Integer max,
			RangeSeekBar<Integer> bar, TextView associatedText) {
		// Price bars hold indexes, so both prices are looked up in the current array first; the
		// label still shows the prices themselves.
		int priceMinIndex = getIndexFromValue(min);
		int priceMaxIndex = getIndexFromValue(max);
		Log.d(TAG, "Min price is " + min + " with an index of " + priceMinIndex + " " + currPricing);
		Log.d(TAG, "Max price is " + max + " with an index of " + priceMaxIndex);
		bar.setSelectedMinValue(priceMinIndex);
		bar.setSelectedMaxValue(priceMaxIndex);
		setRatingsBarText(baseText, postText, min, max, associatedText);
	}

	/**
	 * A bar counts as the price bar only when baseText equals the filterPrice string plus ": ".
	 * For example, a sales min of 0 and max of 250000 give the price label, then "No min -
	 * £250,000" in an English locale.
	 */
	private void setRatingsBarText(String baseText, String postText, Integer min, Integer max, TextView associatedText) {
		String minString, maxString;
		// A min of 0 shows "No min" on every bar, the room bars included.
		if (min.equals(priceMin)) {
			minString = ResourceUtil.getString(getActivity(), "filterNoMin");
		} else {
			if (baseText.equals(ResourceUtil.getString(getActivity(), "filterPrice") + ": ")) {
				minString = "£" + String.format("%,d", min);
			} else {
				minString = String.format("%,d", min);
			}

		}

		// The "No max" threshold depends on the search kind and the pricing: 3,500,000 for sales,
		// 8,000 for monthly rent and 2,000 for weekly rent.
		if ((baseText.equals(ResourceUtil.getString(getActivity(), "filterPrice") + ": "))
				&& ((isSalesSearch && max >= displayRangeBuyPriceMax)
						|| (!isSalesSearch && currPricing == Pricing.PCM && max >= displayRangeRentPriceMaxMonthly) || (!isSalesSearch
						&& currPricing == Pricing.PW && max >= displayRangeRentPriceMaxWeekly))) {
			maxString = ResourceUtil.getString(getActivity(), "filterNoMax");
			Log.d(TAG, "setting price max to NO MAX");

		} else if (!baseText.equals(ResourceUtil.getString(getActivity(), "filterPrice") + ": ")
				&& max >= roomsMaxDisplay) {
			maxString = ResourceUtil.getString(getActivity(), "filterNoMax");
			Log.d(TAG, "setting rooms max to NO MAX - base text is " + baseText);
		} else {
			if (baseText.equals(ResourceUtil.getString(getActivity(), "filterPrice") + ": ")) {
				maxString = "£" + String.format("%,d", max);
			} else {
				maxString = String.format("%,d", max);
			}

		}

		associatedText.setText(baseText + minString + " - " + maxString + postText);
	}

	public Sorting getSelectedSort() {
		return currSort;
	}

	public Pricing getSelectedPricing() {
		// Falls back to monthly when no pricing is set yet, and keeps that value.
		if (currPricing == null) {
			currPricing = Pricing.PCM;
		}
		return currPricing;
	}

	public void setSelectedSort(Sorting selectedSort) {
		Log.d(TAG, "Selected sort type changed to " + selectedSort);
		currSort = selectedSort;
		mSortTextView.setText(getCurrentSortStringForDisplay());
	}

	public void setSelectedPricing(Pricing selectedPricing, boolean forceReset) {
		// Switching pricing drops the price range, because the same bar index means different
		// prices in the weekly and monthly arrays. forceReset does the same even when the pricing
		// does not change.
		if (currPricing != selectedPricing || forceReset) {
			currPricing = selectedPricing;
			int priceMax;
			if (currPricing == Pricing.PW) {
				priceMax = displayRangeRentPriceMaxWeekly;
			} else {
				priceMax = displayRangeRentPriceMaxMonthly;
			}
			setPriceRatingsBarMinMax(ResourceUtil.getString(getActivity(), "filterPrice") + ": ", "", priceMin, priceMax,
					mPriceBar, mPriceText);
			currPriceMin = priceMin;
			// A min of 0 and a max at the display max mean no price limits under the new pricing.
			currPriceMax = priceMax;

			mPricingTextView.setText(getCurrentPricingStringForDisplay());
		}
	}

	private String getCurrentSortStringForDisplay() {
		String string;
		// Every Sorting constant has its own label; the price-descending label is also the
		// default.
		switch (currSort) {
		case DISTANCE_ASCENDING:
			string = ResourceUtil.getString(getActivity(), "filterSortOrderDistanceASC");
			break;
		case PRICE_HIGH_TO_LOW:
			string = ResourceUtil.getString(getActivity(), "filterSortOrderPriceDESC");
			break;
		case PRICE_LOW_TO_HIGH:
			string = ResourceUtil.getString(getActivity(), "filterSortOrderPriceASC");
			break;
		case OLDEST_FIRST:
			string = ResourceUtil.getString(getActivity(), "filterSortOrderCreatedDateASC");
			break;
		case NEWEST_FIRST:
			string = ResourceUtil.getString(getActivity(), "filterSortOrderCreatedDateDESC");
			break;
		default:
			string = ResourceUtil.getString(getActivity(), "filterSortOrderPriceDESC");
			break;
		}
		return string;
	}

	private String getCurrentPricingStringForDisplay() {
		String retVal = ResourceUtil.getString(getActivity(), "filterNamePricePerCalendarMonth");
		if (currPricing == Pricing.PW) {
			retVal = ResourceUtil.getString(getActivity(), "filterNamePricePerWeek");
		}
		return retVal;
	}

	private String getCurrentSortStringForServer() {
		String currOrderBy = "PriceDescending";
		// Produces exactly the strings setCurrSort accepts, so a saved sort restores to the same
		// constant. PRICE_HIGH_TO_LOW falls to the default case.
		switch (currSort) {
		case DISTANCE_ASCENDING:
			currOrderBy = "DistanceAscending";
			break;
		case PRICE_LOW_TO_HIGH:
			currOrderBy = "PriceAscending";
			break;
		case OLDEST_FIRST:
			currOrderBy = "CreatedDateAscending";
			break;
		case NEWEST_FIRST:
			currOrderBy = "CreatedDateDescending";
			break;
		default:
			currOrderBy = "PriceDescending";
			break;
		}
		return currOrderBy;
	}

	private String getCurrentPricingStringForServer() {
		String cp = PAYMENT_DURATION_PER_CALENDAR_MONTH;
		if (currPricing == Pricing.PW) {
			cp = PAYMENT_DURATION_PER_WEEK;
		}
		return cp;
	}

	public PropertyType getSelectedPropertyType() {
		return currPropertyType;
	}

	public void setSelectedPropertyType(PropertyType propertyType) {
		Log.d(TAG, "Selected property type to search on changed to " + propertyType);
		currPropertyType = propertyType;
		// Writes the label at once, so the view must already exist when this is called.
		mPropertyTypeTextView.setText(currPropertyType.toString());
	}

	private boolean setFilteredPropertySearch() {
		// Builds the values to store from the curr fields, compares them with the stored search,
		// and writes all of them together only when at least one differs.
		boolean didChange = false;

		PropertySearch propertySearch = Database.getInstance().getPropertySearch(propertySearchType);
		Integer maxAskingPrice = currPriceMax;
		Integer minAskingPrice = currPriceMin;

		// Same no-limit rule as onSaveInstanceState, but applied to a local copy.
		if ((currPriceMax >= displayRangeBuyPriceMax && isSalesSearch)
				|| (currPriceMax >= displayRangeRentPriceMaxMonthly && currPricing == Pricing.PCM && !isSalesSearch)
				|| (currPriceMax >= displayRangeRentPriceMaxWeekly && currPricing == Pricing.PW && !isSalesSearch)) {
			maxAskingPrice = realPriceMax;
		}

		// Weekly prices are converted to monthly ones by position: the weekly value's index picks
		// the entry at the same index of the monthly-values array. An index of 0, or a value that
		// is not found, gives a min of 0. The max is converted only when it is not the no-limit
		// sentinel.
		if (currPricing == Pricing.PW) {
			int priceMinIndex = getIndexFromValue(currPriceMin);
			int priceMaxIndex = getIndexFromValue(currPriceMax);
			String[] priceValues = ResourceUtil.getStringArray(getActivity(), "rent_filter_values_weekly_month_values");
			if (priceMinIndex > 0) {
				minAskingPrice = Integer.valueOf(priceValues[priceMinIndex]);
			} else {
				minAskingPrice = 0;
			}
			if (priceMaxIndex > 0 && maxAskingPrice != realPriceMax) {
				maxAskingPrice = Integer.valueOf(priceValues[priceMaxIndex]);
			}
		}

		// A room max at the "No max" position becomes 99 on the field itself, so the stored search
		// and any later save both see 99.
		if (currBedroomsMax >= roomsMaxDisplay) {
			currBedroomsMax = bedroomsMax;
		}
		if (currReceptionsMax >= roomsMaxDisplay) {
			currReceptionsMax = receptionsMax;
		}
		if (currBathroomsMax >= roomsMaxDisplay) {
			currBathroomsMax = bathroomsMax;
		}

		String currOrderBy = getCurrentSortStringForServer();

		int propertyType = getPropertyTypeId();

		// A difference in any single field, including payment duration for rentals, counts as a
		// change.
		if (propertySearch.getAskingPriceMin() != minAskingPrice
				|| propertySearch.getAskingPriceMax() != maxAskingPrice
				|| propertySearch.getBedroomsMin() != currBedroomsMin
				|| propertySearch.getBedroomsMax() != currBedroomsMax
				|| propertySearch.getRadius() != currRadius
				|| propertySearch.getReceptionsMin() != currReceptionsMin
				|| propertySearch.getReceptionsMax() != currReceptionsMax
				|| propertySearch.getBathroomsMin() != currBathroomsMin
				|| propertySearch.getBathroomsMax() != currBathroomsMax
				|| !propertySearch.getOrderBy().equals(currOrderBy) || didPaymentDurationChange(propertySearch)
				|| propertySearch.getPropertyTypeID() != propertyType) {
			// Filters have changed, save updated search criteria to database

			// Reset back to page 1
			propertySearch.setCurrentPage(1);
			propertySearch.setAskingPriceMin(minAskingPrice);
			propertySearch.setAskingPriceMax(maxAskingPrice);
			propertySearch.setBedroomsMin(currBedroomsMin);
			propertySearch.setBedroomsMax(currBedroomsMax);
			propertySearch.setRadius(currRadius);
			propertySearch.setReceptionsMin(currReceptionsMin);
			propertySearch.setReceptionsMax(currReceptionsMax);
			propertySearch.setBathroomsMin(currBathroomsMin);
			propertySearch.setBathroomsMax(currBathroomsMax);
			propertySearch.setOrderBy(currOrderBy);
			propertySearch.setPropertyTypeID(propertyType);
			// Sales searches keep whatever payment duration they already had.
			if (!isSalesSearch) {
				propertySearch.setPaymentDuration(getCurrentPricingStringForServer());
			}

			Database.getInstance().insertOrUpdatePropertySearch(propertySearch);
			didChange = true;
		}

		return didChange;
	}

	private boolean didPaymentDurationChange(PropertySearch propertySearch) {

		// Always false for sales. A stored null counts as monthly, so it changes only when weekly
		// is chosen; otherwise the stored string is compared with "PCM" or "Weekly".
		boolean didChange = false;
		if (!isSalesSearch) {
			if (propertySearch.getPaymentDuration() == null && currPricing != Pricing.PCM) {
				didChange = true;
			} else if (propertySearch.getPaymentDuration() != null
					&& !propertySearch.getPaymentDuration().equals(getCurrentPricingStringForServer())) {
				didChange = true;
			}
		}
		return didChange;
	}

	/**
	 * Convert the property type enum into its int id
	 * 
	 * @return the id, or -1 for any type
	 */
	private int getPropertyTypeId() {
		// Starts at -1, so Any falls through the default case unchanged.
		int propertyTypeId = -1;
		switch (currPropertyType) {
		case House:
			propertyTypeId = PROPERTY_SEARCH_TYPE_ID_HOUSE;
			break;
		case Flat:
			propertyTypeId = PROPERTY_SEARCH_TYPE_ID_FLAT;
			break;
		case Bungalow:
			propertyTypeId = PROPERTY_SEARCH_TYPE_ID_BUNGALOW;
			break;
		case Commercial:
			propertyTypeId = PROPERTY_SEARCH_TYPE_ID_COMMERCIAL;
			break;
		case Other:
			propertyTypeId = PROPERTY_SEARCH_TYPE_ID_OTHER;
			break;
		default:
			// Don't filter on type - -1
			break;
		}
		return propertyTypeId;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Records a page view every time the screen resumes, so coming back to it counts again.
		GoogleAnalyticsUtil.trackPageView("Filter_View");
	}

	public void setCurrSort(String orderBy) {
		// Unknown strings leave currSort as it was and log an error; a null orderBy throws on
		// equals.
		if (orderBy.equals("CreatedDateAscending")) {
			currSort = Sorting.OLDEST_FIRST;
		} else if (orderBy.equals("CreatedDateDescending")) {
			currSort = Sorting.NEWEST_FIRST;
		} else if (orderBy.equals("DistanceAscending")) {
			currSort = Sorting.DISTANCE_ASCENDING;
		} else if (orderBy.equals("PriceAscending")) {
			currSort = Sorting.PRICE_LOW_TO_HIGH;
		} else if (orderBy.equals("PriceDescending")) {
			currSort = Sorting.PRICE_HIGH_TO_LOW;
		} else {
			Log.e(TAG, "Unable to determine sort order from String in setCurrSort(" + orderBy + ")");
		}
	}

	private void setCurrPricing(String pricing) {
		// Only null or "PCM" mean monthly; any other string, not just "Weekly", selects weekly.
		if ((pricing == null) || (pricing != null && pricing.equals(PAYMENT_DURATION_PER_CALENDAR_MONTH))) {
			currPricing = Pricing.PCM;
		} else {
			currPricing = Pricing.PW;
		}
	}

	public void setCurrPropertyType(int type) {
		// Ids outside -1 to 5 leave the type unchanged. The label is not updated here;
		// setSelectedPropertyType does that.
		switch (type) {
		case PROPERTY_SEARCH_TYPE_ID_ANY:
			currPropertyType = PropertyType.Any;
			break;
		case PROPERTY_SEARCH_TYPE_ID_HOUSE:
			currPropertyType = PropertyType.House;
			break;
		case PROPERTY_SEARCH_TYPE_ID_FLAT:
			currPropertyType = PropertyType.Flat;
			break;
		case PROPERTY_SEARCH_TYPE_ID_BUNGALOW:
			currPropertyType = PropertyType.Bungalow;
			break;
		case PROPERTY_SEARCH_TYPE_ID_COMMERCIAL:
			currPropertyType = PropertyType.Commercial;
			break;
		case PROPERTY_SEARCH_TYPE_ID_OTHER:
			currPropertyType = PropertyType.Other;
			break;
		}
	}

	private int normalisePrices(int price) {
		String[] priceValues;
		// Turns a bar index into a price by reading that entry of the array for the current kind
		// and pricing, so the index must lie within the array.
		if (isSalesSearch) {
			priceValues = ResourceUtil.getStringArray(getActivity(), "sale_filter_values");
		} else {
			if (currPricing == Pricing.PW) {
				priceValues = ResourceUtil.getStringArray(getActivity(), "rent_filter_values_weekly");
			} else {
				priceValues = ResourceUtil.getStringArray(getActivity(), "rent_filter_values_monthly");
			}
		}
		return Integer.valueOf(priceValues[price]);
	}

	private int getIndexFromValue(int value) {
		Log.d(TAG, "getIndexFromValue[" + value + "] = [" + currPricing + "]" + isSalesSearch);
		String[] priceValues;

		// Stays -1 when the value is not in the array, for example 99999999 or a price taken from
		// the other pricing's array.
		int retValue = -1;
		if (isSalesSearch) {
			priceValues = ResourceUtil.getStringArray(getActivity(), "sale_filter_values");
		} else {
			if (currPricing == Pricing.PW) {
				priceValues = ResourceUtil.getStringArray(getActivity(), "rent_filter_values_weekly");
			} else {
				priceValues = ResourceUtil.getStringArray(getActivity(), "rent_filter_values_monthly");
			}

		}

		for (int i = 0; i < priceValues.length; i++) {
			Log.d(TAG, "pricevalues[" + i + "] = [" + priceValues[i] + "], value = [" + value + "]");
			// The Integer is unboxed for == against an int, so this compares numbers rather than
			// objects, and the first match wins.
			if (Integer.valueOf(priceValues[i]) == value) {
				retValue = i;
				break;
			}

		}
		return retValue;
	}

	/**
	 * Finds a monthly price among the monthly values of the weekly rent
	 * prices
	 * 
	 * @param monthlyPrice
	 * @return index, or -1 if not found
	 */
	private int getWeeklyRentValueIndex(Integer monthlyPrice) {
		int index = -1;
		// Holds the monthly value for each entry of the weekly array at the same index.
		String[] priceValues = ResourceUtil.getStringArray(getActivity(), "rent_filter_values_weekly_month_values");
		for (int i = 0, priceValuesLenght = priceValues.length; i < priceValuesLenght; i++) {
			// Compares as strings, so an entry must be written as the plain decimal form of the
			// price to match.
			if (priceValues[i].equals(String.valueOf(monthlyPrice))) {
				index = i;
				break;
			}
		}
		return index;
	}
}
