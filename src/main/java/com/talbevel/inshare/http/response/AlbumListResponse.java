/*
 * Gson target for album lists; datas is null, not empty, when the reply omits it.
 */
package com.talbevel.inshare.http.response;

import java.util.List;

/**
 * 相册列表回复：datas 为相册列表 (HomeActivity 也从缓存里解析它)
 */
public class AlbumListResponse extends BaseResponse {

	private List<AlbumListResponseData> datas;

	public List<AlbumListResponseData> getDatas() {
		return datas;
	}

	public void setDatas(List<AlbumListResponseData> datas) {
		this.datas = datas;
	}
}
