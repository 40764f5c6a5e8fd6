/*
 * display records a cache key (uri, decode bound, round radius) for the view, then either shows a
 * cached bitmap at once or queues a load on a shared three-thread pool. The worker waits out any
 * pause and drops the job if the view now wants another key. Otherwise it reads or downloads the
 * image, samples and decodes it, optionally saves a thumbnail and rounds the corners, then posts
 * back to the main thread. There the result is cached and shown only if the view still wants it.
 * The pool and cache are static; the pause state and view map belong to each instance.
 */
package com.talbevel.inshare.lib.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;
import com.talbevel.inshare.lib.sdk.bitmap.core.BitmapSize;
import com.talbevel.inshare.lib.sdk.util.ImageUtils;
import com.talbevel.inshare.util.FileUtil;
import com.talbevel.inshare.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 把本地路径或http地址的图片显示到ImageView：先显示加载中的图，在后台线程按设置解码（不超过最大尺寸，可切圆角），
 * 回到主线程再显示；失败显示失败图。解码结果放在各实例共用的内存缓存，不写磁盘缓存（needThumbnail的缩略图除外）。
 * ImageView的tag留给调用者用，这里不占用。
 */
public class BitmapUtils {

	/**
	 * Three daemon threads shared by all instances, so at most three loads run at once and none
	 * keeps the process alive.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "bitmap-loader");
			thread.setDaemon(true);
			return thread;
		}
	});

	/**
	 * Capacity is an eighth of the heap limit in bytes, and sizeOf counts each bitmap's byte size,
	 * so eviction follows memory use rather than entry count; for example, a 256 MB limit gives 32
	 * MB.
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private Context context;
	private Drawable defaultLoadingDrawable;
	private Drawable defaultLoadFailedDrawable;
	private Bitmap.Config defaultBitmapConfig = Bitmap.Config.ARGB_8888;
	private boolean paused;
	private final Object pauseLock = new Object();
	// 每个view现在要显示的图；列表行被复用后，旧的加载结果不再显示
	private final Map<ImageView, String> viewKeys = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler = new Handler(Looper.getMainLooper());

	public BitmapUtils(Context context) {
		this.context = context;
	}

	public void configDefaultLoadingImage(int resId) {
		defaultLoadingDrawable = context.getResources().getDrawable(resId);
	}

	public void configDefaultLoadFailedImage(int resId) {
		defaultLoadFailedDrawable = context.getResources().getDrawable(resId);
	}

	public void configDefaultBitmapConfig(Bitmap.Config config) {
		defaultBitmapConfig = config;
	}

	/** 暂停：还没开始解码的任务等到resumeTasks */
	public void pauseTasks() {
		synchronized (pauseLock) {
			paused = true;
		}
	}

	public void resumeTasks() {
		synchronized (pauseLock) {
			paused = false;
			// notifyAll wakes every worker blocked in waitWhilePaused, and each then rechecks its
			// view's key before decoding.
			pauseLock.notifyAll();
		}
	}

	public void clearMemoryCache() {
		// Clears the static cache, so it affects every BitmapUtils instance, not only this one.
		memoryCache.evictAll();
	}

