/*
 * Params holding the page number and the userid of the message list.
 */
package com.talbevel.inshare.http.request;

/**
 * 消息列表，按页请求，页码从 0 开始
 */
public class MsgListRequest extends BaseRequest {

	public void setPage(int page) {
		params.put("page", page);
	}

	public void setUserid(int userid) {
		params.put("userid", userid);
	}
}
