/*
 * Gson target for the album-detail reply: code and error from BaseResponse plus one datas object,
 * which is null if absent.
 */
package com.talbevel.inshare.http.response;

/**
 * 相册详情回复
 */
public class AlbumInfoResponse extends BaseResponse {

	private AlbumInfoResponseData datas;

	public AlbumInfoResponseData getDatas() {
		return datas;
	}

	public void setDatas(AlbumInfoResponseData datas) {
		this.datas = datas;
	}
}
