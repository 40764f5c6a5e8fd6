/*
 * Bean filled by field name from each item of the friends JSON. Any of the three strings stays
 * null when its key is missing, so a null head or nick reaches display code as null.
 */
package com.talbevel.inshare.beans;

import java.io.Serializable;

/**
 * 腾讯微博用户：name 为帐户名（@ 时使用），nick 为昵称，head 为头像地址。
 * Serializable because TQQUserData holds an array of these.
 */
public class TQQUserInfo implements Serializable {

	private String name;
	private String nick;
	private String head;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}
}
