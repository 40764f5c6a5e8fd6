/*
 * Gson target for the create-album reply, wrapping one CreateAlbumResponseData under datas.
 */
package com.talbevel.inshare.http.response;

/**
 * 创建相册回复
 */
public class CreateAlbumResponse extends BaseResponse {

	private CreateAlbumResponseData datas;

	public CreateAlbumResponseData getDatas() {
		return datas;
	}

	public void setDatas(CreateAlbumResponseData datas) {
		this.datas = datas;
	}
}
