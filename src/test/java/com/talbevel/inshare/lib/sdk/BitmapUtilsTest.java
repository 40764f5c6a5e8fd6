/*
 * Checks BitmapUtils.display with real pixel decoding (native graphics mode) for three cases: an
 * image served over a local HttpServer, and two PNG files written to the app's cache dir. Each
 * test builds a BitmapDisplayConfig, calls display on a fresh ImageView, and uses shown to poll
 * until a BitmapDrawable appears. It then checks the size, the corner alpha or the thumbnail file.
 * setUp runs Constants.init before it constructs BitmapUtils.
 */
package com.talbevel.inshare.lib.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.talbevel.inshare.Constants;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;
import com.talbevel.inshare.lib.sdk.bitmap.core.BitmapSize;
import com.talbevel.inshare.lib.sdk.util.ImageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/** The image loader: max size for a URL, round corners, and the thumbnail of a local photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilsTest {

	private Application app;
	private BitmapUtils bitmapUtils;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Constants.init(app);
		bitmapUtils = new BitmapUtils(app);
	}

	/**
	 * Builds a solid red image encoded as PNG, so pixels can be compared exactly; PNG is lossless,
	 * so the quality value 100 does not change the result.
	 */
	private static byte[] png(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * The returned path is the string passed to display as the image source.
	 */
	private String file(String name, int width, int height) throws Exception {
		File file = new File(app.getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(png(width, height));
		out.close();
		return file.getPath();
	}

	/**
	 * Idles the main looper each round so posted UI updates reach the view, then sleeps; 500
	 * rounds of 10 ms give about 5 s before the test fails.
	 */
	private Bitmap shown(ImageView view) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Drawable drawable = view.getDrawable();
			if (drawable instanceof BitmapDrawable) {
				return ((BitmapDrawable) drawable).getBitmap();
			}
			Thread.sleep(10);
		}
		fail("nothing shown");
		// Never reached, because fail throws; the return only satisfies the compiler's check.
		return null;
	}

	@Test
	public void urlIsDecodedWithinTheMaxSize() throws Exception {
		// An 800 by 600 source gives a 4:3 ratio, so the proportion check below can be exact.
		final byte[] body = png(800, 600);
		// Port 0 lets the system pick a free port, which is read back when the URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/a_thumb.png", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		try {
			BitmapDisplayConfig config = new BitmapDisplayConfig();
			config.setBitmapMaxSize(new BitmapSize(200, 200));
			ImageView view = new ImageView(app);
			bitmapUtils.display(view, "http://127.0.0.1:" + server.getAddress().getPort() + "/a_thumb.png", config);
			Bitmap bitmap = shown(view);
			// Scaling keeps the 4:3 ratio, for example 800 by 600 down to 200 by 150, where 4
			// times 150 and 3 times 200 are both 600.
			assertTrue(bitmap.getWidth() <= 200 && bitmap.getHeight() <= 200);
			assertEquals(4 * bitmap.getHeight(), 3 * bitmap.getWidth());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void roundStyleLeavesTheCornersTransparent() throws Exception {
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setRoundStyle(true);
		config.setRound(50);
		// RGB_565 has no alpha channel, so the zero alpha expected at the corner means the rounded
		// result is not kept in this config.
		config.setBitmapConfig(Bitmap.Config.RGB_565);
		ImageView view = new ImageView(app);
		bitmapUtils.display(view, file("round.png", 100, 100), config);
		Bitmap bitmap = shown(view);
		// With a radius of 50 on a 100 by 100 image, the pixel at (0,0) lies outside the corner
		// arc, while the centre pixel at (50,50) keeps the source red.
		assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)));
		assertEquals(Color.RED, bitmap.getPixel(50, 50));
	}

	@Test
	public void needThumbnailStoresASmallCopyAtTheThumbnailPath() throws Exception {
		String path = file("photo.png", 1000, 1000);
		String thumbnailPath = ImageUtils.getThumbnailPath(path);
		assertTrue(thumbnailPath.startsWith(Constants.MX_FILE_PATH_IMAGECACHE));
		// The second file exists only to show that different sources get different thumbnail
		// paths.
		assertTrue(!thumbnailPath.equals(ImageUtils.getThumbnailPath(file("other.png", 10, 10))));
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setNeedThumbnail(true);
		config.setBitmapMaxSize(new BitmapSize(200, 200));
		ImageView view = new ImageView(app);
		bitmapUtils.display(view, path, config);
		// Waiting until the image is shown lets the file read below find the thumbnail already
		// written.
		shown(view);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the bounds are decoded, which is enough to check the stored size.
		options.inJustDecodeBounds = true;
		byte[] thumbnail = Files.readAllBytes(new File(thumbnailPath).toPath());
		BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length, options);
		// A positive width shows that the file decodes as an image; the upper limits check it
		// against the 200 by 200 maximum.
		assertTrue(options.outWidth > 0 && options.outWidth <= 200 && options.outHeight <= 200);
	}
}
