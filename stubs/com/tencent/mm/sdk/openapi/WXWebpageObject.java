package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's web page share: the link opened from the chat or Moments.
 */
public class WXWebpageObject implements IMediaObject {

	/**
	 * No checkArgs on webpageUrl, unlike the WeChat SDK.
	 */
	public String webpageUrl;
}
