/*
 * Holds the two parts that AppDriver.start stores through DBHelper before launching the app:
 * userinfo and socket_config.
 */
package com.talbevel.inshare.http.response;

import com.talbevel.inshare.beans.SocketConfig;
import com.talbevel.inshare.beans.UserInfo;

/**
 * 注册成功后服务器返回的用户资料和推送服务器地址
 */
public class RegisterResponseData {

	private UserInfo userinfo;
	/**
	 * Named socket_config to match the reply's key, because Gson maps keys to fields by name.
	 */
	private SocketConfig socket_config;

	public UserInfo getUserinfo() {
		return userinfo;
	}

	public void setUserinfo(UserInfo userinfo) {
		this.userinfo = userinfo;
	}

	public SocketConfig getSocket_config() {
		return socket_config;
	}

	public void setSocket_config(SocketConfig socket_config) {
		this.socket_config = socket_config;
	}
}
