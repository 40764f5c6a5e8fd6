/*
 * users is null when the JSON has no users key, and a zero-length array when the array is empty.
 */
package com.talbevel.inshare.beans;

/**
 * 新浪微博好友列表的一页，由 gson 从 {"users":[...]} 解析
 */
public class SnsUserList {

	private SnsUser[] users;

	public SnsUser[] getUsers() {
		return users;
	}

	public void setUsers(SnsUser[] users) {
		this.users = users;
	}
}
