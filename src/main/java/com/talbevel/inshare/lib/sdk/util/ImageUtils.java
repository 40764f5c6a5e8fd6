/*
 * One static helper that maps a source path to its thumbnail path; nothing is created or checked
 * on disk here.
 */
package com.talbevel.inshare.lib.sdk.util;

import com.talbevel.inshare.Constants;

/**
 * 本地图片的缩略图放在图片缓存目录，文件名由原图路径得出，例如
 * /sdcard/DCIM/a.jpg 的缩略图是 MX_FILE_PATH_IMAGECACHE + "thumb__sdcard_DCIM_a.jpg"
 */
public class ImageUtils {

	public static String getThumbnailPath(String path) {
		return Constants.MX_FILE_PATH_IMAGECACHE + "thumb_" + path.replace('/', '_');
	}
}
