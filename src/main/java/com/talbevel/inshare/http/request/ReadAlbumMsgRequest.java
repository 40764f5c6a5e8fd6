/*
 * Params holding only the albumsid whose messages are marked read.
 */
package com.talbevel.inshare.http.request;

/**
 * 把相册消息标为已读的请求
 */
public class ReadAlbumMsgRequest extends BaseRequest {

	public void setAlbumsid(int albumsid) {
		params.put("albumsid", albumsid);
	}
}
