/*
 * Params for removing a friend, holding only to_userid.
 */
package com.talbevel.inshare.http.request;

/**
 * 删除好友
 */
public class DelFriendRequest extends BaseRequest {

	public void setTo_userid(int to_userid) {
		params.put("to_userid", to_userid);
	}
}
