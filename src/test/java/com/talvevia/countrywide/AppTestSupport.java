/*
 * Static helpers for the Robolectric job tests. server and picturesCannotBeCached first end the
 * ImageManager loader threads that earlier tests left, since those threads outlive their test.
 * waitFor and openNext idle the main looper so posted work runs, and the text and pictureShown
 * helpers read views by casting them. forgetSearches and picturesCannotBeCached put shared storage
 * into a known state before a test relies on it.
 */
package com.talvevia.countrywide;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvevia.countrywide.database.Database;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * What the job tests share: the stand-in server at the address of the webServer resource, waiting
 * for the app's loaders and background threads, and opening the activity the app asked for.
 */
public final class AppTestSupport {
	public static final int PORT = 8090;

	private AppTestSupport() {
	}

	/**
	 * Starts the stand-in server, or returns the running one, after ending the image loaders that
	 * earlier tests left.
	 */
	public static StubServer server() throws Exception {
		endImageLoadersOfEarlierTests();
		return StubServer.start(PORT);
	}

	/**
	 * An ImageManager's loader thread ends once its queue is empty; this ends those that earlier
	 * tests left still loading, so they call back into no later test.
	 */
	public static void endImageLoadersOfEarlierTests() throws InterruptedException {
		// Interrupt is set, so each matching thread is interrupted before it is joined.
		joinThreadsRunning("com\\.veltenia\\.download\\.image\\.ImageManager\\$ImageQueueManager", true);
	}

	/** Waits for each thread that runs a class whose name matches, interrupting it first if asked. */
	public static void joinThreadsRunning(String className, boolean interrupt) throws InterruptedException {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				// A thread matches when any frame of its current stack runs a matching class, so a
				// thread merely calling into one counts too.
				if (frame.getClassName().matches(className)) {
					if (interrupt) {
						thread.getKey().interrupt();
					}
					// Waits at most ten seconds; a thread still alive after that is left running
					// and the scan goes on.
					thread.getKey().join(10000);
					// Stops scanning this thread's frames so it is joined only once.
					break;
				}
			}
		}
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idles first, so callbacks that background work posted to the main thread run before
			// each check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met in time");
			}
			// The sleep gives background threads time between checks.
			Thread.sleep(20);
		}
	}

	/** Builds, starts and resumes the activity that the given one last asked for, from its intent. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T openNext(Activity from) throws Exception {
		// Takes the intent off the shadow's queue, so a second call returns the one after it.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", next);
		// Needs an explicit component; the class is loaded by name and cast unchecked to the
		// caller's type.
		Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Empties the stored searches, which the Database singleton keeps from earlier tests, as on a first run. */
	public static void forgetSearches() {
		// A null where clause deletes every row.
		Database.getInstance().db.delete("SearchPropertyTable", null, null);
	}

	/**
	 * Leaves the picture cache's folder impossible to create, as when storage is unavailable: an
	 * image manager made after this fails to start.
	 */
	public static void picturesCannotBeCached() throws Exception {
		File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "talvevia");
		endImageLoadersOfEarlierTests();
		// Removes the folder and everything cached in it first, since a link cannot be created
		// where a file already exists.
		FileUtils.deleteDirectory(folder);
		// The link points at a path that does not exist, so the folder can be neither found nor
		// created there.
		Files.createSymbolicLink(folder.toPath(), new File(folder.getParentFile(), "unavailable").toPath());
	}

	public static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	public static String text(View parent, int id) {
		return text(parent.findViewById(id));
	}

	public static String text(Activity activity, int id) {
		return text(activity.findViewById(id));
	}

	/** Whether the image view holds a downloaded picture rather than a placeholder. */
	public static boolean pictureShown(View image) {
		Drawable picture = ((ImageView) image).getDrawable();
		// A drawable of another type, or a BitmapDrawable without a bitmap, counts as not shown.
		return picture instanceof BitmapDrawable && ((BitmapDrawable) picture).getBitmap() != null;
	}
}
