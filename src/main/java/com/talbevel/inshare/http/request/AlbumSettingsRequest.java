/*
 * Params for changing album settings, with one key per setter, named as in AlbumInfoResponseData.
 * Only keys whose setters are called are put, so a request can carry just the changed settings.
 */
package com.talbevel.inshare.http.request;

/**
 * 修改相册设置请求
 */
public class AlbumSettingsRequest extends BaseRequest {

	public void setAlbumsid(int albumsid) {
		params.put("albumsid", albumsid);
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setLocation(String location) {
		params.put("location", location);
	}

	public void setStatus(int status) {
		// 0/1 flags, matching the flag fields of AlbumInfoResponseData.
		params.put("status", status);
	}

	public void setLocation_status(int location_status) {
		params.put("location_status", location_status);
	}

	public void setLat(float lat) {
		// Sent as text through String.valueOf, so 31.25f becomes "31.25".
		params.put("lat", String.valueOf(lat));
	}

	public void setLng(float lng) {
		params.put("lng", String.valueOf(lng));
	}

	public void setInvite_code_status(int invite_code_status) {
		params.put("invite_code_status", invite_code_status);
	}

	public void setShoot_status(int shoot_status) {
		params.put("shoot_status", shoot_status);
	}

	public void setShoot_begin(String shoot_begin) {
		params.put("shoot_begin", shoot_begin);
	}

	public void setShoot_end(String shoot_end) {
		params.put("shoot_end", shoot_end);
	}
}
