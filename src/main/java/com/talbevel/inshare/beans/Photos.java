/*
 * Serializable, so instances can be put in a Bundle or written to a stream. The same four fields
 * serve two shapes. A photo row reads imageid and image. A title row reads image as the avatar
 * URL, plus nickname and date.
 */
package com.talbevel.inshare.beans;

import java.io.Serializable;

/**
 * 相册中的一张照片；AlbumInfoActivity 也用它作按上传者分组时的标题行 (头像、昵称、日期)
 */
public class Photos implements Serializable {

	private static final long serialVersionUID = 1L;

	private int imageid;
	private String image;
	private String nickname;
	private String date;

	public int getImageid() {
		return imageid;
	}

	public void setImageid(int imageid) {
		this.imageid = imageid;
	}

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

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
