/*
 * Reply wrapper for photo details; datas holds one PhotoInfoResponseData and is null until the
 * reply sets it.
 */
package com.talbevel.inshare.http.response;

/**
 * 照片详情回复
 */
public class PhotoInfoResponse extends BaseResponse {

	private PhotoInfoResponseData datas;

	public PhotoInfoResponseData getDatas() {
		return datas;
	}

	public void setDatas(PhotoInfoResponseData datas) {
		this.datas = datas;
	}
}
