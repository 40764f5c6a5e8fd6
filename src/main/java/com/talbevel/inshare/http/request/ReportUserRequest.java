/*
 * Params naming the reported userid and the report text, sent under content.
 */
package com.talbevel.inshare.http.request;

/**
 * 举报用户
 */
public class ReportUserRequest extends BaseRequest {

	public void setUserid(int userid) {
		params.put("userid", userid);
	}

	public void setContent(String content) {
		params.put("content", content);
	}
}
