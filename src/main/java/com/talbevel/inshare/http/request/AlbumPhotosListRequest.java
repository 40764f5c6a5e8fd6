/*
 * Params for one page of an album's photos; with sort set to userid the reply groups photos by
 * uploader, as in AlbumPhotosListUserResponse.
 */
package com.talbevel.inshare.http.request;

/**
 * 相册照片列表请求：sort 为 upload_time、shoot_time、userid 或 collections
 */
public class AlbumPhotosListRequest extends BaseRequest {

	public void setAlbumsid(int albumsid) {
		params.put("albumsid", albumsid);
	}

	public void setPage(int page) {
		params.put("page", page);
	}

	public void setSort(String sort) {
		params.put("sort", sort);
	}
}
