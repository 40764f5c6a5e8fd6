/*
 * Params holding the search text, whose reply SearchUserHandler reads.
 */
package com.talbevel.inshare.http.request;

/**
 * 查找用户：手机号或昵称
 */
public class SearchUserRequest extends BaseRequest {

	public void setKeyword(String keyword) {
		params.put("keyword", keyword);
	}
}
