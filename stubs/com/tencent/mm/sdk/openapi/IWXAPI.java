package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's link to the WeChat app; see WXAPIFactory.
 */
public interface IWXAPI {

	/**
	 * Declares only two of the WeChat SDK's IWXAPI methods; the SDK's interface also has
	 * isWXAppInstalled and handleIntent.
	 */
	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);
}
