/*
 * Bean for one message. Each field takes the value of the JSON key with the same name. When gson
 * finds no matching key, it leaves an int field at 0 and a String field at null. title holds
 * marked nicknames that display code must unwrap before showing. Nothing here checks or converts
 * any value.
 */
package com.talbevel.inshare.beans;

/**
 * One message of the message list. gson fills it from one JSON string of the reply's datas; msgId
 * is not part of that string but is set by MsgListHandler from datas_id at the same index.
 */
public class MsgJson {

	/**
	 * This stays 0 if only gson parsing has run.
	 */
	private int msgId;
	/**
	 * Up to two nicknames wrapped as |nickname|...|/nickname|, e.g.
	 * "|nickname|Ann|/nickname| 评论了 |nickname|Bob|/nickname| 的照片".
	 */
	private String title;
	private String content;
	/**
	 * Shown as received; nothing parses it as a time.
	 */
	private String created_time;
	private String avatar;
	private String image;
	/**
	 * userid, albumsid and imageid are plain ints. A key missing from the JSON leaves the value at
	 * 0.
	 */
	private int userid;
	private int albumsid;
	private int imageid;

	public int getMsgId() {
		return msgId;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreated_time() {
		return created_time;
	}

	public void setCreated_time(String created_time) {
		this.created_time = created_time;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getAlbumsid() {
		return albumsid;
	}

	public void setAlbumsid(int albumsid) {
		this.albumsid = albumsid;
	}

	public int getImageid() {
		return imageid;
	}

	public void setImageid(int imageid) {
		this.imageid = imageid;
	}
}
