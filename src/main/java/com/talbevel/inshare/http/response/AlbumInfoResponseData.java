/*
 * Carries one album's details as Gson fills them from the album-detail reply, with field names
 * matching the JSON keys exactly. Several int fields are 0/1 flags that mirror the keys
 * AlbumSettingsRequest sends (status, location_status, invite_code_status, shoot_status), next to
 * title, location, lat, lng, shoot_begin and shoot_end. Because it is Serializable, the whole
 * object, users list included, can travel in an Intent extra.
 */
package com.talbevel.inshare.http.response;

import com.talbevel.inshare.beans.Users;

import java.io.Serializable;
import java.util.List;

/**
 * 相册详情；放进 Intent 传给 AlbumSettingActivity，所以可序列化
 */
public class AlbumInfoResponseData implements Serializable {

	/**
	 * Fixed rather than computed, so a changed field list does not by itself make a serialized
	 * copy unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Same id that the request classes send as albumsid; like every primitive here it stays 0 if
	 * the reply omits it.
	 */
	private int albumsid;
	/**
	 * The album owner's id; AlbumSettingActivity compares it with the signed-in user.
	 */
	private int userid;
	private String title;
	/**
	 * 1 when the album is open to everyone.
	 */
	private int status;
	/**
	 * Cover image reference as sent; null when the reply has none.
	 */
	private String cover;
	/**
	 * Photo count as reported by the server, not counted locally.
	 */
	private int image_count;
	/**
	 * Creation time kept as the server's string; nothing here parses it.
	 */
	private String created_time;
	private String location;
	/**
	 * 1 when the location is shown.
	 */
	private int location_status;
	/**
	 * Coordinates read from JSON numbers; AlbumSettingsRequest sends them back as strings through
	 * String.valueOf.
	 */
	private float lat;
	private float lng;
	/**
	 * 1 when the shoot time range is shown.
	 */
	private int shoot_status;
	/**
	 * Range bounds kept as strings in the server's format; AlbumSettingsRequest sends the same
	 * strings back.
	 */
	private String shoot_begin;
	private String shoot_end;
	/**
	 * The code that is copied to the clipboard.
	 */
	private String invite_code;
	/**
	 * The code as displayed on the album screen.
	 */
	private String invite_code_up;
	/**
	 * 1 when joining by invite code is on.
	 */
	private int invite_code_status;
	/**
	 * 1 when the signed-in user is a member.
	 */
	private int in_album;
	/**
	 * Counts as reported by the server, 0 when the reply omits them.
	 */
	private int request_count;
	private int update_count;
	/**
	 * Serializing this object for an Intent also serializes this list, so Users and the list's
	 * runtime type have to be Serializable.
	 */
	private List<Users> users;
	/**
	 * An unparsed JSON object read as ImageJson; empty or absent means no same-image hint.
	 */
	private String same_image_json;

	public int getAlbumsid() {
		return albumsid;
	}

	public void setAlbumsid(int albumsid) {
		this.albumsid = albumsid;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public int getImage_count() {
		return image_count;
	}

	public void setImage_count(int image_count) {
		this.image_count = image_count;
	}

	public String getCreated_time() {
		return created_time;
	}

	public void setCreated_time(String created_time) {
		this.created_time = created_time;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getLocation_status() {
		return location_status;
	}

	public void setLocation_status(int location_status) {
		this.location_status = location_status;
	}

	public float getLat() {
		return lat;
	}

	public void setLat(float lat) {
		this.lat = lat;
	}

	public float getLng() {
		return lng;
	}

	public void setLng(float lng) {
		this.lng = lng;
	}

	public int getShoot_status() {
		return shoot_status;
	}

	public void setShoot_status(int shoot_status) {
		this.shoot_status = shoot_status;
	}

	public String getShoot_begin() {
		return shoot_begin;
	}

	public void setShoot_begin(String shoot_begin) {
		this.shoot_begin = shoot_begin;
	}

	public String getShoot_end() {
		return shoot_end;
	}

	public void setShoot_end(String shoot_end) {
		this.shoot_end = shoot_end;
	}

	public String getInvite_code() {
		return invite_code;
	}

	public void setInvite_code(String invite_code) {
		this.invite_code = invite_code;
	}

	public String getInvite_code_up() {
		return invite_code_up;
	}

	public void setInvite_code_up(String invite_code_up) {
		this.invite_code_up = invite_code_up;
	}

	public int getInvite_code_status() {
		return invite_code_status;
	}

	public void setInvite_code_status(int invite_code_status) {
		this.invite_code_status = invite_code_status;
	}

	public int getIn_album() {
		return in_album;
	}

	public void setIn_album(int in_album) {
		this.in_album = in_album;
	}

	public int getRequest_count() {
		return request_count;
	}

	public void setRequest_count(int request_count) {
		this.request_count = request_count;
	}

	public int getUpdate_count() {
		return update_count;
	}

	public void setUpdate_count(int update_count) {
		this.update_count = update_count;
	}

	public List<Users> getUsers() {
		return users;
	}

	public void setUsers(List<Users> users) {
		this.users = users;
	}

	/**
	 * Returns the raw string unparsed; null when the reply had no such key.
	 */
	public String getSame_image_json() {
		return same_image_json;
	}

	public void setSame_image_json(String same_image_json) {
		this.same_image_json = same_image_json;
	}
}
