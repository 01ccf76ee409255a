/*
 * Drives the handset home screen under Robolectric and checks what the property search shows: Buy
 * and Rent result lists, moving between home pages, place suggestions, loading more rows on
 * scroll, the replies for unknown places or an unreachable server, and the GPS button. Every test
 * starts from a fresh home activity built in startHome. The open, search and back helpers move
 * between it and the list screen it launches, pausing and restarting the home controller so its
 * lifecycle follows a real trip away and back. The list, rows and row helpers read results through
 * the list fragment's adapter, while waitFor polls until background loads finish.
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
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talvevia.countrywide.activity.AbstractListActivity;
import com.talvevia.countrywide.activity.HandsetHomeActivity;
import com.talvevia.countrywide.handset.R;
import com.talvevia.countrywide.location.receivers.PassiveLocationChangedReceiver;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The home pages, the place suggestions, the Buy and Rent result lists with their paging,
 * no-match answers and the GPS button, each driven from the home screen against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PropertySearchTest {

	/**
	 * Kept beside the activity because open pauses and stops it and back restarts it, so the home
	 * screen's lifecycle matches each trip to a list screen.
	 */
	private ActivityController<HandsetHomeActivity> homeController;
	private HandsetHomeActivity home;

	@Before
	public void startHome() throws Exception {
		// The server is obtained before any screen is built, so the home activity's first requests
		// have somewhere to go.
		AppTestSupport.server();
		// Each search type starts from its defaults, as on a first run
		forgetSearches();
		// setup() takes the activity through create, start and resume.
		homeController = Robolectric.buildActivity(HandsetHomeActivity.class).setup();
		home = homeController.get();
		// Runs the work the activity posted during startup, so views are ready before a test reads
		// them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void buyAndRentListThePropertiesNearThePlace() throws Exception {
		AbstractListActivity buy = search("Bristol", R.id.property_button_buy);
		assertEquals("Buy results", text(buy.findViewById(R.id.talvevia_text)));
		assertTrue(buy.findViewById(R.id.filter_button).isShown());
		View row = row(buy, 0);
		assertEquals("£725,000", text(row.findViewById(R.id.price)));
		assertEquals("5 Henleaze Park, Henleaze, Bristol", text(row.findViewById(R.id.address)));
		assertEquals("5 bedroom house for sale", text(row.findViewById(R.id.summary)));
		assertEquals("5", text(row.findViewById(R.id.property_list_item_bedroom_text)));
		assertEquals("3", text(row.findViewById(R.id.property_list_item_bathroom_text)));
		assertEquals("05", text(row.findViewById(R.id.numPhotos)));
		// The thumbnail arrives in the background, so the test polls until the image view holds a
		// BitmapDrawable.
		AppTestSupport.waitFor(() -> ((ImageView) row.findViewById(R.id.thumbnail)).getDrawable() instanceof BitmapDrawable);

		back(buy);
		AbstractListActivity rent = search("Bristol", R.id.property_button_rent);
		assertEquals("Rent results", text(rent.findViewById(R.id.talvevia_text)));
		// rows leaves out the loading footer, so 5 counts results only.
		assertEquals(5, rows(list(rent)));
		View first = row(rent, 0);
		assertEquals("£1,950 pcm", text(first.findViewById(R.id.price)));
		assertEquals("40 Greville Road, Southville, Bristol", text(first.findViewById(R.id.address)));
		assertEquals("4 bedroom house to let", text(first.findViewById(R.id.summary)));

		// Started again from its launcher, the box shows the last search
		Intent launch = home.getPackageManager().getLaunchIntentForPackage(home.getPackageName());
		// A new activity started from the launcher intent refills the box with the last search;
		// the text arrives asynchronously, hence waitFor.
		HandsetHomeActivity again = Robolectric.buildActivity(HandsetHomeActivity.class, launch).setup().get();
		AppTestSupport.waitFor(() -> "Bristol".equals(text(again.findViewById(R.id.search_properties_edittext))));
	}

	@Test
	public void pagesMoveBySwipeIndicatorAndLinks() throws Exception {
		ViewPager pager = (ViewPager) home.findViewById(R.id.body);
		ViewGroup indicator = (ViewGroup) home.findViewById(R.id.indicator);
		// The pager opens on page 1, and a swipe with -1 drags towards the next page, landing on
		// 2. The indicator holds the previous, current and next titles, and on the last page the
		// empty third slot leaves the trailing space in the expected string.
		swipe(pager, -1);
		assertEquals(2, pager.getCurrentItem());
		assertEquals("Property Branches ", titles(indicator));
		// The indicator views are found by id: id 1 is the previous title and id 2 the next.
		// settle is needed because the pager animates to the page and no drawing pass runs to move
		// it.
		indicator.findViewById(1).performClick();
		settle(pager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("Favourites Property Branches", titles(indicator));
		swipe(pager, 1);
		assertEquals(0, pager.getCurrentItem());
		// On the first page the previous slot is empty, which gives the leading space.
		assertEquals(" Favourites Property", titles(indicator));
		indicator.findViewById(2).performClick();
		settle(pager);
		assertEquals(1, pager.getCurrentItem());

		// These links jump straight between the Property and Branches pages without swiping.
		home.findViewById(R.id.property_to_agents).performClick();
		settle(pager);
		assertEquals(2, pager.getCurrentItem());
		assertEquals("Property Branches ", titles(indicator));
		home.findViewById(R.id.agents_to_property).performClick();
		settle(pager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("Favourites Property Branches", titles(indicator));
	}

	@Test
	public void typingAPlaceSuggestsNamesToPick() throws Exception {
		AutoCompleteTextView box = (AutoCompleteTextView) home.findViewById(R.id.search_properties_edittext);
		box.setText("New");
		// The popup appears only after filtering completes asynchronously, so the test polls for
		// it.
		AppTestSupport.waitFor(() -> box.isPopupShowing());
		ListAdapter names = box.getAdapter();
		assertEquals(3, names.getCount());
		assertEquals("Newport Pagnell", names.getItem(0));
		assertEquals("Newport, Gwent", names.getItem(1));
		// Picking position 1 copies that name into the box and closes the popup.
		ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(1);
		assertEquals("Newport, Gwent", box.getText().toString());
		assertFalse(box.isPopupShowing());

		home.findViewById(R.id.property_button_clear).performClick();
		assertEquals("", box.getText().toString());
		// With the box emptied, Buy is disabled, so a search cannot start without a place.
		assertFalse(home.findViewById(R.id.property_button_buy).isEnabled());
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() throws Exception {
		AbstractListActivity buy = search("Bristol", R.id.property_button_buy);
		ListView list = list(buy);
		// The first page holds ten rows. Dragging 2400 pixels scrolls past the end, which asks for
		// the next page, and the total reaching 14 means that page added four rows.
		assertEquals(10, rows(list));
		drag(list, 2400);
		AppTestSupport.waitFor(() -> rows(list) == 14);
		assertEquals("Garage plot, Wells Road, Knowle, Bristol", text(row(buy, 13).findViewById(R.id.address)));
	}

	@Test
	public void unknownPlacesOfferOtherPlacesOrSayWhy() throws Exception {
		// An unrecognised place gives a "Did you mean" list with one candidate place instead of
		// properties.
		AbstractListActivity guess = open("Bristle", R.id.property_button_buy);
		AppTestSupport.waitFor(() -> list(guess).getAdapter() != null);
		assertEquals("Did you mean", text(guess.findViewById(R.id.talvevia_text)));
		ListView places = list(guess);
		assertEquals(1, places.getAdapter().getCount());
		// Tapping the candidate opens a further list screen that runs the search for that place.
		places.performItemClick(row(guess, 0), 0, 0);
		AbstractListActivity bristol = AppTestSupport.openNext(guess);
		AppTestSupport.waitFor(() -> list(bristol).getAdapter() != null && rows(list(bristol)) > 0);
		assertEquals("Buy results", text(bristol.findViewById(R.id.talvevia_text)));

		back(guess);
		AbstractListActivity nothing = open("Xyzzy", R.id.property_button_buy);
		// A place with no match leaves the list empty, and its empty view explains why.
		AppTestSupport.waitFor(() -> text(list(nothing).getEmptyView()).startsWith("No results"));

		back(nothing);
		// With the server stopped the search fails and the empty view shows serviceNotAvailable;
		// the finally calls server() so later tests find one running.
		AppTestSupport.server().stop();
		try {
			AbstractListActivity down = open("Bristol", R.id.property_button_buy);
			AppTestSupport.waitFor(() -> text(list(down).getEmptyView()).equals(home.getString(R.string.serviceNotAvailable)));
		} finally {
			AppTestSupport.server();
		}
	}

	@Test
	public void gpsButtonPutsTheNearestPlaceInTheBox() throws Exception {
		ShadowLocationManager locations = shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE));
		TextView box = (TextView) home.findViewById(R.id.search_properties_edittext);
		View gps = home.findViewById(R.id.property_button_gps);
		// The device gets a fix in Bath that the app has not asked for yet
		locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(51.383, -2.362));
		// The first press finds no location yet and shows locationServiceNotFound. The app then
		// comes to hold the device's fix, which waitFor confirms before the second press turns it
		// into the place name Bath.
		gps.performClick();
		assertEquals(home.getString(R.string.locationServiceNotFound), ShadowToast.getTextOfLatestToast());
		AppTestSupport.waitFor(() -> home.getMostCurrentLocation() != null);
		gps.performClick();
		AppTestSupport.waitFor(() -> "Bath".equals(box.getText().toString()));

		// An update far away reaches the app's receivers
		locations.simulateLocation(fix(55.95, -3.19));
		// Idling delivers the simulated update to the app's receivers before the next press.
		shadowOf(Looper.getMainLooper()).idle();
		// The far-away fix matches no place, so a locationServiceNotRecognized toast appears and
		// the box keeps Bath.
		gps.performClick();
		AppTestSupport.waitFor(() -> home.getString(R.string.locationServiceNotRecognized).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Bath", box.getText().toString());
	}

	@Test
	public void resultsWithoutPictureStorageShowTheProperties() throws Exception {
		// Even when pictures cannot be cached, the result rows still fill with property details.
		AppTestSupport.picturesCannotBeCached();
		AbstractListActivity buy = search("Bristol", R.id.property_button_buy);
		assertEquals("5 Henleaze Park, Henleaze, Bristol", text(row(buy, 0).findViewById(R.id.address)));
	}

	@Test
	public void passiveUpdateWithoutAnyFixSavesNothing() throws Exception {
		// No location in the broadcast and none known on the device
		home.sendBroadcast(new Intent(home, PassiveLocationChangedReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
		// With no fix anywhere, the receiver leaves the saved location null.
		assertNull(home.getMostCurrentLocation());
	}

	/** Opens the list of results for the place and waits for its rows. */
	private AbstractListActivity search(String place, int button) throws Exception {
		AbstractListActivity list = open(place, button);
		// A non-null adapter alone is not enough, because the rows must be non-zero before the
		// list has actual results.
		AppTestSupport.waitFor(() -> list(list).getAdapter() != null && rows(list(list)) > 0);
		return list;
	}

	/** Types the place into the property search box, taps the button and opens the screen it asks for. */
	private AbstractListActivity open(String place, int button) throws Exception {
		TextView box = (TextView) home.findViewById(R.id.search_properties_edittext);
		box.setText(place);
		home.findViewById(button).performClick();
		// Pausing and stopping home follows what happens when the new screen covers it; openNext
		// then returns the screen the click started.
		homeController.pause().stop();
		return AppTestSupport.openNext(home);
	}

	/** Drags the pager by most of a page, towards the previous page for 1 or the next for -1. */
	private static void swipe(ViewPager pager, int direction) {
		pager.beginFakeDrag();
		for (int i = 0; i < 10; i++) {
			// Ten steps of width/15 drag two thirds of the page. On a 480-pixel pager that is 32
			// pixels a step, 320 in all, enough for the pager to settle on the neighbouring page
			// when the drag ends.
			pager.fakeDragBy(direction * pager.getWidth() / 15f);
		}
		pager.endFakeDrag();
		settle(pager);
	}

	/** Drags a finger up the list by the given distance, then lifts it once it has stopped. */
	private static void drag(View list, int distance) {
		float x = list.getWidth() / 2f;
		// The drag starts 10 pixels above the bottom edge and moves up 50 pixels every 20 ms. A
		// distance of 2400 gives 48 moves.
		float y = list.getHeight() - 10;
		long time = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int moved = 0; moved < distance; moved += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(time, time += 20, MotionEvent.ACTION_MOVE, x, y -= 50, 0));
		}
		// A final move at the same point 500 ms later leaves no velocity, so lifting the finger
		// does not fling and the list stops where the drag left it.
		list.dispatchTouchEvent(MotionEvent.obtain(time, time += 500, MotionEvent.ACTION_MOVE, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the pager scroll to rest, frame by frame, as the screen's drawing pass moves it. */
	private static void settle(ViewPager pager) {
		// Fifty 16 ms frames give about 800 ms for the scroll. computeScroll is called by hand
		// because no drawing pass calls it.
		for (int frame = 0; frame < 50; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			pager.computeScroll();
		}
	}

	/**
	 * Joins the child texts with single spaces, so an empty first or last child shows as a leading
	 * or trailing space.
	 */
	private static String titles(ViewGroup indicator) {
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < indicator.getChildCount(); i++) {
			titles.append(i == 0 ? "" : " ").append(text(indicator.getChildAt(i)));
		}
		return titles.toString();
	}

	/**
	 * A GPS fix with 20 m accuracy, stamped with the current time.
	 */
	private static Location fix(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAccuracy(20);
		fix.setTime(System.currentTimeMillis());
		return fix;
	}

	/** Leaves the list for the home screen. */
	private void back(Activity list) {
		list.finish();
		// Brings the stopped home controller back to the foreground, undoing the pause and stop
		// done in open.
		homeController.restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ListView list(Activity list) {
		ListFragment body = (ListFragment) ((AbstractListActivity) list).getSupportFragmentManager().findFragmentById(R.id.fragment_container_body);
		// Null until the fragment and its view exist.
		return body == null || body.getView() == null ? null : body.getListView();
	}

	/** Rows of results, without the loading footer. */
	private static int rows(ListView list) {
		// For example, ten results plus the loading footer give an adapter count of 11 and 10
		// rows.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static View row(Activity activity, int position) {
		ListView list = list(activity);
		// Asks the adapter for a fresh row view instead of a laid-out child, so rows far off
		// screen, such as position 13, can still be read.
		return list.getAdapter().getView(position, null, list);
	}

}
