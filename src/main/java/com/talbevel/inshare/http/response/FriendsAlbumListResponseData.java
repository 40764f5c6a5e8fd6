package com.talbevel.inshare.http.response;

/**
 * 朋友的一个相册。update_count 大于 0 表示有未看的更新。
 */
public class FriendsAlbumListResponseData {

	private int albumsid;
	private int update_count;

	public int getAlbumsid() {
		return albumsid;
	}

	public void setAlbumsid(int albumsid) {
		this.albumsid = albumsid;
	}

	public int getUpdate_count() {
		return update_count;
	}

	public void setUpdate_count(int update_count) {
		this.update_count = update_count;
	}
}
