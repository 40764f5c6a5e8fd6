/*
 * The snake_case field names match the JSON keys, so gson fills them by name. id is a long. A 0 id
 * does not name a real user, because converted entries carry 0.
 */
package com.talbevel.inshare.beans;

/**
 * 新浪微博用户（好友列表中的一项）。腾讯微博好友也转成这个类显示，那时只填头像和昵称，id 为 0。
 */
public class SnsUser {

	private long id;
	private String screen_name;
	private String profile_image_url;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getScreen_name() {
		return screen_name;
	}

	public void setScreen_name(String screen_name) {
		this.screen_name = screen_name;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}

	public void setProfile_image_url(String profile_image_url) {
		this.profile_image_url = profile_image_url;
	}
}
