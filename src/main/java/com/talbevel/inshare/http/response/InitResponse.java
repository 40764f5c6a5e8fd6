/*
 * Reply to the startup call; unlike most replies here, its payload field is named data, not datas.
 */
package com.talbevel.inshare.http.response;

/**
 * 启动初始化回复：data 为版本与提醒设置
 */
public class InitResponse extends BaseResponse {

	private InitResponseData data;

	public InitResponseData getData() {
		return data;
	}

	public void setData(InitResponseData data) {
		this.data = data;
	}
}
