/*
 * Params holding only the phone number that receives the code.
 */
package com.talbevel.inshare.http.request;

/**
 * 获取注册验证码：手机号
 */
public class VerCodeRequest extends BaseRequest {

	public void setAccount(String account) {
		params.put("account", account);
	}
}
