/*
 * Reply wrapper for the unread notice count; the number itself sits one level down, in datas.
 */
package com.talbevel.inshare.http.response;

public class UnreadNoticeMsgResponse extends BaseResponse {

	private UnreadNoticeMsgResponseData datas;

	public UnreadNoticeMsgResponseData getDatas() {
		return datas;
	}

	public void setDatas(UnreadNoticeMsgResponseData datas) {
		this.datas = datas;
	}
}
