/*
 * Params holding only the albumsid whose new invite code is requested.
 */
package com.talbevel.inshare.http.request;

/**
 * 获取新邀请码请求
 */
public class GetNewInviteCodeRequest extends BaseRequest {

	public void setAlbumsid(int albumsid) {
		params.put("albumsid", albumsid);
	}
}
