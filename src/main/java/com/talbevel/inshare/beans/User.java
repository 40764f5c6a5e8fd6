/*
 * Serializable bean of three strings for an uploader heading: avatar, nickname and date. Each is
 * null until set, and nothing here checks or formats them.
 */
package com.talbevel.inshare.beans;

import java.io.Serializable;

/**
 * 按上传者分组时的上传者
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private String avatar;
	private String nickname;
	private String date;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
