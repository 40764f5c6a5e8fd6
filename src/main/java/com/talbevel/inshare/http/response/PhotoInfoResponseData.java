/*
 * Photo detail bean with a getter and setter per field; the uploader appears as a nickname and
 * avatar, not as an id.
 */
package com.talbevel.inshare.http.response;

/**
 * 一张照片：图片地址、上传者和上传时的描述
 */
public class PhotoInfoResponseData {

	/**
	 * Where the photo itself is, as a string; nothing here checks or loads it.
	 */
	private String image;
	private String nickname;
	private String avatar;
	private String description;
	/**
	 * Kept as the raw string received; no date parsing happens here.
	 */
	private String created_time;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCreated_time() {
		return created_time;
	}

	public void setCreated_time(String created_time) {
		this.created_time = created_time;
	}
}
