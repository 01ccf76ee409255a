/*
 * Checks ImageManager against a local HTTP server that serves one 40×30 PNG and counts its
 * requests. A downloaded image is written to the cache and served from there to a later manager;
 * the background loader thread ends once its work is done and starts again for new work; and a
 * download closes its connection. Each test builds a plain activity and passes ImageManager a
 * Listener that records the bitmap given to done, then waits for that bitmap with waitFor.
 * endImageLoadersOfEarlierTests runs before and after each test, so loader threads from one test
 * do not carry into the next.
 */
package com.veltenia.download.image;

import static com.talvevia.countrywide.AppTestSupport.endImageLoadersOfEarlierTests;
import static com.talvevia.countrywide.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.veltenia.download.image.util.ImageListener;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageManagerTest {

	/**
	 * Only done is recorded; failed and downloading are ignored, so a failure shows only as
	 * waitFor never seeing a bitmap.
	 */
	static class Listener implements ImageListener {
		private final Activity activity;
		private final View holder;
		Bitmap bitmap;

		Listener(Activity activity) {
			this.activity = activity;
			holder = new View(activity);
		}

		public Activity getActivity() {
			return activity;
		}

		public View getBitmapHolder() {
			return holder;
		}

		public void done(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		public void failed(int reason) {
		}

		public void downloading() {
		}
	}

	private final AtomicInteger requests = new AtomicInteger();
	private HttpServer server;
	private byte[] photo;

	@Before
	public void startServer() throws Exception {
		endImageLoadersOfEarlierTests();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		photo = png.toByteArray();
		// Port 0 picks a free port, which the tests read back through getAddress().getPort().
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/photo.png", exchange -> {
			// Counts every fetch, so the tests can tell a download from a cache hit.
			requests.incrementAndGet();
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			exchange.sendResponseHeaders(200, photo.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(photo);
			}
		});
		server.start();
	}

	@After
	public void stopServer() throws InterruptedException {
		server.stop(0);
		endImageLoadersOfEarlierTests();
	}

	@Test
	public void downloadsOnceIntoTheCacheAndAnswersTheNextRequestFromIt() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String url = "http://localhost:" + server.getAddress().getPort() + "/photo.png";

		final Listener first = new Listener(activity);
		new ImageManager(activity, "images", true).setImageFromURL(url, first, null);
		waitFor(() -> first.bitmap != null);
		assertEquals(1, requests.get());
		assertEquals(40, first.bitmap.getWidth());
		assertEquals(30, first.bitmap.getHeight());
		// The cache file is named by the URL's hashCode inside the "images" directory under the
		// cache dir.
		assertTrue(new File(new File(activity.getCacheDir(), "images"), String.valueOf(url.hashCode())).exists());

		// The screen opened again: a new manager on the same cache
		final Listener second = new Listener(activity);
		new ImageManager(activity, "images", true).setImageFromURL(url, second, null);
		waitFor(() -> second.bitmap != null);
		// Still one request, because the second manager read the file from the cache.
		assertEquals(1, requests.get());
		assertEquals(40, second.bitmap.getWidth());
	}

	@Test
	public void loaderEndsOnceItsImagesAreLoadedAndStartsAgainForTheNext() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String url = "http://localhost:" + server.getAddress().getPort() + "/photo.png";
		ImageManager manager = new ImageManager(activity, "images", true);
		final Listener first = new Listener(activity);
		manager.setImageFromURL(url, first, null);
		waitFor(() -> first.bitmap != null);
		// A loader left running would keep a discarded manager alive
		waitFor(() -> !loaderRunning());

		final Listener second = new Listener(activity);
		// The query string makes a new URL that no cache entry matches, so a fresh loader must
		// fetch it and the count reaches 2.
		manager.setImageFromURL(url + "?next", second, null);
		waitFor(() -> second.bitmap != null);
		assertEquals(2, requests.get());
	}

	/**
	 * Looks for a frame of the nested ImageQueueManager class on any live thread's stack; if one
	 * is found, a loader is still running.
	 */
	private static boolean loaderRunning() {
		for (StackTraceElement[] frames : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : frames) {
				if (frame.getClassName().equals(ImageManager.class.getName() + "$ImageQueueManager")) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void downloadClosesItsConnection() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final Listener listener = new Listener(activity);
		// A raw socket lets the test hold the connection itself. The 10 s timeout stops accept
		// from waiting forever if no request arrives.
		try (ServerSocket keepAlive = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			keepAlive.setSoTimeout(10000);
			new ImageManager(activity, "images", true).setImageFromURL("http://localhost:" + keepAlive.getLocalPort()
				+ "/kept.png", listener, null);
			try (Socket connection = keepAlive.accept()) {
				BufferedReader request = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.US_ASCII));
				// Reads request header lines up to the blank line that ends them.
				while (!request.readLine().isEmpty()) {
				}
				OutputStream out = connection.getOutputStream();
				// The response offers to keep the connection open for 60 s, so an end of stream
				// within the 2 s timeout shows that the client closed it.
				out.write(("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nContent-Length: " + photo.length
					+ "\r\nKeep-Alive: timeout=60\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
				out.write(photo);
				out.flush();
				waitFor(() -> listener.bitmap != null);
				// The loader closed the connection before it handed over the picture
				connection.setSoTimeout(2000);
				assertEquals(-1, request.read());
			}
		}
	}
}
