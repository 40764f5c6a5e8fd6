/*
 * Params setting an alias for the friend given by to_userid.
 */
package com.talbevel.inshare.http.request;

/**
 * 好友备注
 */
public class FriendAliasRequest extends BaseRequest {

	public void setTo_userid(int to_userid) {
		params.put("to_userid", to_userid);
	}

	public void setAlias(String alias) {
		params.put("alias", alias);
	}
}
