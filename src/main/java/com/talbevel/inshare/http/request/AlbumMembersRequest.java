/*
 * Params holding just the albumsid whose members are listed.
 */
package com.talbevel.inshare.http.request;

/**
 * 相册成员列表请求
 */
public class AlbumMembersRequest extends BaseRequest {

	public void setAlbumsid(int albumsid) {
		params.put("albumsid", albumsid);
	}
}
