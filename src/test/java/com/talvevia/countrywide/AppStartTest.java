/*
 * Robolectric tests that start the real HandsetApplication and its screens, then check the effects
 * through shared state. They look at the stored device id, the image table's rows, files in the
 * cache, GoogleAnalyticsTracker log lines counted by trackerLogs, toasts and started intents.
 * restart builds a second application on the first one's base context, so it sees the same
 * preferences, database and cache, as a new process would. Waiting on loaders and background
 * threads goes through AppTestSupport.
 */
package com.talvevia.countrywide;

import static com.talvevia.countrywide.AppTestSupport.openNext;
import static com.talvevia.countrywide.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.Loader;
import android.text.format.DateUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talvevia.countrywide.activity.AbstractListActivity;
import com.talvevia.countrywide.activity.AgentDetailsActivity;
import com.talvevia.countrywide.activity.EmailAgentActivity;
import com.talvevia.countrywide.activity.FilterActivity;
import com.talvevia.countrywide.activity.GalleryActivity;
import com.talvevia.countrywide.activity.HandsetHomeActivity;
import com.talvevia.countrywide.activity.InfoScreenActivity;
import com.talvevia.countrywide.activity.NoteActivity;
import com.talvevia.countrywide.activity.PropertyDetailsActivity;
import com.talvevia.countrywide.activity.PropertyMapActivity;
import com.talvevia.countrywide.application.HandsetApplication;
import com.talvevia.countrywide.database.Database;
import com.talvevia.countrywide.domain.PropertyDetail;
import com.talvevia.countrywide.domain.response.GetPropertyDetailForSiteResult;
import com.talvevia.countrywide.handset.R;
import com.talvevia.countrywide.intent.InfoScreenIntent;
import com.talvevia.countrywide.loader.callback.PropertyDetailForSiteLoaderCallback;
import com.veltenia.download.image.ImageManager;
import com.veltenia.download.image.db.ImageTable;
import com.veltenia.network.Response;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The app's start and its info screen, the screens that close on a wrong intent, and the
 * property-detail-for-site loader that no screen starts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startKeepsDeviceIdDeletesOldImagesAndStartsTracker() throws Exception {
		HandsetApplication app = (HandsetApplication) RuntimeEnvironment.getApplication();
		String guid = app.getGUID();
		// The id is digit groups of 8, 4, 4, 4 and 12, joined by dashes.
		assertTrue(guid, guid.matches("\\d{8}-\\d{4}-\\d{4}-\\d{4}-\\d{12}"));
		// ShadowLog is cleared between tests, so this one session is the one opened by this test's
		// own application start.
		assertEquals(1, trackerLogs("startNewSession"));

		// The start's clean-up of old images runs on a thread of its own: let it end first, as it
		// would otherwise drop the old image's row below without deleting its file
		waitFor(() -> ShadowLog.getLogsForTag("ImageManager").stream().anyMatch(log -> log.msg.startsWith("ImageManager deleting")));
		// Joins the threads of ImageManager's anonymous classes without interrupting them, so
		// their work runs to its end.
		AppTestSupport.joinThreadsRunning("com\\.veltenia\\.download\\.image\\.ImageManager\\$\\d+", false);

		// One image cached now, one eight days ago (images are kept for a week)
		final SQLiteDatabase db = Database.getInstance(app).db;
		final File fresh = cachedImage(app, "fresh");
		final File old = cachedImage(app, "old");
		ImageManager.insertOrUpdateImage(fresh.getPath());
		// Written with raw SQL because its time stamp must lie eight days back, past the week
		// images are kept.
		db.execSQL("INSERT INTO downloadIT (time_stamp, path) VALUES (?, ?)",
				new Object[] {System.currentTimeMillis() - 8 * DateUtils.DAY_IN_MILLIS, old.getPath()});

		HandsetApplication again = restart();
		// The second start reads the stored id back instead of making a new one.
		assertEquals(guid, again.getGUID());
		// The clean-up runs off the main thread, so the test polls until getTimeStamp gives -1 for
		// the old path, its value once the row is gone.
		waitFor(() -> ImageTable.getTimeStamp(db, old.getPath()) == -1);
		assertFalse(old.exists());
		assertTrue(fresh.exists());
		// The fresh row and file survive the second clean-up.
		assertTrue(ImageTable.getTimeStamp(db, fresh.getPath()) > 0);
		// Each start opens a session while tracking is allowed.
		assertEquals(2, trackerLogs("startNewSession"));
	}

	@Test
	public void infoScreenShowsVersionAndSwitchesTracking() throws Exception {
		HandsetApplication app = (HandsetApplication) RuntimeEnvironment.getApplication();
		Activity home = Robolectric.buildActivity(HandsetHomeActivity.class).setup().get();
		// The info button sits inside the header bar, so it is looked up there.
		home.findViewById(R.id.header_bar).findViewById(R.id.infoscreen_button).performClick();
		// The click only records an intent; openNext builds the screen from it.
		InfoScreenActivity info = openNext(home);
		assertEquals("1.0", ((TextView) info.findViewById(R.id.appVersion)).getText().toString());
		CheckBox analytics = (CheckBox) info.findViewById(R.id.analytics_checkbox);
		// Tracking starts out allowed on a first run.
		assertTrue(analytics.isChecked());

		// Unticked: stored off and the session stopped, and the next start leaves it off
		analytics.performClick();
		assertFalse(app.isTrackingAllowed());
		assertEquals(1, trackerLogs("stopSession"));
		restart();
		// Still one: the restart found tracking off and opened no session.
		assertEquals(1, trackerLogs("startNewSession"));

		// Reopened it shows off; ticked: stored on and a session started
		home.findViewById(R.id.header_bar).findViewById(R.id.infoscreen_button).performClick();
		// Reuses the first home screen; openNext takes the newest intent it recorded.
		analytics = (CheckBox) openNext(home).findViewById(R.id.analytics_checkbox);
		assertFalse(analytics.isChecked());
		analytics.performClick();
		assertTrue(app.isTrackingAllowed());
		// Ticking opens a session straight away, without a restart.
		assertEquals(2, trackerLogs("startNewSession"));
	}

	@Test
	public void feedbackOffersAnEmailOrSaysThereIsNoApp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Makes an intent that no activity matches throw ActivityNotFoundException, as on a
		// device, which the screen turns into the toast checked below.
		shadowOf(app).checkActivities(true);
		ActivityController<InfoScreenActivity> controller = Robolectric.buildActivity(InfoScreenActivity.class, new InfoScreenIntent(app)).setup();
		Button feedback = (Button) controller.get().findViewById(R.id.send_feedback);

		feedback.performClick();
		assertEquals("No app exists to handle this request on your phone", ShadowToast.getTextOfLatestToast());

		// With a mail app that takes plain text, back on the screen
		ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("text/plain");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, filter);
		controller.pause().resume();
		feedback.performClick();
		// The intent is recorded, not delivered, so its contents can be read directly.
		Intent email = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("text/plain", email.getType());
		assertArrayEquals(new String[] {"feedback@example.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("App feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void screensOpenedWithoutTheirExtrasCloseThemselves() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Class<?>[] screens = {AbstractListActivity.class, AgentDetailsActivity.class, EmailAgentActivity.class, FilterActivity.class,
				GalleryActivity.class, NoteActivity.class, PropertyDetailsActivity.class, PropertyMapActivity.class};
		for (Class<?> screen : screens) {
			// A bare intent carries none of the extras the screens read; only onCreate runs, so
			// the close must come from there or from work it posts.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen.asSubclass(Activity.class), new Intent(app, screen)).create();
			// Runs anything posted to the main looper before the check.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(screen.getSimpleName(), controller.get().isFinishing());
			// Destroyed so no screen of the loop stays open.
			controller.destroy();
		}
	}

	@Test
	public void propertyDetailForSiteLoaderReturnsTheDetail() throws Exception {
		// Starts StubServer, which answers the loader's request.
		AppTestSupport.server();
		HandsetHomeActivity home = Robolectric.buildActivity(HandsetHomeActivity.class).setup().get();
		final AtomicReference<Response<GetPropertyDetailForSiteResult>> loaded = new AtomicReference<Response<GetPropertyDetailForSiteResult>>();
		// Subclassed to capture the response instead of updating a screen; the home activity
		// supplies only the context and the loader manager.
		PropertyDetailForSiteLoaderCallback callback = new PropertyDetailForSiteLoaderCallback(home) {
			@Override
			public void onLoadFinished(Loader<Response<GetPropertyDetailForSiteResult>> loader, Response<GetPropertyDetailForSiteResult> response) {
				loaded.set(response);
			}
		};
		Bundle bundle = new Bundle();
		// Property 101 is the one the assertions below expect; the site, telephone type and
		// currency symbol complete the request.
		bundle.putInt(PropertyDetailForSiteLoaderCallback.KEY_PROPERTY_ID, 101);
		bundle.putInt(PropertyDetailForSiteLoaderCallback.KEY_SITE_ID, 1);
		bundle.putInt(PropertyDetailForSiteLoaderCallback.KEY_TELEPHONE_TYPE_ID, 1);
		bundle.putString(PropertyDetailForSiteLoaderCallback.KEY_CURRENCY_SYMBOL, "£");
		// Registered under the callback's own id, as a screen would register it.
		home.getSupportLoaderManager().initLoader(callback.getId(), bundle, callback);

		// The load runs in the background, so the main looper is idled until the callback has
		// stored the response.
		waitFor(() -> loaded.get() != null);
		assertEquals(200, loaded.get().getHttpStatusCode());
		PropertyDetail detail = loaded.get().getResponseBody().getGetPropertyDetailForSiteResult();
		assertNotNull(detail);
		assertEquals(101, detail.getID());
		assertEquals("14 Canynge Road, Clifton, Bristol", detail.getAddress());
		assertTrue(detail.getDescription().startsWith("A bay-fronted Victorian house"));
		assertEquals(4, detail.getPhotos().length);
	}

	/** Starts the app again on the same storage, as the next launch of its process would. */
	private static HandsetApplication restart() {
		// A fresh instance is attached through Application's attach method to the running app's
		// base context, so it shares storage; onCreate then runs the start logic again.
		HandsetApplication again = new HandsetApplication();
		ReflectionHelpers.callInstanceMethod(Application.class, again, "attach",
				ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
		again.onCreate();
		return again;
	}

	private static File cachedImage(Context context, String name) throws Exception {
		File file = new File(context.getCacheDir(), name);
		// createNewFile returns false when the file already exists, so each name can be used once
		// per test.
		assertTrue(file.createNewFile());
		return file;
	}

	private static int trackerLogs(String start) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalyticsTracker")) {
			if (item.msg.startsWith(start)) {
				count++;
			}
		}
		return count;
	}
}
