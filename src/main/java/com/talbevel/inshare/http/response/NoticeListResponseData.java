/*
 * Text and time of one notice, exposed through getters only, with no setters.
 */
package com.talbevel.inshare.http.response;

/**
 * 一条通知
 */
public class NoticeListResponseData {

	private String content;
	/**
	 * Shown as received.
	 */
	private String created_time;

	public String getContent() {
		return content;
	}

	public String getCreated_time() {
		return created_time;
	}
}
