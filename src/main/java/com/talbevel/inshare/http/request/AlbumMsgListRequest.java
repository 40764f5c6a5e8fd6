/*
 * Params holding just the albumsid whose messages are listed.
 */
package com.talbevel.inshare.http.request;

/**
 * 相册消息 (加入申请和更新) 列表请求
 */
public class AlbumMsgListRequest extends BaseRequest {

	public void setAlbumsid(int albumsid) {
		params.put("albumsid", albumsid);
	}
}
