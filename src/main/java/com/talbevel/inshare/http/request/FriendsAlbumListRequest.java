/*
 * Params holding only the page number of friends' albums.
 */
package com.talbevel.inshare.http.request;

/**
 * 朋友的相册列表，按页请求，页码从 0 开始
 */
public class FriendsAlbumListRequest extends BaseRequest {

	public void setPage(int page) {
		params.put("page", page);
	}
}
