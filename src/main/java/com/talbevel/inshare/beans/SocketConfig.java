/*
 * Host and port of the push connection, which WelcomeActivity loads into Constants.socket_config.
 * port stays 0 until set.
 */
package com.talbevel.inshare.beans;

import java.io.Serializable;

/**
 * 推送服务器地址，注册时由服务器返回
 */
public class SocketConfig implements Serializable {

	private String host;
	private int port;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
