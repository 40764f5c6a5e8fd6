/*
 * Notice list reply; datas has a getter but no setter.
 */
package com.talbevel.inshare.http.response;

import java.util.List;

public class NoticeListResponse extends BaseResponse {

	private List<NoticeListResponseData> datas;

	public List<NoticeListResponseData> getDatas() {
		return datas;
	}
}
