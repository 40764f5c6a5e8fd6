/*
 * Params for an album invite: the albumsid and one int put under userids.
 */
package com.talbevel.inshare.http.request;

/**
 * 邀请用户加入相册
 */
public class InviteAddAlbumRequest extends BaseRequest {

	public void setAlbumsid(int albumsid) {
		params.put("albumsid", albumsid);
	}

	public void setUserids(int userids) {
		params.put("userids", userids);
	}
}
