/*
 * Lazily created singleton; storeImageToFile creates any missing parent folders, compresses the
 * bitmap into the file, and returns false for a null bitmap or a write error.
 */
package com.talbevel.inshare.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

	private static FileUtil instance;

	public static synchronized FileUtil getInstance() {
		if (instance == null) {
			instance = new FileUtil();
		}
		return instance;
	}

	public boolean storeImageToFile(Bitmap bmp, String path, Bitmap.CompressFormat format, int quality) {
		if (bmp == null) {
			return false;
		}
		File file = new File(path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Returns compress's own result, so false can also mean the encoder failed.
			return bmp.compress(format, quality, out);
		} catch (IOException e) {
			LogUtil.w("store image: " + e);
			return false;
		}
	}
}
