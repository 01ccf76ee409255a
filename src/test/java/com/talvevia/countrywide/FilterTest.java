/*
 * Reaches the filter screen the way a user does, from a Bristol Buy or Rent result list, and
 * drives it with touches and dialog picks. It checks the labels it shows and the PropertySearch
 * that Apply stores in the Database singleton. The helpers are used in order: results opens a
 * list, filter opens the screen from it, bar and drag move range thumbs, and openDialog and choose
 * pick options. turn rebuilds the screen from its saved state to mimic rotating the device.
 */
package com.talvevia.countrywide;

import static com.talvevia.countrywide.AppTestSupport.forgetSearches;
import static com.talvevia.countrywide.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talvevia.countrywide.activity.AbstractListActivity;
import com.talvevia.countrywide.activity.FilterActivity;
import com.talvevia.countrywide.activity.HandsetHomeActivity;
import com.talvevia.countrywide.database.Database;
import com.talvevia.countrywide.domain.PropertySearch;
import com.talvevia.countrywide.handset.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The filter screen as a user reaches it: a Buy or Rent search for Bristol from the home screen,
 * then the filter button of the result list, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterTest {
	/**
	 * Used both to choose the Buy or Rent button and as the key passed to
	 * Database.getPropertySearch, so each search type reads back its own stored search.
	 */
	private static final int SALE = -1;
	private static final int LET = 1;

	@Before
	public void setUp() throws Exception {
		// Only starts the server; the tests here read the stored searches, not its records.
		AppTestSupport.server();
		// The Database singleton keeps the stored searches from earlier tests; start from none.
		forgetSearches();
	}

	@Test
	public void priceBarRunsFromNoMinToNoMaxOverTheSalePrices() throws Exception {
		Activity filter = filter(results(SALE));
		assertEquals("Price: No min - No max", text(filter, R.id.filter_price_text));

		View price = bar(filter, R.id.filter_price);
		// The sale price bar has 52 steps. Moving the low thumb from 0 to 16 shows £200,000, and
		// the high thumb at 31 shows £500,000. Back at 52 it shows No max again, so the top step
		// means no upper limit.
		drag(price, 52, 0, 16);
		assertEquals("Price: £200,000 - No max", text(filter, R.id.filter_price_text));
		drag(price, 52, 52, 31);
		assertEquals("Price: £200,000 - £500,000", text(filter, R.id.filter_price_text));
		drag(price, 52, 31, 52);
		assertEquals("Price: £200,000 - No max", text(filter, R.id.filter_price_text));
	}

	@Test
	public void roomAndDistanceBarsShowTheirRanges() throws Exception {
		Activity filter = filter(results(SALE));
		assertEquals("Bedrooms: No min - No max", text(filter, R.id.filter_bedrooms_text));
		// The distance bar starts at step 5 of 30, which shows "+5 miles".
		assertEquals("+5 miles", text(filter, R.id.filter_distance_number));

		drag(bar(filter, R.id.filter_bedrooms), 7, 0, 2);
		drag(bar(filter, R.id.filter_bedrooms), 7, 7, 4);
		assertEquals("Bedrooms: 2 - 4", text(filter, R.id.filter_bedrooms_text));
		drag(bar(filter, R.id.filter_reception_rooms), 7, 0, 1);
		assertEquals("Receptions: 1 - No max", text(filter, R.id.filter_reception_rooms_text));
		drag(bar(filter, R.id.filter_bathrooms), 7, 7, 2);
		assertEquals("Bathrooms: No min - 2", text(filter, R.id.filter_bathrooms_text));
		// The distance control is a plain bar found by its own id, not the last child of a row, so
		// drag measures its track from its padding.
		drag(filter.findViewById(R.id.filter_distance_bar), 30, 5, 12);
		assertEquals("+12 miles", text(filter, R.id.filter_distance_number));
	}

	@Test
	public void pricingDialogSwitchesALetBetweenMonthlyAndWeeklyRents() throws Exception {
		FragmentActivity filter = filter(results(LET));
		// A let search hides the reception and bathroom rows. Only sales show them.
		assertFalse(filter.findViewById(R.id.filter_reception_rooms).isShown());
		assertFalse(filter.findViewById(R.id.filter_bathrooms).isShown());
		assertEquals("Per calendar month", text(filter, R.id.filter_pricing_text));
		assertEquals("Price: No min - No max", text(filter, R.id.filter_price_text));
		// The rent price bar has 30 steps. Step 29 shows £7,500 per calendar month but £1,500 per
		// week, so the labels depend on the chosen pricing.
		drag(bar(filter, R.id.filter_price), 30, 30, 29);
		assertEquals("Price: No min - £7,500", text(filter, R.id.filter_price_text));

		ListView pricing = openDialog(filter, R.id.filter_pricing, R.id.pricingList);
		assertEquals(Arrays.asList("Per calendar month", "Per week"), items(pricing));
		assertEquals(0, pricing.getCheckedItemPosition());
		choose(pricing, 1);
		assertEquals("Per week", text(filter, R.id.filter_pricing_text));
		// Switching the pricing clears the chosen price range back to No min - No max.
		assertEquals("Price: No min - No max", text(filter, R.id.filter_price_text));
		drag(bar(filter, R.id.filter_price), 30, 30, 29);
		assertEquals("Price: No min - £1,500", text(filter, R.id.filter_price_text));
	}

	@Test
	public void sortDialogShowsTheChosenOrder() throws Exception {
		FragmentActivity filter = filter(results(SALE));
		assertEquals("Highest price first", text(filter, R.id.filter_sorting_text));

		ListView sort = openDialog(filter, R.id.filter_sorting, R.id.sortList);
		assertEquals(Arrays.asList("Highest price first", "Lowest price first", "Newest first", "Oldest first",
				"Nearest first"), items(sort));
		assertEquals(0, sort.getCheckedItemPosition());
		choose(sort, 2);
		assertEquals("Newest first", text(filter, R.id.filter_sorting_text));
	}

	@Test
	public void propertyTypeDialogShowsTheChosenType() throws Exception {
		FragmentActivity filter = filter(results(SALE));
		assertEquals("Any", text(filter, R.id.filter_property_type_text));

		ListView types = openDialog(filter, R.id.filter_property_type, R.id.propertyTypeList);
		assertEquals(Arrays.asList("Any", "House", "Flat", "Bungalow", "Commercial", "Other"), items(types));
		assertEquals(0, types.getCheckedItemPosition());
		choose(types, 2);
		assertEquals("Flat", text(filter, R.id.filter_property_type_text));
	}

	@Test
	public void applyFetchesTheListAgainWithTheNewCriteria() throws Exception {
		FragmentActivity list = results(LET);
		assertEquals(Arrays.asList("£1,950 pcm", "£1,750 pcm", "£1,450 pcm", "£1,200 pcm", "£995 pcm"), prices(list));

		// Weekly rents up to £350, cheapest first
		FragmentActivity filter = filter(list);
		choose(openDialog(filter, R.id.filter_pricing, R.id.pricingList), 1);
		// Weekly rents, high thumb at step 13 of 30, shows £350.
		drag(bar(filter, R.id.filter_price), 30, 30, 13);
		assertEquals("Price: No min - £350", text(filter, R.id.filter_price_text));
		choose(openDialog(filter, R.id.filter_sorting, R.id.sortList), 1);
		filter.findViewById(R.id.filter_apply).performClick();

		// Apply writes the new criteria into the stored let search, with the current page reset to
		// 1. The stored maximum 1517 differs from the £350 shown.
		PropertySearch search = Database.getInstance().getPropertySearch(LET);
		assertEquals("Weekly", search.getPaymentDuration());
		assertEquals(0, search.getAskingPriceMin());
		assertEquals(1517, search.getAskingPriceMax());
		assertEquals("PriceAscending", search.getOrderBy());
		assertEquals(1, search.getCurrentPage());
		// Changed criteria make Apply open the result list again, and it is fetched with the new
		// search.
		FragmentActivity refetched = AppTestSupport.openNext(filter);
		assertTrue(refetched instanceof AbstractListActivity);
		waitForRows(refetched);
		assertEquals(Arrays.asList("£230 pw", "£277 pw", "£335 pw"), prices(refetched));

		// Opened again, the filter shows the stored search; applying it unchanged only closes it
		filter = filter(refetched);
		assertEquals("Per week", text(filter, R.id.filter_pricing_text));
		assertEquals("Price: No min - £350", text(filter, R.id.filter_price_text));
		assertEquals("Lowest price first", text(filter, R.id.filter_sorting_text));
		// The stored search already matches the screen, so Apply just finishes and starts no
		// activity.
		filter.findViewById(R.id.filter_apply).performClick();
		assertTrue(filter.isFinishing());
		assertNull(shadowOf(filter).getNextStartedActivity());
	}

	@Test
	public void resetRestoresTheDefaultsAndCancelLeavesTheSearch() throws Exception {
		FragmentActivity list = results(SALE);
		FragmentActivity filter = filter(list);
		drag(bar(filter, R.id.filter_price), 52, 0, 16);
		drag(bar(filter, R.id.filter_price), 52, 52, 31);
		drag(bar(filter, R.id.filter_bedrooms), 7, 0, 2);
		drag(bar(filter, R.id.filter_reception_rooms), 7, 7, 3);
		drag(bar(filter, R.id.filter_bathrooms), 7, 0, 1);
		drag(filter.findViewById(R.id.filter_distance_bar), 30, 5, 12);
		choose(openDialog(filter, R.id.filter_sorting, R.id.sortList), 2);
		choose(openDialog(filter, R.id.filter_property_type, R.id.propertyTypeList), 2);

		filter.findViewById(R.id.filter_reset).performClick();
		assertEquals("Price: No min - No max", text(filter, R.id.filter_price_text));
		assertEquals("Bedrooms: No min - No max", text(filter, R.id.filter_bedrooms_text));
		assertEquals("Receptions: No min - No max", text(filter, R.id.filter_reception_rooms_text));
		assertEquals("Bathrooms: No min - No max", text(filter, R.id.filter_bathrooms_text));
		assertEquals("+5 miles", text(filter, R.id.filter_distance_number));
		assertEquals("Highest price first", text(filter, R.id.filter_sorting_text));
		assertEquals("Any", text(filter, R.id.filter_property_type_text));
		// Back at the defaults of the stored search, so Apply changes nothing
		filter.findViewById(R.id.filter_apply).performClick();
		assertTrue(filter.isFinishing());
		assertNull(shadowOf(filter).getNextStartedActivity());
		// 99999999 is the maximum stored when the price bar is at No max.
		assertEquals(99999999, Database.getInstance().getPropertySearch(SALE).getAskingPriceMax());

		filter = filter(list);
		drag(bar(filter, R.id.filter_bedrooms), 7, 0, 3);
		// Cancel finishes without saving, so the dragged bedroom minimum never reaches the stored
		// search and it stays 0.
		filter.findViewById(R.id.filter_cancel).performClick();
		assertTrue(filter.isFinishing());
		assertNull(shadowOf(filter).getNextStartedActivity());
		assertEquals(0, Database.getInstance().getPropertySearch(SALE).getBedroomsMin());
	}

	@Test
	public void turningTheDeviceKeepsTheChosenSalePrice() throws Exception {
		FragmentActivity filter = filter(results(SALE));
		drag(bar(filter, R.id.filter_price), 52, 52, 31);
		// The high thumb at step 31 must survive the rebuild. Apply afterwards stores 500000.
		filter = turn(filter);
		assertEquals("Price: No min - £500,000", text(filter, R.id.filter_price_text));
		filter.findViewById(R.id.filter_apply).performClick();
		assertEquals(500000, Database.getInstance().getPropertySearch(SALE).getAskingPriceMax());
	}

	@Test
	public void aMinimumAtNoMaxTakesTheLargestMinimumOfTheChosenPricing() throws Exception {
		FragmentActivity filter = filter(results(LET));
		choose(openDialog(filter, R.id.filter_pricing, R.id.pricingList), 1);
		// Weekly pricing with the low thumb at the top step shows £1,500 - No max, yet the stored
		// minimum is 6500 and the maximum stays at 99999999.
		drag(bar(filter, R.id.filter_price), 30, 0, 30);
		assertEquals("Price: £1,500 - No max", text(filter, R.id.filter_price_text));
		filter.findViewById(R.id.filter_apply).performClick();
		PropertySearch search = Database.getInstance().getPropertySearch(LET);
		assertEquals("Weekly", search.getPaymentDuration());
		assertEquals(6500, search.getAskingPriceMin());
		assertEquals(99999999, search.getAskingPriceMax());
	}

	@Test
	public void turningTheDeviceKeepsTheChosenPricing() throws Exception {
		FragmentActivity filter = filter(results(LET));
		choose(openDialog(filter, R.id.filter_pricing, R.id.pricingList), 1);
		// Both the weekly pricing and the low thumb at step 13 (£350) must come back after the
		// screen is rebuilt.
		drag(bar(filter, R.id.filter_price), 30, 0, 13);
		filter = turn(filter);
		assertEquals("Per week", text(filter, R.id.filter_pricing_text));
		assertEquals("Price: £350 - No max", text(filter, R.id.filter_price_text));
	}

	/** Searches Bristol from the home screen with Buy or Rent and waits for the result list. */
	private static FragmentActivity results(int type) throws Exception {
		Activity home = Robolectric.buildActivity(HandsetHomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) home.findViewById(R.id.search_properties_edittext)).setText("Bristol");
		// SALE presses Buy; any other value presses Rent.
		home.findViewById(type == SALE ? R.id.property_button_buy : R.id.property_button_rent).performClick();
		FragmentActivity list = AppTestSupport.openNext(home);
		waitForRows(list);
		return list;
	}

	/**
	 * The list fragment's adapter is set when results arrive, so a non-null adapter with rows
	 * means the search has finished.
	 */
	private static void waitForRows(FragmentActivity list) throws Exception {
		final ListFragment body = (ListFragment) list.getSupportFragmentManager().findFragmentById(R.id.fragment_container_body);
		AppTestSupport.waitFor(() -> body.getListAdapter() != null && body.getListAdapter().getCount() > 0);
	}

	/**
	 * Reads each row's price label through getView, so rows that are not laid out are included.
	 */
	private static List<String> prices(FragmentActivity list) {
		ListFragment body = (ListFragment) list.getSupportFragmentManager().findFragmentById(R.id.fragment_container_body);
		ListAdapter rows = body.getListAdapter();
		List<String> prices = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			prices.add(((TextView) rows.getView(i, null, body.getListView()).findViewById(R.id.price)).getText().toString());
		}
		return prices;
	}

	/** Taps the filter button in the list's header and opens the filter screen. */
	private static FragmentActivity filter(FragmentActivity list) throws Exception {
		list.findViewById(R.id.filter_button).performClick();
		return AppTestSupport.openNext(list);
	}

	/** Turns the device: the filter screen is built again from the state it saved. */
	private static FragmentActivity turn(FragmentActivity filter) {
		// Runs the callbacks in the order a configuration change uses: pause, stop, save state
		// into the bundle, then destroy. The new FilterActivity gets the same intent, and
		// setup(state) passes the bundle to it.
		Instrumentation instrumentation = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		Bundle state = new Bundle();
		instrumentation.callActivityOnPause(filter);
		instrumentation.callActivityOnStop(filter);
		instrumentation.callActivityOnSaveInstanceState(filter, state);
		instrumentation.callActivityOnDestroy(filter);
		FragmentActivity turned = Robolectric.buildActivity(FilterActivity.class, filter.getIntent()).setup(state).get();
		shadowOf(Looper.getMainLooper()).idle();
		return turned;
	}

	/** The range bar that the filter screen adds at the end of a row. */
	private static View bar(Activity filter, int row) {
		// The range bar is the last child the filter screen adds to the row. Rows whose bar is not
		// the last child would return the wrong view.
		ViewGroup group = (ViewGroup) filter.findViewById(row);
		return group.getChildAt(group.getChildCount() - 1);
	}

	/** Drags a thumb of a laid-out bar with steps 0..top from one step to another. */
	private static void drag(View bar, int top, int from, int to) {
		// Where the track starts and ends: the seek bar's padding, the range bar's thumb radius
		float inset = bar instanceof SeekBar ? bar.getPaddingLeft() : 12 * bar.getResources().getDisplayMetrics().density;
		// Splits the track between the two insets into top equal steps. For example, a 324-pixel
		// bar at density 1 has an inset of 12 and 30 steps of 10 pixels, so step 13 is at x = 142.
		float step = (bar.getWidth() - 2 * inset) / top;
		float y = bar.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// All three events share the same down time and advance 50 ms apart, so the bar sees one
		// gesture: press at the old step, move to the new one and release there.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, inset + from * step, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, inset + to * step, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, inset + to * step, y, 0));
		// Lets the bar's change listeners update the labels before the caller reads them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a row of the filter screen and returns the list of the dialog it opens. */
	private static ListView openDialog(FragmentActivity filter, int row, int list) {
		filter.findViewById(row).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Finds the list in the most recent dialog. It is null if the row opened no dialog or the
		// dialog lacks that id.
		return (ListView) ShadowDialog.getLatestDialog().findViewById(list);
	}

	private static List<String> items(ListView list) {
		List<String> items = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			items.add(adapter.getItem(i).toString());
		}
		return items;
	}

	/** Picks a row of a dialog's list and lets the dialog close. */
	private static void choose(ListView list, int position) {
		// Passes the position as the id as well. Idling lets the dialog close, and the assertion
		// confirms a pick dismisses it.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
