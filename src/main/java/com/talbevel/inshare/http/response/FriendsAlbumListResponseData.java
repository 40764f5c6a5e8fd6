/*
 * Plain bean for one entry of a friends' album list; each field has a matching getter and setter,
 * and nothing is computed here.
 */
package com.talbevel.inshare.http.response;

/**
 * 朋友的一个相册。update_count 大于 0 表示有未看的更新。
 */
public class FriendsAlbumListResponseData {

	private int albumsid;
	/**
	 * An int, so it stays 0 until set, which by the class comment means no unseen updates.
	 */
	private int update_count;
	private String title;
	private String cover;
	private String nickname;// 影集主人
	/**
	 * Also 0 until set, and kept apart from update_count, which only signals unseen updates.
	 */
	private int image_count;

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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getImage_count() {
		return image_count;
	}

	public void setImage_count(int image_count) {
		this.image_count = image_count;
	}
}
