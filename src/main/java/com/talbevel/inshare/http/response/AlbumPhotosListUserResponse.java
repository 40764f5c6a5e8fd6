/*
 * Gson target for photo lists grouped by uploader; each element pairs one user with that user's
 * photos.
 */
package com.talbevel.inshare.http.response;

import java.util.List;

/**
 * 相册照片列表回复 (sort=userid：按上传者分组)
 */
public class AlbumPhotosListUserResponse extends BaseResponse {

	private List<AlbumPhotosListResponseData> datas;

	public List<AlbumPhotosListResponseData> getDatas() {
		return datas;
	}

	public void setDatas(List<AlbumPhotosListResponseData> datas) {
		this.datas = datas;
	}
}
