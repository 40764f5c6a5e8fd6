/*
 * Outer wrapper of the reply. data is null when the reply has no data object.
 */
package com.talbevel.inshare.beans;

/**
 * 腾讯微博好友列表的一页，由 gson 从 {"data":{"info":[...], ...}} 解析
 */
public class TQQUserList {

	private TQQUserData data;

	public TQQUserData getData() {
		return data;
	}

	public void setData(TQQUserData data) {
		this.data = data;
	}
}
