/*
 * Registration reply; AppDriver parses it with Gson and takes datas as the new user's data.
 */
package com.talbevel.inshare.http.response;

public class RegisterResponse extends BaseResponse {

	private RegisterResponseData datas;

	public RegisterResponseData getDatas() {
		return datas;
	}

	public void setDatas(RegisterResponseData datas) {
		this.datas = datas;
	}
}
