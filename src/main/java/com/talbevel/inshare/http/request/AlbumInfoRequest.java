/*
 * Params holding just the albumsid whose details are wanted.
 */
package com.talbevel.inshare.http.request;

/**
 * 相册详情请求
 */
public class AlbumInfoRequest extends BaseRequest {

	public void setAlbumsid(int albumsid) {
		params.put("albumsid", albumsid);
	}
}
