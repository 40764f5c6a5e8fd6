/*
 * Holds page and userid; a setter that is never called leaves its key out of the request.
 */
package com.talbevel.inshare.http.request;

/**
 * 相册列表请求：分页及相册所属用户
 */
public class AlbumListRequest extends BaseRequest {

	public void setPage(int page) {
		params.put("page", page);
	}

	public void setUserid(int userid) {
		params.put("userid", userid);
	}
}
