/*
 * Single-field bean; unread_notice is 0 when unset, the same as having no unread notices.
 */
package com.talbevel.inshare.http.response;

/**
 * 未读通知数
 */
public class UnreadNoticeMsgResponseData {

	private int unread_notice;

	public int getUnread_notice() {
		return unread_notice;
	}

	public void setUnread_notice(int unread_notice) {
		this.unread_notice = unread_notice;
	}
}
