/*
 * Holds one album entry of an album-list reply as plain fields with getters and setters and no
 * logic of its own.
 */
package com.talbevel.inshare.http.response;

public class AlbumListResponseData {

/**
 * Numeric fields start at 0 and text fields at null until set, so a missing value and a real 0
 * look the same to callers.
 */
private int albumsid;
private int  status;
/**
 * Declared above the field it reads; Java allows members in any order, so this placement changes
 * nothing.
 */
public int getRequest_count() {
	return request_count;
}
public void setRequest_count(int request_count) {
	this.request_count = request_count;
}
private String invite_nickname;
private String title;
private String cover;
private int userid;
private int image_count;
private String location;
/**
 * Kept as raw text; nothing here parses or checks its format.
 */
private String join_time;
private int update_count;
private int request_count;
public int getUpdate_count() {
	return update_count;
}
public void setUpdate_count(int update_count) {
	this.update_count = update_count;
}
public int getStatus() {
	return status;
}
public void setStatus(int status) {
	this.status = status;
}
public String getInvite_nickname() {
	return invite_nickname;
}
public void setInvite_nickname(String invite_nickname) {
	this.invite_nickname = invite_nickname;
}
public String getLocation() {
	return location;
}
public void setLocation(String location) {
	this.location = location;
}
public int getAlbumsid() {
	return albumsid;
}
public void setAlbumsid(int albumsid) {
	this.albumsid = albumsid;
}
public String getTitle() {
	return title;
}
public void setTitle(String title) {
	this.title = title;
}
public String getCover() {
	return cover;
}
public void setCover(String cover) {
	this.cover = cover;
}
public int getUserid() {
	return userid;
}
public void setUserid(int userid) {
	this.userid = userid;
}
public int getImage_count() {
	return image_count;
}
public void setImage_count(int image_count) {
	this.image_count = image_count;
}

public String getJoin_time() {
	return join_time;
}
public void setJoin_time(String join_time) {
	this.join_time = join_time;
}

}
