/*
 * The new album's id, title and invite code as returned on creation; albumsid is the id that later
 * album requests send.
 */
package com.talbevel.inshare.http.response;

/**
 * 新建的相册
 */
public class CreateAlbumResponseData {

	private int albumsid;
	private String title;
	private String invite_code;

	public int getAlbumsid() {
		return albumsid;
	}

	public void setAlbumsid(int albumsid) {
		this.albumsid = albumsid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getInvite_code() {
		return invite_code;
	}

	public void setInvite_code(String invite_code) {
		this.invite_code = invite_code;
	}
}
