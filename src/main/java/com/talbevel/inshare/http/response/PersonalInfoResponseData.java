/*
 * Profile bean with a getter and setter per field; the gender code is an int and the rest are
 * strings, so every field can go through Java serialization as the class declares.
 */
package com.talbevel.inshare.http.response;

import java.io.Serializable;

/**
 * 个人资料。Serializable because PersonalInfoActivity passes it to the edit screen in an Intent.
 */
public class PersonalInfoResponseData implements Serializable {

	private String nickname;
	/**
	 * Stored as given; the bean neither loads nor checks the avatar it names.
	 */
	private String avatar;
	/**
	 * 1 为男，其它为女
	 */
	private int gender;
	private String address;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
