package com.tencent.weibo.sdk.android.component.sso;

/**
 * Stand-in for the Tencent Weibo SDK's token from sign-in (expiresIn in seconds).
 */
public class WeiboToken {

	public String accessToken;
	public long expiresIn;
	public String openID;
}
