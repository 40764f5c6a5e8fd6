/*
 * Params holding only the userid whose profile is requested.
 */
package com.talbevel.inshare.http.request;

/**
 * 个人资料
 */
public class PersonalInfoRequest extends BaseRequest {

	public void setUserid(int userid) {
		params.put("userid", userid);
	}
}
