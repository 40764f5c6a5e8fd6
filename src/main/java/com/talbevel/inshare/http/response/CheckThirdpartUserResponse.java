/*
 * Parses the reply to CheckThirdpartUserRequest; looking up an account string that was sent in
 * acounts gives its userid, or null for a non-user.
 */
package com.talbevel.inshare.http.response;

import java.util.LinkedHashMap;

public class CheckThirdpartUserResponse extends BaseResponse {

	/**
	 * The checked accounts that belong to app users, as a JSON object from account (phone number)
	 * to userid, e.g. {"13800000000": 12}. Accounts that are not users are left out. The reply's
	 * key order is kept.
	 */
	private LinkedHashMap<String, Integer> datas;

	public LinkedHashMap<String, Integer> getDatas() {
		return datas;
	}

	public void setDatas(LinkedHashMap<String, Integer> datas) {
		this.datas = datas;
	}
}
