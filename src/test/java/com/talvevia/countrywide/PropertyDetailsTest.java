/*
 * Runs the user's paths from a Bristol buy search into a property's details screen under
 * Robolectric: details with and without the server, favourites, rating, notes, sharing, the EPC
 * page and the map. @Before starts the server, builds the home activity and clears the searches
 * and favourites the Database singleton kept from earlier tests. openList types the search,
 * presses Buy and keeps the list's controller and ListView in fields. openRow then clicks a row
 * and builds the started details activity with next, which keeps the ActivityController so a test
 * can pause and resume a screen as a user coming back to it.
 */
package com.talvevia.countrywide;

import static com.talvevia.countrywide.AppTestSupport.forgetSearches;
import static com.talvevia.countrywide.AppTestSupport.pictureShown;
import static com.talvevia.countrywide.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.talvevia.countrywide.activity.EPCActivity;
import com.talvevia.countrywide.activity.HandsetHomeActivity;
import com.talvevia.countrywide.activity.NoteActivity;
import com.talvevia.countrywide.activity.PropertyDetailsActivity;
import com.talvevia.countrywide.activity.PropertyMapActivity;
import com.talvevia.countrywide.database.Database;
import com.talvevia.countrywide.fragment.FavoriteListFragment;
import com.talvevia.countrywide.handset.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import stubserver.StubServer;

