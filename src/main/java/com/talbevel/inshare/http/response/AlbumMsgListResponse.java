/*
 * Gson target for album messages; datas is null, not empty, when the reply omits it.
 */
package com.talbevel.inshare.http.response;

import com.talbevel.inshare.beans.MsgJson;

import java.util.List;

/**
 * 相册消息列表回复：每条是一个加入申请或一次更新，title 为显示的文字
 */
public class AlbumMsgListResponse extends BaseResponse {

	private List<MsgJson> datas;

	public List<MsgJson> getDatas() {
		return datas;
	}

	public void setDatas(List<MsgJson> datas) {
		this.datas = datas;
	}
}
