package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's shared content (a web page here).
 */
public interface IMediaObject {
}
