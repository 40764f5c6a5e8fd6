/*
 * Params for checking accounts; the matches come back keyed by the same account strings, as
 * CheckThirdpartUserResponse shows.
 */
package com.talbevel.inshare.http.request;

/**
 * 检查第三方账号(如手机号)中哪些是影享用户
 */
public class CheckThirdpartUserRequest extends BaseRequest {

	/**
	 * Comma-separated accounts, e.g. "13800000000,13900000000". The name keeps the server's
	 * spelling "acounts".
	 */
	public void setAcounts(String acounts) {
		params.put("acounts", acounts);
	}

	/**
	 * 0 为手机通讯录
	 */
	public void setFrom_type(int from_type) {
		params.put("from_type", from_type);
	}
}
