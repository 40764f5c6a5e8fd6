/*
 * Params for a new album: title, location, status, coordinates and shoot time, each put only when
 * its setter runs.
 */
package com.talbevel.inshare.http.request;

/**
 * 创建相册请求
 */
public class CreateAlbumRequest extends BaseRequest {

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setLocation(String location) {
		params.put("location", location);
	}

	public void setStatus(int status) {
		params.put("status", status);
	}

	public void setLat(float lat) {
		// Sent as text, so 121.5f becomes "121.5".
		params.put("lat", String.valueOf(lat));
	}

	public void setLng(float lng) {
		params.put("lng", String.valueOf(lng));
	}

	public void setShoot_time(String shoot_time) {
		params.put("shoot_time", shoot_time);
	}
}