	public void display(final ImageView view, final String uri, final BitmapDisplayConfig config) {
		final Drawable failed = config.getLoadFailedDrawable() != null ? config.getLoadFailedDrawable()
				: defaultLoadFailedDrawable;
		// With a null or empty uri, any pending key is forgotten so an in-flight load for this
		// view is dropped, and the failed image is shown at once.
		if (uri == null || uri.length() == 0) {
			viewKeys.remove(view);
			view.setImageDrawable(failed);
			return;
		}
		final BitmapSize max = getMaxSize(config);
		// For example, uri a.jpg with bound 720x1280 and round 10 gives a.jpg|720x1280|r10, while
		// showOriginal without rounding gives a.jpg| alone, so each size and style is cached
		// separately.
		final String key = uri + "|" + (max == null ? "" : max.getWidth() + "x" + max.getHeight())
				+ (config.isRoundStyle() ? "|r" + config.getRound() : "");
		// Recorded before the cache check so that a load started earlier for this view sees a
		// different key and cannot overwrite the image shown now.
		viewKeys.put(view, key);
		Bitmap cached = memoryCache.get(key);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		view.setImageDrawable(config.getLoadingDrawable() != null ? config.getLoadingDrawable()
				: defaultLoadingDrawable);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Blocks the pool thread while paused, so at most three tasks sit waiting and the
				// rest stay queued.
				waitWhilePaused();
				// 等待期间view已换了图，就不再解码
				if (!key.equals(viewKeys.get(view))) {
					return;
				}
				Bitmap bitmap = null;
				// Both exceptions and OutOfMemoryError are caught, so a failed load ends as the
				// failed image instead of killing the pool thread.
				try {
					bitmap = load(uri, max, config);
				} catch (Exception e) {
					LogUtil.w("load " + uri + ": " + e);
				} catch (OutOfMemoryError e) {
					LogUtil.w("load " + uri + ": " + e);
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							// Cached even when the view has moved on, so a later display with the
							// same key hits memory.
							memoryCache.put(key, result);
						}
						if (!key.equals(viewKeys.get(view))) {
							return;
						}
						if (result != null) {
							view.setImageBitmap(result);
						} else {
							view.setImageDrawable(failed);
						}
					}
				});
			}
		});
	}

	private void waitWhilePaused() {
		synchronized (pauseLock) {
			while (paused) {
				try {
					pauseLock.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	/** 显示原图时不限尺寸；否则用设置的最大尺寸，没设就按屏幕大小 */
	private BitmapSize getMaxSize(BitmapDisplayConfig config) {
		if (config.isShowOriginal()) {
			return null;
		}
		if (config.getBitmapMaxSize() != null) {
			return config.getBitmapMaxSize();
		}
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new BitmapSize(dm.widthPixels, dm.heightPixels);
	}

	private Bitmap load(String uri, BitmapSize max, BitmapDisplayConfig config) throws IOException {
		boolean local = !uri.startsWith("http://") && !uri.startsWith("https://");
		byte[] data = local ? read(uri) : download(uri);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		// 取最小的2的幂，使两边缩小后（按向上取整算）都不超过最大尺寸
		int sample = 1;
		if (max != null) {
			// Example: 4000x3000 into 1080x1920: sample 2 gives 2000 wide, which is too wide, and
			// sample 4 gives 1000x750, which fits, so the sample is 4.
			while ((options.outWidth + sample - 1) / sample > max.getWidth()
					|| (options.outHeight + sample - 1) / sample > max.getHeight()) {
				sample *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		options.inPreferredConfig = config.getBitmapConfig() != null ? config.getBitmapConfig() : defaultBitmapConfig;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (bitmap == null) {
			return null;
		}
		// 缩略图只给本地原图做，图片缓存目录里的文件（包括缩略图本身）不再做
		if (config.isNeedThumbnail() && local && !uri.startsWith(Constants.MX_FILE_PATH_IMAGECACHE)) {
			String thumbnailPath = ImageUtils.getThumbnailPath(uri);
			if (!new File(thumbnailPath).exists()) {
				// JPEG at quality 80, written only when no thumbnail exists yet; it comes from the
				// sampled bitmap before rounding, so thumbnails keep square corners.
				FileUtil.getInstance().storeImageToFile(bitmap, thumbnailPath, Bitmap.CompressFormat.JPEG, 80);
			}
		}
		if (config.isRoundStyle()) {
			bitmap = toRound(bitmap, config.getRound());
		}
		return bitmap;
	}

	private static byte[] read(String path) throws IOException {
		return readAll(new FileInputStream(path));
	}

	private static byte[] download(String uri) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
		// Fifteen seconds each for connect and read; a timeout throws, and display turns that into
		// the failed image.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try {
			return readAll(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** 半径最大取短边的一半（整圆）；圆角外要透明，所以输出用ARGB_8888 */
	private static Bitmap toRound(Bitmap source, int radius) {
		int width = source.getWidth();
		int height = source.getHeight();
		// Example: radius 30 on a 40x100 bitmap is capped at 20, giving a capsule shape, while
		// radius 10 stays 10.
		float r = Math.min(radius, Math.min(width, height) / 2f);
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		canvas.drawRoundRect(new RectF(0, 0, width, height), r, r, paint);
		return output;
	}
}
