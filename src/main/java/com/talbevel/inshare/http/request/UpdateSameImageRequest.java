/*
 * Params holding only the albumsid whose same-image hint was handled.
 */
package com.talbevel.inshare.http.request;

/**
 * 相同照片提示已处理的请求
 */
public class UpdateSameImageRequest extends BaseRequest {

	public void setAlbumsid(int albumsid) {
		params.put("albumsid", albumsid);
	}
}
