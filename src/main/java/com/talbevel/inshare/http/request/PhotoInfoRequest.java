/*
 * Params naming one photo by imageid together with its album's albumsid.
 */
package com.talbevel.inshare.http.request;

/**
 * 一张照片的详情请求
 */
public class PhotoInfoRequest extends BaseRequest {

	public void setAlbumsid(int albumsid) {
		params.put("albumsid", albumsid);
	}

	public void setImageid(int imageid) {
		params.put("imageid", imageid);
	}
}
