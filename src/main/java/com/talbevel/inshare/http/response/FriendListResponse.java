/*
 * Gson target for friend lists, also used by SearchUserHandler for search results.
 */
package com.talbevel.inshare.http.response;

import java.util.List;

public class FriendListResponse extends BaseResponse {

	private List<FriendListResponseData> datas;

	public List<FriendListResponseData> getDatas() {
		return datas;
	}

	public void setDatas(List<FriendListResponseData> datas) {
		this.datas = datas;
	}
}
