/*
 * Params holding only the noticeid of the message to delete.
 */
package com.talbevel.inshare.http.request;

/**
 * 删除一条消息
 */
public class DelNoticeRequest extends BaseRequest {

	public void setNoticeid(int noticeid) {
		params.put("noticeid", noticeid);
	}
}
