/*
 * Params holding only the invite_code string used to join.
 */
package com.talbevel.inshare.http.request;

/**
 * 用邀请码加入相册请求
 */
public class JoinAlbumWithCodeRequest extends BaseRequest {

	public void setInvite_code(String invite_code) {
		params.put("invite_code", invite_code);
	}
}
