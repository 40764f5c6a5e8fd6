/*
 * Serializable bean for a user's profile and status. It holds id, nickname, gender, avatar,
 * address, three new-message counters split into general, friend and album ones, and two int
 * switches named openshake and openvoice. Getters and setters only store and return fields, with
 * no checks and no defaults beyond Java's 0 and null.
 */
package com.talbevel.inshare.beans;

import java.io.Serializable;

public class UserInfo implements Serializable {

	private int userid;
	private String nickname;
	private int gender;
	private String avatar;
	private int new_msg;
	private int new_friend_msg;
	private int new_album_msg;
	/**
	 * The signature is held twice, as raw text in sign and as a Sign object in signObject. Neither
	 * setter updates the other, so callers must keep them in step.
	 */
	private String sign;
	private Sign signObject;
	private String address;
	private int openshake;
	private int openvoice;

	public int getNew_album_msg() {
		return new_album_msg;
	}

	public void setNew_album_msg(int new_album_msg) {
		this.new_album_msg = new_album_msg;
	}

	public int getNew_msg() {
		return new_msg;
	}

	public void setNew_msg(int new_msg) {
		this.new_msg = new_msg;
	}

	public int getNew_friend_msg() {
		return new_friend_msg;
	}

	public void setNew_friend_msg(int new_friend_msg) {
		this.new_friend_msg = new_friend_msg;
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

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getOpenshake() {
		return openshake;
	}

	public void setOpenshake(int openshake) {
		this.openshake = openshake;
	}

	public int getOpenvoice() {
		return openvoice;
	}

	public void setOpenvoice(int openvoice) {
		this.openvoice = openvoice;
	}


	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public Sign getSignObject() {
		return signObject;
	}

	public void setSignObject(Sign signObject) {
		this.signObject = signObject;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
