/*
 * Flat photo list for sorts other than userid; datas is null when the reply omits it.
 */
package com.talbevel.inshare.http.response;

import com.talbevel.inshare.beans.Photos;

import java.util.List;

/**
 * 相册照片列表回复 (按上传时间、拍摄时间或收藏排序)
 */
public class AlbumPhotosListResponse extends BaseResponse {

	private List<Photos> datas;

	public List<Photos> getDatas() {
		return datas;
	}

	public void setDatas(List<Photos> datas) {
		this.datas = datas;
	}
}
