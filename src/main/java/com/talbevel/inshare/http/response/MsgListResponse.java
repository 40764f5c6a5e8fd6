/*
 * Extends BaseResponse with the message-list payload: datas holds each message as a JSON string,
 * and datas_id holds the ids at matching indexes, which MsgListHandler pairs by position.
 */
package com.talbevel.inshare.http.response;

import com.talbevel.inshare.beans.MsgJson;

import java.util.List;

public class MsgListResponse extends BaseResponse {

	private List<String> datas;
	private List<Integer> datas_id;
	private List<MsgJson> msgJson;

	public List<MsgJson> getMsgJson() {
		return msgJson;
	}

	public List<Integer> getDatas_id() {
		return datas_id;
	}

	public void setDatas_id(List<Integer> datas_id) {
		this.datas_id = datas_id;
	}

	public void setMsgJson(List<MsgJson> msgJson) {
		this.msgJson = msgJson;
	}

	public List<String> getDatas() {
		return datas;
	}

	public void setDatas(List<String> datas) {
		this.datas = datas;
	}

}
