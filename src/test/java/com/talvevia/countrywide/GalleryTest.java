/*
 * Drives the property details screen and the GalleryActivity it opens under Robolectric, against
 * the server AppTestSupport.server() starts, covering photo download, pinch zoom and pan, adding
 * photos through a faked camera, and deleting them. Every test first goes through openDetails,
 * which stores a property row and opens its details through the navigator. The photo tests then
 * click the detail image and take the started gallery with AppTestSupport.openNext. The Database
 * singleton outlives each test, so reset clears the favourite flag and own photos for both ids, in
 * openDetails and after every test. The helpers play the platform's part: camera answers the
 * capture intent, openMenu builds the options menu, touch and choose send input, and shown, value
 * and badged read back what is drawn.
 */
package com.talvevia.countrywide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvevia.countrywide.activity.GalleryActivity;
import com.talvevia.countrywide.activity.HandsetHomeActivity;
import com.talvevia.countrywide.application.FrameworkApplication;
import com.talvevia.countrywide.database.Database;
import com.talvevia.countrywide.database.FileCacheStorage;
import com.talvevia.countrywide.database.ImageTable;
import com.talvevia.countrywide.domain.Property;
import com.talvevia.countrywide.fragment.GalleryFragment;
import com.talvevia.countrywide.handset.R;
import com.talvevia.countrywide.view.ZoomableImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The property's photos, from the details screen: the gallery of the photos downloaded from the
 * stand-in server, adding your own photo with the camera, and deleting it again.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	/** Property 102 of the stand-in's data has three photos; 190 is one it has no details or photos for. */
	private static final String PHOTO = "http://localhost:8090/photo/102/";
	private static final int NO_PHOTOS = 190;
	/** Robolectric otherwise tells a Gallery's listener of a new selection at once, not at the next layout as Android does. */
	private static final String REAL_SELECTION = "robolectric.useRealSpinnerSelection";

	@Before
	public void selectAsAndroidDoes() {
		// Set before any activity is built, so every Gallery in the test gets the deferred
		// selection; this is why the tests idle the main looper after each thumbnail click before
		// reading the selected position.
		System.setProperty(REAL_SELECTION, "true");
	}

	@After
	public void restore() {
		// Cleared so later test classes get Robolectric's default again.
		System.clearProperty(REAL_SELECTION);
		// Both properties are reset because the tests leave favourites and own photos behind in
		// the shared Database.
		reset(102);
		reset(NO_PHOTOS);
	}

	@Test
	public void galleryDownloadsShowsAndZoomsThePhotos() throws Exception {
		Activity details = openDetails(102, 3);
		details.findViewById(R.id.property_detail_image).performClick();
		GalleryActivity galleryActivity = AppTestSupport.openNext(details);
		final Gallery gallery = (Gallery) galleryActivity.findViewById(R.id.gallery);
		Gallery thumbs = (Gallery) galleryActivity.findViewById(R.id.gallery_selector);
		// Waiting on visibility gives the photo load time to finish before any count is read.
		AppTestSupport.waitFor(() -> gallery.getVisibility() == View.VISIBLE);

		// Downloaded into the cache, shown large and as thumbnails, the first one selected
		FileCacheStorage cache = new FileCacheStorage(galleryActivity);
		assertEquals(3, gallery.getCount());
		assertEquals(3, thumbs.getCount());
		assertEquals(View.VISIBLE, thumbs.getVisibility());
		// sameAs compares pixels, so the large view must hold the very image the cache stored
		// under the first photo's URL, PHOTO + 1.
		assertTrue(shown(gallery).sameAs(cache.get(PHOTO + 1)));
		for (int i = 0; i < thumbs.getChildCount(); i++) {
			// A BitmapDrawable in every laid-out thumbnail means each one has been given a decoded
			// picture.
			assertTrue(((ImageView) thumbs.getChildAt(i).findViewById(R.id.gallery_item_image)).getDrawable() instanceof BitmapDrawable);
		}
		// Photos from the server can be added to but not deleted
		Menu menu = openMenu(galleryActivity);
		assertTrue(menu.findItem(R.id.gallery_menu_add_photo).isVisible());
		assertFalse(menu.findItem(R.id.gallery_menu_delete_photo).isVisible());
		// Closes the panel as the window would once the menu has been read.
		galleryActivity.onPanelClosed(Window.FEATURE_OPTIONS_PANEL, menu);

		// Choosing the third thumbnail shows the third photo large
		thumbs.performItemClick(thumbs.getChildAt(2), 2, thumbs.getItemIdAtPosition(2));
		// With the real spinner selection, the change reaches the large gallery only on the next
		// layout pass, which idling the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, gallery.getSelectedItemPosition());
		assertTrue(shown(gallery).sameAs(cache.get(PHOTO + 3)));

		// Pinching zooms the large photo in (fitted at twice its size, so to 2.4), a drag pans it
		ImageView large = (ImageView) gallery.getSelectedView().findViewById(R.id.gallery_item_image);
		// Drawing the gallery into an offscreen bitmap lays the image out, so its fit matrix
		// exists before the scale is read.
		gallery.draw(new Canvas(Bitmap.createBitmap(gallery.getWidth(), gallery.getHeight(), Bitmap.Config.ARGB_8888)));
		assertEquals(2f, value(large, Matrix.MSCALE_X), 0.001f);
		touch(gallery, MotionEvent.ACTION_DOWN, 140, 180);
		// Pointer index 1 goes down, shifted into the action's pointer-index bits; the two fingers
		// are 180 - 140 = 40 px apart.
		touch(gallery, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 140, 180, 180, 180);
		touch(gallery, MotionEvent.ACTION_MOVE, 136, 180, 184, 180);
		// The fingers moved to 136 and 184, 48 px apart, a factor of 48 / 40 = 1.2, so the fitted
		// scale 2 becomes 2 × 1.2 = 2.4.
		assertEquals(2.4f, value(large, Matrix.MSCALE_X), 0.001f);
		// The horizontal offset after the pinch, the base the later one-finger drag is measured
		// from.
		float left = value(large, Matrix.MTRANS_X);
		touch(gallery, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 136, 180, 184, 180);
		// With pointer 1 lifted, the remaining finger goes from 136 to 141, a 5 px drag to the
		// right.
		touch(gallery, MotionEvent.ACTION_MOVE, 141, 180);
		touch(gallery, MotionEvent.ACTION_UP, 141, 180);
		shadowOf(Looper.getMainLooper()).idle();
		// The 5 px finger movement moved the image by exactly 5 px.
		assertEquals(left + 5, value(large, Matrix.MTRANS_X), 0.001f);
		// The drag panned the zoomed image; the gallery did not move on to another photo.
		assertEquals(2, gallery.getSelectedItemPosition());

		// A property without photos gives the "no images" toast instead
		Activity bare = openDetails(NO_PHOTOS, 0);
		bare.findViewById(R.id.property_detail_image).performClick();
		// Idled before checking, so anything the click posted has run.
		shadowOf(Looper.getMainLooper()).idle();
		// No activity was started, so the details screen handled the click itself.
		assertNull(shadowOf(bare).getNextStartedActivity());
		assertEquals("This property has no photos.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addPhotoTakesOneWithTheCamera() throws Exception {
		Activity details = openDetails(102, 3);
		Application app = RuntimeEnvironment.getApplication();

		// No asks nothing of the camera
		shadowOf(details).clickMenuItem(R.id.property_detail_menu_add_photo);
		Dialog dialog = dialog();
		assertEquals("Take a photo of this property?", text(dialog, R.id.photo_dialog_text));
		// No dismisses the dialog, and the check below shows no camera intent was queued.
		dialog.findViewById(R.id.button_no).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(details).getNextStartedActivity());

		// Yes starts the camera; cancelling it changes nothing
		shadowOf(details).clickMenuItem(R.id.property_detail_menu_add_photo);
		dialog = dialog();
		dialog.findViewById(R.id.button_yes).performClick();
		// camera() takes the capture intent as the next activity started for a result, so it also
		// proves that Yes started the camera.
		camera(details, Activity.RESULT_CANCELED);
		assertFalse(dialog.isShowing());
		// A cancelled capture stores no own photo and leaves the property as openDetails set it,
		// not a favourite.
		assertEquals(0, ownPhotos(102).size());
		assertFalse(Database.getInstance().getProperty(102).isUserFavorite());

		// A photo taken: saved in the cache, listed for the property, which becomes a favourite
		shadowOf(details).clickMenuItem(R.id.property_detail_menu_add_photo);
		final Dialog saving = dialog();
		saving.findViewById(R.id.button_yes).performClick();
		File taken = camera(details, Activity.RESULT_OK);
		// Waiting for the dialog to close gives the save time to end before its results are
		// checked.
		AppTestSupport.waitFor(() -> !saving.isShowing());
		assertFalse("the camera's own file is left", taken.exists());
		List<String> own = ownPhotos(102);
		assertEquals(1, own.size());
		// open() looks the cache file up among this process's open descriptors, so a stream the
		// save left open fails here.
		assertFalse("the photo's file is left open", open(new FileCacheStorage(app).getFileName(own.get(0))));
		int pixel = new FileCacheStorage(app).get(own.get(0)).getPixel(10, 10);
		// The camera wrote plain green; JPEG compression shifts the channels slightly, hence
		// thresholds instead of an exact Color.GREEN.
		assertTrue(Color.green(pixel) > 200 && Color.red(pixel) < 50 && Color.blue(pixel) < 50);
		assertTrue(Database.getInstance().getProperty(102).isUserFavorite());
		ImageView favourite = (ImageView) details.findViewById(R.id.property_details_favorite);
		// Saving an own photo also made the property a favourite, which the star shows through the
		// resource it was created from.
		assertEquals(R.drawable.common__icon_favourite_ornage, shadowOf(favourite.getDrawable()).getCreatedFromResId());

		// The gallery lists it after the server's photos, with the "my photo" badge on its thumbnail
		details.findViewById(R.id.property_detail_image).performClick();
		GalleryActivity galleryActivity = AppTestSupport.openNext(details);
		final Gallery gallery = (Gallery) galleryActivity.findViewById(R.id.gallery);
		Gallery thumbs = (Gallery) galleryActivity.findViewById(R.id.gallery_selector);
		AppTestSupport.waitFor(() -> gallery.getVisibility() == View.VISIBLE);
		// Three server photos plus the one just taken.
		assertEquals(4, thumbs.getCount());
		choose(thumbs, 2);
		choose(thumbs, 3);
		assertEquals(3, gallery.getSelectedItemPosition());
		// Only the own photo, last in the list, draws the badge; the server photo before it does
		// not.
		assertTrue(badged(thumbs, 3));
		assertFalse(badged(thumbs, 2));
	}

	@Test
	public void deletesOwnPhotosAndClosesAfterTheLast() throws Exception {
		// The property has no server photos, so every gallery entry in this test is an own photo
		// and so can be deleted.
		Activity details = openDetails(NO_PHOTOS, 0);
		Application app = RuntimeEnvironment.getApplication();
		FileCacheStorage cache = new FileCacheStorage(app);

		// A photo of one's own makes a gallery of it
		shadowOf(details).clickMenuItem(R.id.property_detail_menu_add_photo);
		final Dialog first = dialog();
		first.findViewById(R.id.button_yes).performClick();
		camera(details, Activity.RESULT_OK);
		AppTestSupport.waitFor(() -> !first.isShowing());
		details.findViewById(R.id.property_detail_image).performClick();
		GalleryActivity galleryActivity = AppTestSupport.openNext(details);
		final Gallery gallery = (Gallery) galleryActivity.findViewById(R.id.gallery);
		AppTestSupport.waitFor(() -> gallery.getVisibility() == View.VISIBLE);
		// With one own photo, a property without server photos still gets a gallery.
		assertEquals(1, gallery.getCount());

		// A second one, added from the gallery menu, is shown
		Menu menu = openMenu(galleryActivity);
		// The item is clicked while the panel is open and the panel is closed afterwards, the
		// order the window follows.
		shadowOf(galleryActivity).clickMenuItem(R.id.gallery_menu_add_photo);
		galleryActivity.onPanelClosed(Window.FEATURE_OPTIONS_PANEL, menu);
		final Dialog second = dialog();
		second.findViewById(R.id.button_yes).performClick();
		// This time the gallery screen, not the details screen, started the camera and receives
		// its result.
		camera(galleryActivity, Activity.RESULT_OK);
		AppTestSupport.waitFor(() -> !second.isShowing());
		assertEquals(2, gallery.getCount());
		// The new photo is appended and selected at once.
		assertEquals(1, gallery.getSelectedItemPosition());
		List<String> own = ownPhotos(NO_PHOTOS);
		assertEquals(2, own.size());
		// Index 1 is taken as the second photo; the subList check below relies on the cursor
		// keeping that order.
		assertTrue(cache.exists(own.get(1)));

		// Deleting it removes its file and shows the previous one
		menu = openMenu(galleryActivity);
		assertTrue(menu.findItem(R.id.gallery_menu_delete_photo).isVisible());
		shadowOf(galleryActivity).clickMenuItem(R.id.gallery_menu_delete_photo);
		galleryActivity.onPanelClosed(Window.FEATURE_OPTIONS_PANEL, menu);
		// Idled so the gallery has refreshed after the delete before its count and selection are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, gallery.getCount());
		assertEquals(0, gallery.getSelectedItemPosition());
		assertFalse(cache.exists(own.get(1)));
		assertEquals(own.subList(0, 1), ownPhotos(NO_PHOTOS));
		// An own photo remains, so the gallery stays open.
		assertFalse(galleryActivity.isFinishing());

		// Deleting the last one closes the gallery
		menu = openMenu(galleryActivity);
		assertTrue(menu.findItem(R.id.gallery_menu_delete_photo).isVisible());
		shadowOf(galleryActivity).clickMenuItem(R.id.gallery_menu_delete_photo);
		// Checked straight after the click, with no idle, so the finish comes from the click
		// handling itself.
		assertTrue(galleryActivity.isFinishing());
		// The last file is gone from the cache and the property's list of own photos is empty.
		assertFalse(cache.exists(own.get(0)));
		assertEquals(0, ownPhotos(NO_PHOTOS).size());
	}

	@Test
	public void galleryFetchesPhotosNotStoredYet() throws Exception {
		Activity details = openDetails(102, 3);
		// No photo rows stored, as when the details download failed before the gallery was opened
		ImageTable.deleteAllNonUserImages(Database.getInstance().db, 102);
		details.findViewById(R.id.property_detail_image).performClick();
		GalleryActivity galleryActivity = AppTestSupport.openNext(details);
		final Gallery gallery = (Gallery) galleryActivity.findViewById(R.id.gallery);
		AppTestSupport.waitFor(() -> gallery.getVisibility() == View.VISIBLE);
		// All three photos appear, so the gallery fetched the list itself.
		assertEquals(3, gallery.getCount());
		assertTrue(shown(gallery).sameAs(new FileCacheStorage(galleryActivity).get(PHOTO + 1)));
	}

	@Test
	public void galleryOpensWithoutAnImageCacheAndInAnyContainer() throws Exception {
		Activity details = openDetails(102, 3);
		// Applied after the details are open and before the gallery starts.
		AppTestSupport.picturesCannotBeCached();
		details.findViewById(R.id.property_detail_image).performClick();
		GalleryActivity galleryActivity = AppTestSupport.openNext(details);
		final Gallery gallery = (Gallery) galleryActivity.findViewById(R.id.gallery);
		AppTestSupport.waitFor(() -> gallery.getVisibility() == View.VISIBLE);
		assertEquals(3, gallery.getCount());

		// Added into a container, the gallery puts its layout there
		final GalleryFragment added = new GalleryFragment();
		// A second GalleryFragment is added into the activity's content view, to check that it
		// attaches its view to the container it is given.
		galleryActivity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, added).commit();
		galleryActivity.getSupportFragmentManager().executePendingTransactions();
		assertSame(galleryActivity.findViewById(android.R.id.content), added.getView().getParent());
		// Waiting for its loaders lets their work end inside this test instead of running on into
		// the next one.
		AppTestSupport.waitFor(() -> !added.getLoaderManager().hasRunningLoaders());
	}

	@Test
	public void aNewImageZoomsFromItsOwnFit() {
		ZoomableImageView image = new ZoomableImageView(RuntimeEnvironment.getApplication());
		Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
		// A first image of 100×100 in a 200×200 view, drawn once so the view works out a fit for
		// it.
		image.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		image.layout(0, 0, 200, 200);
		image.draw(canvas);

		// The view shows a wider image next: fitted at half its size, it zooms in and back out
		image.setImageBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
		image.draw(canvas);
		// A 400×200 image fits 200×200 at min(200 / 400, 200 / 200) = 0.5, so the fit was worked
		// out afresh for the new image.
		assertEquals(0.5f, value(image, Matrix.MSCALE_X), 0.001f);
		assertTrue(image.zoom(1.5f, 100, 100));
		assertTrue(image.zoom(0.8f, 100, 100));
		// Zooms multiply the current scale: 0.5 × 1.5 = 0.75, then 0.75 × 0.8 = 0.6; both calls
		// returned true.
		assertEquals(0.6f, value(image, Matrix.MSCALE_X), 0.001f);
	}

	/**
	 * Puts the property into the Database as the list does (without photos of one's own and not a
	 * favourite), opens its details with the navigator as the list does and waits for its detail
	 * loader.
	 */
	private static Activity openDetails(int id, int photos) throws Exception {
		// The server runs before anything opens, so the details screen's download has something to
		// answer it.
		AppTestSupport.server();
		Application app = RuntimeEnvironment.getApplication();
		Property property = new Property();
		property.setID(id);
		property.setAddress("Flat 6, Quayside House, Harbourside, Bristol");
		property.setPrice("&pound;235,000");
		property.setSummary("2 bedroom flat for sale");
		// Only a property with photos gets a main photo URL, that of its first photo.
		property.setMainPhotoURL(photos > 0 ? PHOTO + 1 : null);
		property.setNumPhotos(photos);
		Database.getInstance().insertNewPropertySearch(app, new Property[] { property });
		// Reset after the insert, so whatever earlier tests left for this id, a favourite flag or
		// own photos, is cleared.
		reset(id);

		Activity home = Robolectric.buildActivity(HandsetHomeActivity.class).setup().get();
		// Idled so the home activity's startup work is done before the details are opened from it.
		shadowOf(Looper.getMainLooper()).idle();
		((FrameworkApplication) app).getNavigator().onPropertyDetails(home, id);
		final Activity details = AppTestSupport.openNext(home);
		// Waits until the fragment in the body container has no running loaders, that is until the
		// detail load has ended.
		AppTestSupport.waitFor(() -> !((FragmentActivity) details).getSupportFragmentManager()
				.findFragmentById(R.id.fragment_container_body).getLoaderManager().hasRunningLoaders());
		return details;
	}

	/** Not a favourite, and no photos of one's own (the Database outlives the test). */
	private static void reset(int id) {
		// Skipped when the property is not stored yet, as on the first openDetails for an id.
		if (Database.getInstance().getProperty(id) != null) {
			Database.getInstance().updatePropertyUserFavorite(id, false);
			// ownPhotos reads every path into a list and closes its cursor before the deletes run.
			for (String own : ownPhotos(id)) {
				// The path is passed exactly as stored, the same value ownPhotos read from the
				// path column.
				Database.getInstance().deleteImage(RuntimeEnvironment.getApplication(), own, id);
			}
		}
	}

	private static List<String> ownPhotos(int id) {
		List<String> paths = new ArrayList<String>();
		Cursor own = Database.getInstance().getUserImageCursor(id);
		// Collects the path column of each user-image row; an empty cursor gives an empty list.
		while (own.moveToNext()) {
			paths.add(own.getString(own.getColumnIndex("path")));
		}
		own.close();
		return paths;
	}

	private static Dialog dialog() {
		// Idled first, so any pending show has run before the latest dialog is taken.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Fails when the latest dialog is no longer showing, such as one already dismissed in an
		// earlier step.
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/**
	 * Answers the camera intent that Yes started as the camera app does, while the screen waits
	 * behind it: on RESULT_OK a photo (a plain green picture) is written to EXTRA_OUTPUT, the file
	 * returned.
	 */
	private static File camera(Activity screen, int resultCode) throws Exception {
		// Takes the capture intent off Robolectric's queue of activities started for a result, so
		// each call consumes one.
		IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The photo must be written exactly where the app's EXTRA_OUTPUT Uri points.
		File output = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Instrumentation instrumentation = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		// Paused and stopped as an activity covered by the camera would be, so the app's lifecycle
		// code runs as it does on a device.
		instrumentation.callActivityOnPause(screen);
		instrumentation.callActivityOnStop(screen);
		if (resultCode == Activity.RESULT_OK) {
			// The directory the app names may not exist yet.
			output.getParentFile().mkdirs();
			Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
			photo.eraseColor(Color.GREEN);
			FileOutputStream out = new FileOutputStream(output);
			// Saved as JPEG at quality 90; the app reads this file once it gets the result.
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		}
		// Delivered only after the file is written, since the app handles the photo when the
		// result arrives; the empty Intent carries no data.
		shadowOf(screen).receiveResult(camera.intent, resultCode, new Intent());
		// Restart, start and resume bring the screen back in the platform's order.
		instrumentation.callActivityOnRestart(screen);
		instrumentation.callActivityOnStart(screen);
		instrumentation.callActivityOnResume(screen);
		// Idled so work posted on resume or by the result has run before the caller checks
		// anything.
		shadowOf(Looper.getMainLooper()).idle();
		return output;
	}

	/** Whether this process holds the file open (Linux lists a process's open files in /proc/self/fd). */
	private static boolean open(String path) throws Exception {
		// Canonical form, because the descriptor links resolve to absolute paths.
		String file = new File(path).getCanonicalPath();
		// Each entry is a symbolic link, named by the descriptor's number, to the file that
		// descriptor has open.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			// A descriptor can close between the listing and the reading of its link, such as the
			// one used for the listing itself; such entries are skipped.
			try {
				if (file.equals(Files.readSymbolicLink(fd.toPath()).toString())) {
					return true;
				}
			} catch (IOException closedMeanwhile) {
			}
		}
		return false;
	}

	/** Opens the options menu as the window does: created, then prepared by the fragments. */
	private static Menu openMenu(Activity activity) {
		// Robolectric's in-memory menu, filled when the activity and its fragments inflate their
		// items.
		Menu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		// No panel view exists, hence null; preparing is the step the tests rely on to set which
		// items are visible.
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	private static Bitmap shown(Gallery gallery) {
		// Reads the bitmap of the selected page's image; the cast fails if the view holds some
		// other kind of drawable.
		ImageView large = (ImageView) gallery.getSelectedView().findViewById(R.id.gallery_item_image);
		return ((BitmapDrawable) large.getDrawable()).getBitmap();
	}

	private static float value(ImageView image, int index) {
		float[] values = new float[9];
		// getValues fills the 3×3 matrix row by row, so an index such as Matrix.MSCALE_X or
		// MTRANS_X picks one entry.
		image.getImageMatrix().getValues(values);
		return values[index];
	}

	/** A touch event with one pointer per x, y pair. */
	private static void touch(View view, int action, float... xy) {
		// Integer division drops an odd trailing coordinate.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// Pointer ids 0, 1, … follow the pair order, which matches the pointer index the
			// callers encode in POINTER_DOWN and POINTER_UP actions.
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// The trailing arguments give no meta or button state, a precision of 1 on both axes,
		// device 0, no edge flags, source 0 and flags 0.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** Taps the thumbnail at the given position of the strip. */
	private static void choose(Gallery thumbs, int position) {
		// A Gallery holds children only for the positions laid out, so the position is made
		// relative to the first one; position 3 with position 1 first is child 2.
		View thumb = thumbs.getChildAt(position - thumbs.getFirstVisiblePosition());
		thumbs.performItemClick(thumb, position, thumbs.getItemIdAtPosition(position));
		// Idled because the real spinner selection only arrives on the next layout pass.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Whether the thumbnail at the position draws the "my photo" badge over its photo. (Robolectric
	 * draws a BitmapDrawable at the canvas origin, whatever its bounds, so where is not checked.)
	 */
	private static boolean badged(Gallery thumbs, int position) {
		View thumb = thumbs.getChildAt(position - thumbs.getFirstVisiblePosition());
		// The badge decoded from its resource is compared pixel by pixel with every bitmap the
		// thumbnail draws.
		final Bitmap badge = BitmapFactory.decodeResource(thumb.getResources(), R.drawable.gallery__my_photo);
		// A one-element array, because the anonymous Canvas can only capture effectively final
		// variables.
		final boolean[] drawn = new boolean[1];
		// A Canvas subclass that watches both drawBitmap overloads while still drawing normally.
		thumb.draw(new Canvas(Bitmap.createBitmap(thumb.getWidth(), thumb.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				// The OR keeps a match once it is seen, whatever is drawn after it.
				drawn[0] |= bitmap.sameAs(badge);
				super.drawBitmap(bitmap, left, top, paint);
			}

			@Override
			public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
				drawn[0] |= bitmap.sameAs(badge);
				super.drawBitmap(bitmap, src, dst, paint);
			}
		});
		return drawn[0];
	}
}
