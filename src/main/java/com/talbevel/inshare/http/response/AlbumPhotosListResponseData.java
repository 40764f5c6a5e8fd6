/*
 * One uploader group in a sort=userid reply, as Gson fills it from the group's user and photos
 * keys.
 */
package com.talbevel.inshare.http.response;

import com.talbevel.inshare.beans.Photos;
import com.talbevel.inshare.beans.User;

import java.util.List;

/**
 * 一个上传者和他上传的照片
 */
public class AlbumPhotosListResponseData {

	/**
	 * Null if the group has no user key.
	 */
	private User user;
	/**
	 * Gson fills this with an ArrayList, which AlbumInfoActivity relies on when it casts.
	 */
	private List<Photos> photos;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public List<Photos> getPhotos() {
		return photos;
	}

	public void setPhotos(List<Photos> photos) {
		this.photos = photos;
	}
}
