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
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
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

	@Before
	public void startServer() throws Exception {
		endImageLoadersOfEarlierTests();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		final byte[] photo = png.toByteArray();
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/photo.png", exchange -> {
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
		assertTrue(new File(new File(activity.getCacheDir(), "images"), String.valueOf(url.hashCode())).exists());

		// The screen opened again: a new manager on the same cache
		final Listener second = new Listener(activity);
		new ImageManager(activity, "images", true).setImageFromURL(url, second, null);
		waitFor(() -> second.bitmap != null);
		assertEquals(1, requests.get());
		assertEquals(40, second.bitmap.getWidth());
	}
}
