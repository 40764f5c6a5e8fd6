/*
 * Stores each URL's reply text in a file named after the URL's hashCode. getUrlCache returns null
 * when there is no file or a read fails. setUrlCache creates the folder if needed and overwrites
 * the file.
 */
package com.talbevel.inshare.util;

import com.talbevel.inshare.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 接口数据缓存：按url保存在 MX_FILE_PATH_HOME/cache/ 下
 */
public class DatasCache {

	private static File cacheFile(String url) {
		// Negative hashCodes print as unsigned hex, so the name is always one to eight hex digits.
		return new File(Constants.MX_FILE_PATH_HOME + "cache/" + Integer.toHexString(url.hashCode()));
	}

	public static String getUrlCache(String url) {
		File file = cacheFile(url);
		if (!file.exists()) {
			return null;
		}
		try (FileInputStream in = new FileInputStream(file)) {
			// The whole file is read into one array sized from its length, then decoded as UTF-8
			// to match setUrlCache.
			byte[] data = new byte[(int) file.length()];
			int n = 0;
			while (n < data.length) {
				n += in.read(data, n, data.length - n);
			}
			return new String(data, "UTF-8");
		} catch (IOException e) {
			LogUtil.w("read cache: " + e);
			return null;
		}
	}

	public static void setUrlCache(String data, String url) {
		File file = cacheFile(url);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data.getBytes("UTF-8"));
		} catch (IOException e) {
			LogUtil.w("write cache: " + e);
		}
	}
}
