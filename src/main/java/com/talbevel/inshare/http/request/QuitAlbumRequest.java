/*
 * Params for leaving the album given by albumsid, together with the del flag.
 */
package com.talbevel.inshare.http.request;

/**
 * 退出相册请求：del 为 1 时同时删除自己的照片
 */
public class QuitAlbumRequest extends BaseRequest {

	public void setAlbumsid(int albumsid) {
		params.put("albumsid", albumsid);
	}

	public void setDel(int del) {
		params.put("del", del);
	}
}
