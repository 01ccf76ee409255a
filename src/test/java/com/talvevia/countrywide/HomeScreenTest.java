/*
 * Starts the app under Robolectric and checks the home screen the user first sees, and that the
 * screen still works after a rotation. The first test takes the launcher activity from the
 * manifest's launch intent instead of naming a class, so a change in the manifest shows up here.
 * The second builds HandsetHomeActivity directly, recreates it and pages the ViewPager away and
 * back. Both tests call AppTestSupport.server() first.
 */
package com.talvevia.countrywide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talvevia.countrywide.activity.HandsetHomeActivity;
import com.talvevia.countrywide.application.HandsetApplication;
import com.talvevia.countrywide.handset.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as its manifest declares it, HandsetApplication and then the launcher activity,
 * with the stand-in server running, and checks the home screen it opens on.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	@Test
	public void opensOnThePropertySearchPage() throws Exception {
		AppTestSupport.server();
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric creates the application class the manifest names, so this checks the
		// manifest entry.
		assertTrue(app instanceof HandsetApplication);

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertNotNull("no launcher activity in the manifest", launch);
		assertEquals(HandsetHomeActivity.class.getName(), launch.getComponent().getClassName());
		// Loaded by name, so the test runs whatever class the manifest names, checked just above
		// to be the home activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs create, start, post-create and resume; the idle then runs the work posted
		// during startup.
		Activity home = Robolectric.buildActivity(launcher, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		// Header bar with its info button
		View header = home.findViewById(R.id.header_bar);
		View info = header.findViewById(R.id.infoscreen_button);
		assertTrue(info instanceof ImageButton);
		assertTrue(info.isShown());

		// Page indicator: previous, current and next page titles, Property current
		ViewPager pager = (ViewPager) home.findViewById(R.id.body);
		// Index 1 of three pages: Property sits between Favourites and Branches.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(Arrays.asList("Favourites", "Property", "Branches"), titles((ViewGroup) home.findViewById(R.id.indicator)));

		// The property search page with its Buy and Rent buttons
		assertTrue(home.findViewById(R.id.search_properties_edittext).isShown());
		Button buy = (Button) home.findViewById(R.id.property_button_buy);
		Button rent = (Button) home.findViewById(R.id.property_button_rent);
		assertEquals("Buy", buy.getText().toString());
		assertEquals("Rent", rent.getText().toString());
		assertTrue(buy.isShown());
		assertTrue(rent.isShown());
	}

	@Test
	public void rotatedHomeShowsOneHeaderAndItsPagesStillRespond() throws Exception {
		AppTestSupport.server();
		ActivityController<HandsetHomeActivity> controller = Robolectric.buildActivity(HandsetHomeActivity.class).setup();
		// recreate() destroys and rebuilds the activity as a configuration change does; get() then
		// returns the new instance.
		controller.recreate();
		HandsetHomeActivity home = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		// A single child, so the rebuilt activity did not add a second header into the bar.
		assertEquals(1, ((ViewGroup) home.findViewById(R.id.header_bar)).getChildCount());

		// A GPS lookup under way shows its spinner; paging to Branches and back puts the GPS icon back
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(51.383);
		fix.setLongitude(-2.362);
		fix.setTime(System.currentTimeMillis());
		home.setMostCurrentLocation(fix);
		home.findViewById(R.id.property_button_gps).performClick();
		View spinner = home.findViewById(R.id.property_gps_spinner);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		ViewPager pager = (ViewPager) home.findViewById(R.id.body);
		pager.beginFakeDrag();
		// A drag of 0.6 of the width to the left passes the halfway point and moves to the next
		// page, Branches; the same distance to the right brings Property back.
		pager.fakeDragBy(-0.6f * pager.getWidth());
		pager.fakeDragBy(0.6f * pager.getWidth());
		pager.endFakeDrag();
		// The spinner shown for the lookup is gone once the page is back.
		assertEquals(View.GONE, spinner.getVisibility());
	}

	private static List<String> titles(ViewGroup indicator) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < indicator.getChildCount(); i++) {
			// Only TextView children are titles; the indicator's other children are skipped.
			if (indicator.getChildAt(i) instanceof TextView) {
				titles.add(((TextView) indicator.getChildAt(i)).getText().toString());
			}
		}
		return titles;
	}
}
