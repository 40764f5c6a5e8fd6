/*
 * Fetches the message list by GET and gives the caller's Handler a list of MsgJson built from the
 * reply. Each message arrives as a JSON string in datas, with its id at the same index in
 * datas_id. Each string is parsed a second time and given that id. Failures go out as what 1 for a
 * server error or what -1 for any exception.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.beans.MsgJson;
import com.talbevel.inshare.http.response.MsgListResponse;
import com.talbevel.inshare.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class MsgListHandler extends BaseHandler {

	public MsgListHandler(Handler handler) {
		super(handler);
		sUrl = Constants.host.msg_list_url;
		method = "get";
	}

	@Override
	protected void onHandleSuccess(String responseBody) {
		MsgListResponse response = null;
		try {

			response = gson.fromJson(responseBody, MsgListResponse.class);
			int code = response.getCode();
			Message msg = handler.obtainMessage();
			if (code == 1) {
				// each entry is a JSON message string, paired by index with its id
				List<String> list_content = response.getDatas();
				List<Integer> list_id = response.getDatas_id();
				List<MsgJson> msg_list = new ArrayList<MsgJson>();
				if (list_content != null) {
					// Example: two strings in datas with datas_id [7, 9] give two MsgJson with ids
					// 7 and 9. A null or shorter id list throws, and the whole batch is then
					// reported as what -1. A null datas still sends what 0 with an empty list.
					for (int i = 0; i < list_content.size(); i++) {
						MsgJson myMsg = gson.fromJson(list_content.get(i),
								MsgJson.class);
						myMsg.setMsgId(list_id.get(i));
						msg_list.add(myMsg);
					}
				}
				msg.what = 0;
				msg.obj = msg_list;

			} else {
				msg.what = 1;
				msg.obj = response.getError().getErrormsg();
			}
			handler.sendMessage(msg);
		} catch (Exception e) {
			LogUtil.w("exception:" + e);
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = -1;
			msg.obj = "数据解析错误";
			handler.sendMessage(msg);
		}
	}
}
