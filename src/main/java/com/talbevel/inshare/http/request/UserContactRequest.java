/*
 * Params holding only the userid whose profile and albums are fetched.
 */
package com.talbevel.inshare.http.request;

/**
 * 用户资料及其影集
 */
public class UserContactRequest extends BaseRequest {

	public void setUserid(int userid) {
		params.put("userid", userid);
	}
}