/**
 * The jobs on a property reached from a row of the Bristol sale results (details, favourites,
 * rating, note, share, EPC and map), against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PropertyDetailsTest {

	/**
	 * Shown both as the details description when the server cannot be reached and in the EPC error
	 * page.
	 */
	private static final String SERVICE_NOT_AVAILABLE = "The service is not available at the moment, please try again later.";

	private ActivityController<HandsetHomeActivity> home;
	/**
	 * Set by openList; openRow and the row checks read it, so they must come after a call to
	 * openList.
	 */
	private ActivityController<? extends Activity> list;
	private ListView rows;

	@Before
	public void startTheApp() throws Exception {
		AppTestSupport.server();
		home = Robolectric.buildActivity(HandsetHomeActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// The Database singleton keeps searches and favourites from earlier tests; start from none.
		forgetSearches();
		Cursor favourites = Database.getInstance().getFavoritePropertyCursor();
		while (favourites.moveToNext()) {
			// Each favourite is unset through its propertyId column.
			Database.getInstance().updatePropertyUserFavorite(favourites.getInt(favourites.getColumnIndex("propertyId")), false);
		}
		favourites.close();
	}

	@Test
	public void detailsShowTheRowAndThenWhatTheServerAdds() throws Exception {
		openList();

		// Server unreachable: the row's values at once, the service-not-available text as description
		View row = rows.getChildAt(1);
		// The row is read before the server stops; the finally below starts the server again on
		// the same port even when an assertion fails, so later tests still have one.
		AppTestSupport.server().stop();
		final Activity offline;
		try {
			offline = openRow(1).get();
			assertEquals(text(row, R.id.price), text(offline, R.id.property_details_sub_header_price));
			assertEquals(text(row, R.id.address), text(offline, R.id.property_details_sub_header_address));
			assertEquals(text(row, R.id.summary), text(offline, R.id.property_details_sub_header_description));
			assertEquals(text(row, R.id.property_list_item_bedroom_text), text(offline, R.id.property_details_sub_header_bedroom_text));
			assertEquals(text(row, R.id.property_list_item_bathroom_text), text(offline, R.id.property_details_sub_header_bathroom_text));
			// Trimmed before comparing, since only the count is checked, not the spacing around
			// it.
			assertEquals(text(row, R.id.numPhotos), text(offline, R.id.property_details_num_photos).trim());
			// Waited for because the failed download is reported later; endsWith because a prefix
			// comes first, checked in full below.
			AppTestSupport.waitFor(() -> text(offline, R.id.property_detail_description_text).endsWith(SERVICE_NOT_AVAILABLE));
			// Even offline, the detail image ends up showing a picture.
			AppTestSupport.waitFor(() -> pictureShown(offline.findViewById(R.id.property_detail_image)));
		} finally {
			StubServer.start(AppTestSupport.PORT);
		}
		// After the restart the offline screen still shows the failure text, its prefix included.
		assertEquals("Service unavailable. " + SERVICE_NOT_AVAILABLE, text(offline, R.id.property_detail_description_text));

		// Server up: the description, the agent block, the EPC and map buttons
		final Activity details = openRow(0).get();
		assertEquals("£725,000", text(details, R.id.property_details_sub_header_price));
		assertEquals("5 Henleaze Park, Henleaze, Bristol", text(details, R.id.property_details_sub_header_address));
		// Waits for the agent block and both pictures, which arrive with the details download.
		AppTestSupport.waitFor(() -> details.findViewById(R.id.agent_detail_wrapper).isShown()
				&& pictureShown(details.findViewById(R.id.property_detail_agent_logo)) && pictureShown(details.findViewById(R.id.property_detail_image)));
		assertEquals("A detached family house with three reception rooms, a double garage and a large garden.",
				text(details, R.id.property_detail_description_text));
		assertEquals("Harbourside Homes Clifton", text(details, R.id.property_detail_agent_header));
		assertEquals("8 Princess Victoria Street, Clifton, Bristol BS8 4BP", text(details, R.id.property_detail_agent_address));
		assertEquals("0117 496 0301", text(details, R.id.property_detail_agent_text));
		assertTrue(details.findViewById(R.id.property_detail_epc).isShown());
		assertTrue(details.findViewById(R.id.property_detail_view_on_map).isShown());
	}

	@Test
	public void detailsLeftWhileDownloadingAreFetchedOnReturn() throws Exception {
		openList();
		// getView builds a fresh view for row 0 to pass as the clicked view.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, rows.getAdapter().getItemId(0));
		Intent open = shadowOf(list.get()).getNextStartedActivity();
		// Left before the download has ended, then come back to
		ActivityController<PropertyDetailsActivity> details = Robolectric.buildActivity(PropertyDetailsActivity.class, open)
				.create().start().postCreate(null).resume().pause();
		// Paused before the download could end, then resumed; the wait below shows the description
		// still arrives.
		final Activity shown = details.resume().get();
		AppTestSupport.waitFor(() -> text(shown, R.id.property_detail_description_text).startsWith("A detached family house"));
	}

	@Test
	public void theStarMarksAFavouriteThatTheFavouritesPageLists() throws Exception {
		((ViewPager) home.get().findViewById(R.id.body)).setCurrentItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		// FragmentPagerAdapter tags its page fragments "android:switcher:" + pager id + ":" +
		// position, so this finds page 0, the favourites list.
		ListView favourites = ((FavoriteListFragment) home.get().getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.body + ":0")).getListView();
		assertEquals("You have no favourites yet.", ((TextView) favourites.getEmptyView()).getText().toString());
		assertTrue(favourites.getEmptyView().isShown());

		openList();
		Activity details = openRow(2).get();
		String address = text(details, R.id.property_details_sub_header_address);
		ImageView star = (ImageView) details.findViewById(R.id.property_details_favorite);
		assertEquals(R.drawable.common__icon_favourite_grey, shadowOf(star.getDrawable()).getCreatedFromResId());
		// Each click toggles the star: grey to orange, back to grey, then orange again, leaving
		// the property a favourite.
		star.performClick();
		assertEquals(R.drawable.common__icon_favourite_ornage, shadowOf(star.getDrawable()).getCreatedFromResId());
		star.performClick();
		assertEquals(R.drawable.common__icon_favourite_grey, shadowOf(star.getDrawable()).getCreatedFromResId());
		star.performClick();
		assertEquals(R.drawable.common__icon_favourite_ornage, shadowOf(star.getDrawable()).getCreatedFromResId());

		// Back on the home screen's Favourites page
		home.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, favourites.getAdapter().getCount());
		assertEquals(address, text(favourites.getChildAt(0), R.id.address));
		// A tap on the favourite opens its details, matched by address.
		favourites.performItemClick(favourites.getChildAt(0), 0, favourites.getAdapter().getItemId(0));
		assertEquals(address, text(AppTestSupport.openNext(home.get()), R.id.property_details_sub_header_address));

		// Long press: View, then Remove
		AlertDialog menu = longPress(favourites.getChildAt(0));
		assertEquals("View property", menu.getListView().getAdapter().getItem(0).toString());
		// Item 0, View property, opens the details again.
		shadowOf(menu).clickOnItem(0);
		assertEquals(address, text(AppTestSupport.openNext(home.get()), R.id.property_details_sub_header_address));
		menu = longPress(favourites.getChildAt(0));
		assertEquals("Remove from favourites", menu.getListView().getAdapter().getItem(1).toString());
		// Item 1 removes the favourite; the list is empty again and shows its empty view.
		shadowOf(menu).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, favourites.getAdapter().getCount());
		assertTrue(favourites.getEmptyView().isShown());
	}

	@Test
	public void ratingIsSavedShownAndOffersTheFavourite() throws Exception {
		openList();
		Activity details = openRow(3).get();
		details.findViewById(R.id.rating_bar_clickHandler).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog rating = ShadowDialog.getLatestDialog();
		assertEquals("Rate this property", text(rating.findViewById(R.id.rating_dialog_text)));
		RatingBar stars = (RatingBar) rating.findViewById(R.id.rating_dialog_ratingbar);
		// A tap on the fourth star
		tap(stars, stars.getWidth() * 3.5f / stars.getNumStars(), stars.getHeight() / 2);
		shadowOf(Looper.getMainLooper()).idle();
		// The tap both set the rating and closed the dialog.
		assertFalse(rating.isShowing());
		assertEquals(4f, ((RatingBar) details.findViewById(R.id.property_details_sub_header_rating_bar)).getRating(), 0f);

		// Not a favourite yet: the app asks, and Yes marks it
		Dialog favourite = ShadowDialog.getLatestDialog();
		assertTrue(favourite.isShowing());
		favourite.findViewById(R.id.button_yes).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(favourite.isShowing());
		ImageView star = (ImageView) details.findViewById(R.id.property_details_favorite);
		assertEquals(R.drawable.common__icon_favourite_ornage, shadowOf(star.getDrawable()).getCreatedFromResId());
		// The star then takes it off the favourites again
		star.performClick();
		assertEquals(R.drawable.common__icon_favourite_grey, shadowOf(star.getDrawable()).getCreatedFromResId());

		// Back on the result list
		list.pause().resume();
		// A fresh view for row 3, built after the list resumed, shows the stored rating.
		View row = rows.getAdapter().getView(3, null, rows);
		RatingBar rowRating = (RatingBar) row.findViewById(R.id.property_list_item_rating_bar);
		assertEquals(4f, rowRating.getRating(), 0f);
		assertEquals(View.VISIBLE, rowRating.getVisibility());
	}

	@Test
	public void noteIsStoredShownAndCleared() throws Exception {
		openList();
		ActivityController<? extends Activity> details = openRow(4);
		ImageView pen = (ImageView) details.get().findViewById(R.id.property_details_sub_header_pen_image);
		// The inactive pen means no note is stored for this property.
		assertEquals(R.drawable.common__icon_edit_inactive, shadowOf(pen.getDrawable()).getCreatedFromResId());

		shadowOf(details.get()).clickMenuItem(R.id.property_detail_menu_add_note);
		Activity note = AppTestSupport.openNext(details.get());
		assertTrue(note instanceof NoteActivity);
		assertEquals("", text(note, R.id.noteEditor));
		((TextView) note.findViewById(R.id.noteEditor)).setText("Ask about the loft");
		note.findViewById(R.id.saveButton).performClick();
		// Saving finishes the note screen.
		assertTrue(note.isFinishing());
		details.pause().resume();
		assertEquals(R.drawable.common__icon_edit_active, shadowOf(pen.getDrawable()).getCreatedFromResId());
		// Storing the note also made the property a favourite.
		assertEquals(R.drawable.common__icon_favourite_ornage,
				shadowOf(((ImageView) details.get().findViewById(R.id.property_details_favorite)).getDrawable()).getCreatedFromResId());
		list.pause().resume();
		// The list row for position 4 shows the note as well once the list has resumed.
		assertEquals(R.drawable.common__icon_edit_active, shadowOf(((ImageView) rows.getAdapter().getView(4, null, rows)
				.findViewById(R.id.property_list_item_note)).getDrawable()).getCreatedFromResId());

		// Blank text clears it
		shadowOf(details.get()).clickMenuItem(R.id.property_detail_menu_add_note);
		note = AppTestSupport.openNext(details.get());
		assertEquals("Ask about the loft", text(note, R.id.noteEditor));
		((TextView) note.findViewById(R.id.noteEditor)).setText("  ");
		note.findViewById(R.id.saveButton).performClick();
		details.pause().resume();
		assertEquals(R.drawable.common__icon_edit_inactive, shadowOf(pen.getDrawable()).getCreatedFromResId());
		list.pause().resume();
		assertEquals(R.drawable.common__icon_edit_inactive, shadowOf(((ImageView) rows.getAdapter().getView(4, null, rows)
				.findViewById(R.id.property_list_item_note)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void shareOffersAChooserNamingTheProperty() throws Exception {
		openList();
		Activity details = openRow(0).get();
		View share = details.findViewById(R.id.share_button);
		assertTrue(share.isShown());
		share.performClick();
		Intent chooser = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share property", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		// The message comes first so that a failure prints the text; the text must end with the
		// property's reference.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).endsWith("-ref-112"));
	}

	@Test
	public void epcLoadsTheCertificatePage() throws Exception {
		openList();
		final Activity details = openRow(0).get();
		// The EPC button shows only once the details have arrived, so the test waits for it.
		AppTestSupport.waitFor(() -> details.findViewById(R.id.property_detail_epc).isShown());

		// A page that loads
		details.findViewById(R.id.property_detail_epc).performClick();
		Activity epc = AppTestSupport.openNext(details);
		assertTrue(epc instanceof EPCActivity);
		WebView page = (WebView) epc.findViewById(R.id.epcWebView);
		ShadowWebView browser = shadowOf(page);
		assertEquals("http://localhost:" + AppTestSupport.PORT + "/epc/112", browser.getLastLoadedUrl());
		assertTrue(epc.findViewById(R.id.loader).isShown());
		// Robolectric's WebView loads nothing, so the page finish is reported by calling the
		// client directly.
		browser.getWebViewClient().onPageFinished(page, browser.getLastLoadedUrl());
		// The finish hides the loader and shows the page.
		assertFalse(epc.findViewById(R.id.loader).isShown());
		assertTrue(page.isShown());

		// A page that fails
		details.findViewById(R.id.property_detail_epc).performClick();
		// next keeps the controller, so this activity can be paused, stopped and destroyed below.
		ActivityController<? extends Activity> failing = next(details);
		epc = failing.get();
		page = (WebView) epc.findViewById(R.id.epcWebView);
		browser = shadowOf(page);
		// The load error is reported to the client directly, as the finish was above.
		browser.getWebViewClient().onReceivedError(page, -2, "net::ERR_NAME_NOT_RESOLVED", browser.getLastLoadedUrl());
		assertFalse(epc.findViewById(R.id.loader).isShown());
		// The page the client loads instead carries the service-not-available text; the message
		// prints that data on failure.
		assertTrue(browser.getLastLoadData().data, browser.getLastLoadData().data.contains(SERVICE_NOT_AVAILABLE));

		// Leaving it destroys the page on the main thread, once the zoom controls have hidden
		failing.pause().stop().destroy();
		// Idling for the zoom controls timeout lets the page's delayed destroy run before it is
		// checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getZoomControlsTimeout()));
		assertTrue(browser.wasDestroyCalled());
	}

	/**
	 * LEGACY graphics mode gives the shadow canvas the text description that drawn() reads.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY)
	public void mapShowsThePropertyAndGivesDirections() throws Exception {
		openList();
		final Activity details = openRow(0).get();
		// The map button and the main picture must both be in before the map is opened.
		AppTestSupport.waitFor(() -> details.findViewById(R.id.property_detail_view_on_map).isShown()
				&& pictureShown(details.findViewById(R.id.property_detail_image)));
		details.findViewById(R.id.property_detail_view_on_map).performClick();
		Activity map = AppTestSupport.openNext(details);
		assertTrue(map instanceof PropertyMapActivity);
		assertEquals("5 bedroom house for sale", text(map, R.id.map_on_tap_pin_summary));
		assertEquals("5 Henleaze Park, Henleaze, Bristol", text(map, R.id.map_on_tap_pin_address));
		assertTrue(pictureShown(map.findViewById(R.id.map_on_tap_pin_image)));

		// The panel is the marker, at the map's centre; a tap on it shows the pin, another the panel
		MapView mapView = (MapView) map.findViewById(R.id.mapview);
		// Descriptions end with the point drawn at, such as " at (240,400)" for a 480×800 map,
		// with the halves rounded down.
		String centre = " at (" + mapView.getWidth() / 2 + "," + mapView.getHeight() / 2 + ")";
		View panel = map.findViewById(R.id.map_on_tap_pin);
		// The panel is drawn as a bitmap of its own size, which names it in the description.
		String panelMarker = "Bitmap (" + panel.getWidth() + " x " + panel.getHeight() + ")";
		assertTrue(drawn(mapView), drawn(mapView).contains(panelMarker) && drawn(mapView).endsWith(centre));
		// 2 px above the centre, on the marker; the first tap switches to the pin drawable and the
		// second back to the panel.
		tap(mapView, mapView.getWidth() / 2, mapView.getHeight() / 2 - 2);
		assertTrue(drawn(mapView), drawn(mapView).endsWith("drawable/location__pin" + centre));
		tap(mapView, mapView.getWidth() / 2, mapView.getHeight() / 2 - 2);
		assertTrue(drawn(mapView), drawn(mapView).contains(panelMarker) && drawn(mapView).endsWith(centre));

		map.findViewById(R.id.directions).performClick();
		Intent directions = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, directions.getAction());
		// Directions name the property's coordinates as the destination.
		assertEquals("http://maps.google.com/maps?daddr=51.484,-2.605", directions.getDataString());
		map.findViewById(R.id.map_header_home_button).performClick();
		// The header's home button closes the map screen.
		assertTrue(map.isFinishing());
	}

	/** What the view draws, as Robolectric's legacy canvas describes it. */
	private static String drawn(View view) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		// trim drops surrounding whitespace so the endsWith checks work.
		return shadowOf(canvas).getDescription().trim();
	}

	private static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down and then up 50 ms later at the same point, short enough to count as a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Types Bristol on the home screen's property page, presses Buy and waits for the result rows. */
	private void openList() throws Exception {
		((TextView) home.get().findViewById(R.id.search_properties_edittext)).setText("Bristol");
		home.get().findViewById(R.id.property_button_buy).performClick();
		list = next(home.get());
		rows = (ListView) list.get().findViewById(android.R.id.list);
		// Waits for more than five rows and their thumbnails, so no list download is still running
		// when a test starts clicking.
		AppTestSupport.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 5 && thumbnailsShown());
	}

	/** Whether the rows on screen show their pictures, so that no download of the list is still running. */
	private boolean thumbnailsShown() {
		for (int i = 0; i < rows.getChildCount(); i++) {
			View thumbnail = rows.getChildAt(i).findViewById(R.id.thumbnail);
			if (thumbnail != null && !pictureShown(thumbnail)) {
				return false;
			}
		}
		// At least two rows must be on screen, since with none the loop above would pass without
		// checking anything.
		return rows.getChildCount() > 1;
	}

	/** Taps the result row at the position and opens the details screen it asks for. */
	private ActivityController<? extends Activity> openRow(int position) throws Exception {
		// A fresh view from the adapter is passed, so the position need not be on screen.
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, rows.getAdapter().getItemId(position));
		ActivityController<? extends Activity> details = next(list.get());
		assertTrue(details.get() instanceof PropertyDetailsActivity);
		return details;
	}

	/** Long-presses a row and returns the context menu it opens. */
	private static AlertDialog longPress(View row) {
		// performLongClick returns true only when a handler consumed the press.
		assertTrue(row.performLongClick());
		// Idled so the context menu dialog is showing before it is taken.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Like AppTestSupport.openNext, but keeps the controller, so the test can resume the activity as
	 * when the user comes back to it.
	 */
	private static ActivityController<? extends Activity> next(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		// Fails when the click started nothing.
		assertNotNull("no activity started", next);
		// Built from the started intent's component, so the real target class runs with the
		// intent's extras; setup and the idle bring it to resumed with its posted work done.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

}
