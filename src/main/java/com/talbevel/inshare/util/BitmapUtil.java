/*
 * Image helpers for local files: a lazily created singleton decodes with power-of-two sampling to
 * keep the longer side within MAX_SIZE, and two static methods read the EXIF rotation and rotate a
 * bitmap by it.
 */
package com.talbevel.inshare.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public class BitmapUtil {

	/** 读取图片时的最大边长 */
	private static final int MAX_SIZE = 1280;

	private static BitmapUtil instance;

	public static synchronized BitmapUtil instance() {
		if (instance == null) {
			instance = new BitmapUtil();
		}
		return instance;
	}

	/** 按最大边长缩小读取图片 */
	public Bitmap getImage(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Example: 4000x3000 gives 2000 at sample 2, which is over 1280, and 1000 at sample 4, so
		// the sample is 4.
		while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIZE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** 图片的旋转角度 (EXIF) */
	public static int readBitmapDegree(String path) {
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			LogUtil.w("exif: " + e);
		}
		// A missing tag, flipped or other orientations, and read errors all give 0.
		return 0;
	}

	public static Bitmap rotaingBitmap(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// With angle 0 Android may return the same bitmap; otherwise the result is a new bitmap
		// with filtering on.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
