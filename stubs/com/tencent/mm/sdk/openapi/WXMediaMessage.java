package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's share message: content, title, description and a small JPEG
 * thumbnail.
 */
public class WXMediaMessage {

	public IMediaObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	/**
	 * No checkArgs here, so thumbData, title and description are not limited as the WeChat SDK
	 * limits them.
	 */
	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
