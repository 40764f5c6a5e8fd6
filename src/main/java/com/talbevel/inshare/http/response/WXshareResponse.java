/*
 * Share reply wrapper; datas holds a WXshareResponseData that carries the page address.
 */
package com.talbevel.inshare.http.response;

/**
 * 微信分享回复
 */
public class WXshareResponse extends BaseResponse {

	private WXshareResponseData datas;

	public WXshareResponseData getDatas() {
		return datas;
	}

	public void setDatas(WXshareResponseData datas) {
		this.datas = datas;
	}
}
