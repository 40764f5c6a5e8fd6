package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's request to the WeChat app; transaction tells requests apart.
 */
public abstract class BaseReq {

	/**
	 * Lacks the abstract getType and checkArgs that the WeChat SDK's BaseReq declares.
	 */
	public String transaction;
}
