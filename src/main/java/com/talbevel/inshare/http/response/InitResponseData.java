/*
 * Bean holding the startup reply's version check and reminder fields; only accessors live here,
 * and the decisions described on the fields are made by its callers.
 */
package com.talbevel.inshare.http.response;

/**
 * 版本更新与照片提醒设置
 */
public class InitResponseData {

	/**
	 * Compared as a string with the running version, and shown in the update dialog title.
	 */
	private String version;
	/**
	 * 0 no prompt; 1 prompt at most once a week; 3 the dialog's negative button exits the app; other values prompt every time.
	 */
	private int important;
	/**
	 * Stored exactly as received; nothing here checks that it is a well-formed URL.
	 */
	private String updateURL;
	/**
	 * Kept as received alongside version and updateURL; this bean does no processing on it.
	 */
	private String update_info;
	/**
	 * Saved as the image remind date.
	 */
	private String image_remind;
	/**
	 * Plain count that stays 0 until the reply sets it.
	 */
	private int remind_count;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getImportant() {
		return important;
	}

	public void setImportant(int important) {
		this.important = important;
	}

	public String getUpdateURL() {
		return updateURL;
	}

	public void setUpdateURL(String updateURL) {
		this.updateURL = updateURL;
	}

	public String getUpdate_info() {
		return update_info;
	}

	public void setUpdate_info(String update_info) {
		this.update_info = update_info;
	}

	public String getImage_remind() {
		return image_remind;
	}

	public void setImage_remind(String image_remind) {
		this.image_remind = image_remind;
	}

	public int getRemind_count() {
		return remind_count;
	}

	public void setRemind_count(int remind_count) {
		this.remind_count = remind_count;
	}
}
