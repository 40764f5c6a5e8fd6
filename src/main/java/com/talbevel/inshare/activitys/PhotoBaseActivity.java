/*
 * After a subclass calls selectPhoto, onActivityResult turns the picked Uri into a readable file
 * path and decodes it. It rotates the image by the angle BitmapUtil.readBitmapDegree reports,
 * shrinks it to at most 200 pixels on the long side, and saves that as a quality-80 JPEG before
 * calling OnPhotoReady. Any failure along the way ends with a toast and no callback.
 */
package com.talbevel.inshare.activitys;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.util.BitmapUtil;
import com.talbevel.inshare.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base for the screens that let the user pick one photo: selectPhoto() opens the system picker, and
 * the picked image arrives in OnPhotoReady(path, thumbPath) with its file path and a small JPEG
 * thumbnail written under Constants.MX_FILE_PATH_IMAGECACHE.
 */
public class PhotoBaseActivity extends BaseActivity {

	/**
	 * Request code that ties the picker's result back to this class; results with other codes are
	 * passed over here.
	 */
	private static final int REQ_SELECT_PHOTO = 301;
	/** 缩略图的最大边长 */
	private static final int THUMB_SIZE = 200;

	/** 从相册选一张图片 */
	protected void selectPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, REQ_SELECT_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks, other request codes and results without a Uri return silently.
		if (requestCode != REQ_SELECT_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		String path = getPhotoPath(data.getData());
		Bitmap bmp = path == null ? null : BitmapUtil.instance().getImage(path);
		if (bmp == null) {
			toast(this, "无法读取这张图片");
			return;
		}
		int degree = BitmapUtil.readBitmapDegree(path);
		if (degree != 0) {
			// Only the in-memory bitmap is rotated; path still names the original, unrotated file.
			bmp = BitmapUtil.rotaingBitmap(degree, bmp);
		}
		// The long side is scaled to 200 with the aspect ratio kept, and the image is never
		// enlarged. For example, 4000x3000 gives a scale of 0.05 and a 200x150 thumbnail, while
		// 120x90 keeps a scale of 1. Math.max(1, ...) stops a very thin image, such as 1x5000,
		// from rounding to zero width.
		float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(bmp.getWidth(), bmp.getHeight()));
		Bitmap thumb = Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
				Math.max(1, Math.round(bmp.getHeight() * scale)), true);
		// The millisecond timestamp keeps successive thumbnail names apart.
		String thumbPath = Constants.MX_FILE_PATH_IMAGECACHE + "thumb_" + System.currentTimeMillis() + ".jpg";
		if (FileUtil.getInstance().storeImageToFile(thumb, thumbPath, Bitmap.CompressFormat.JPEG, 80)) {
			OnPhotoReady(path, thumbPath);
		} else {
			toast(this, "无法保存缩略图");
		}
	}

	/**
	 * The file behind the picked image: a file: Uri's path, else the media store's DATA column; when
	 * the provider gives no readable file, the image is copied into the image cache.
	 */
	private String getPhotoPath(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null,
				null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					String path = cursor.getString(0);
					if (path != null && new File(path).canRead()) {
						return path;
					}
				}
			} catch (Exception e) {
			} finally {
				cursor.close();
			}
		}
		// Fallback when no usable file path exists: the stream is copied into the image cache
		// under a timestamped name. Any error returns null, so the caller shows its read-failure
		// toast.
		String path = Constants.MX_FILE_PATH_IMAGECACHE + "pick_" + System.currentTimeMillis() + ".jpg";
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(path);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			return null;
		}
		return path;
	}

	/** 选好的图片：path 为原图，thumbPath 为缩略图 */
	protected void OnPhotoReady(String path, String thumbPath) {
	}
}
