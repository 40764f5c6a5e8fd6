/*
 * One-field bean that holds share_url as a plain string, with a getter and setter.
 */
package com.talbevel.inshare.http.response;

/**
 * 微信分享页面
 */
public class WXshareResponseData {

	private String share_url;

	public String getShare_url() {
		return share_url;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}
}
