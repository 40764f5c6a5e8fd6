/*
 * Params for the add-friend call, holding only the target user's id under to_userid.
 */
package com.talbevel.inshare.http.request;

/**
 * 添加好友
 */
public class AddFriendRequest extends BaseRequest {

	public void setTo_userid(int to_userid) {
		params.put("to_userid", to_userid);
	}
}
