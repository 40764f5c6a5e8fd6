/*
 * Filled by Gson for both friend lists and user-search results.
 */
package com.talbevel.inshare.http.response;

/**
 * 一个好友。pinyin 是名字拼音的首字母（大写），用作通讯录分组。
 */
public class FriendListResponseData {

	/**
	 * The id that other requests send as to_userid or userid; 0 if absent.
	 */
	private int userid;
	private String nickname;
	/**
	 * 备注名，非空时代替昵称显示
	 */
	private String alias;
	/**
	 * Numeric code, 0 when absent; UpdateUserInfoRequest sends the same field.
	 */
	private int gender;
	/**
	 * Avatar reference as sent; may be null.
	 */
	private String avatar;
	private String pinyin;

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
}
