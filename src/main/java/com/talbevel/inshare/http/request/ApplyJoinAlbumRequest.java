/*
 * Params holding just the albumsid that the user asks to join.
 */
package com.talbevel.inshare.http.request;

/**
 * 申请加入相册请求
 */
public class ApplyJoinAlbumRequest extends BaseRequest {

	public void setAlbumsid(int albumsid) {
		params.put("albumsid", albumsid);
	}
}
