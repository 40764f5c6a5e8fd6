/*
 * Reply wrapper whose datas field holds the friends' album entries; everything else comes from
 * BaseResponse.
 */
package com.talbevel.inshare.http.response;

import java.util.List;

public class FriendsAlbumListResponse extends BaseResponse {

	private List<FriendsAlbumListResponseData> datas;

	public List<FriendsAlbumListResponseData> getDatas() {
		return datas;
	}

	public void setDatas(List<FriendsAlbumListResponseData> datas) {
		this.datas = datas;
	}
}
