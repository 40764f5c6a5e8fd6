/*
 * Serializable bean with only avatar and nickname. Both start null and are set through the setters
 * or by a parser that matches the field names.
 */
package com.talbevel.inshare.beans;

import java.io.Serializable;

/**
 * 相册成员
 */
public class Users implements Serializable {

	private static final long serialVersionUID = 1L;

	private String avatar;
	private String nickname;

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
}
