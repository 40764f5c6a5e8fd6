/*
 * Params for one photo upload: the image File makes the body multipart, and the other setters add
 * plain values alongside it.
 */
package com.talbevel.inshare.http.request;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 上传一张照片的请求 (multipart)
 */
public class UploadRequest extends BaseRequest {

	public void setAlbumsid(int albumsid) {
		params.put("albumsid", albumsid);
	}

	public void setDescription(String description) {
		params.put("description", description);
	}

	public void setImage_count(int image_count) {
		params.put("image_count", image_count);
	}

	public void setImage(File image) throws FileNotFoundException {
		// FileNotFoundException comes from RequestParams when the file is missing.
		params.put("image", image);
	}

	public void setStatus(int status) {
		params.put("status", status);
	}

	public void setLat(float lat) {
		// Sent as text, so 30.5f becomes "30.5".
		params.put("lat", String.valueOf(lat));
	}

	public void setLng(float lng) {
		params.put("lng", String.valueOf(lng));
	}

	public void setShoot_time(String shoot_time) {
		params.put("shoot_time", shoot_time);
	}
}
