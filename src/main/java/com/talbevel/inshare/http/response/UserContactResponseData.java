/*
 * Bean with getters only and no setters, so instances get their values from parsing the reply
 * rather than from code.
 */
package com.talbevel.inshare.http.response;

import java.util.List;

/**
 * The "datas" object of the user-contact reply: the user's profile, the alias the signed-in user
 * gave them, and the albums they have joined.
 */
public class UserContactResponseData {

	private String nickname;
	private String avatar;
	/**
	 * 1 为男，其它为女
	 */
	private int gender;
	private String address;
	private String alias;
	/**
	 * Each joined album reuses the AlbumListResponseData type; the list is null if never filled,
	 * so callers should check it.
	 */
	private List<AlbumListResponseData> albums;

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getGender() {
		return gender;
	}

	public String getAddress() {
		return address;
	}

	public String getAlias() {
		return alias;
	}

	public List<AlbumListResponseData> getAlbums() {
		return albums;
	}
}
