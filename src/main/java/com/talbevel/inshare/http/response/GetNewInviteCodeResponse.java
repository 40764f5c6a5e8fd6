/*
 * Reply wrapper for a new invite code, where datas is a plain string rather than an object.
 */
package com.talbevel.inshare.http.response;

/**
 * 新邀请码回复：datas 为新邀请码
 */
public class GetNewInviteCodeResponse extends BaseResponse {

	private String datas;

	public String getDatas() {
		return datas;
	}

	public void setDatas(String datas) {
		this.datas = datas;
	}
}
