/*
 * Loads an album's message list with a GET, parses the reply into AlbumMsgListResponse and posts
 * the outcome to the caller's Handler as one Message.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.beans.MsgJson;
import com.talbevel.inshare.http.response.AlbumMsgListResponse;
import com.talbevel.inshare.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the album-messages GET. Code 1 becomes what 0 carrying a List of MsgJson (empty if the
 * reply has none), any other code what 1 with the server's error text.
 */
public class AlbumMsgListHandler extends BaseHandler {

	public AlbumMsgListHandler(Handler handler) {
		super(handler);
		sUrl = Constants.host.album_msg_list_url;
		method = "get";
	}

	@Override
	protected void onHandleSuccess(String responseBody) {

		AlbumMsgListResponse response = null;
		try {

			response = gson.fromJson(responseBody, AlbumMsgListResponse.class);
			int code = response.getCode();
			Message msg = handler.obtainMessage();
			if (code == 1) {
				msg.what = 0;
				List<MsgJson> list = response.getDatas();
				// Substituting an empty ArrayList keeps obj non-null on success, so "no messages"
				// and an empty list look the same to the receiver.
				msg.obj = list != null ? list : new ArrayList<MsgJson>();
			} else {
				msg.what = 1;
				msg.obj = response.getError().getErrormsg();
			}
			handler.sendMessage(msg);
		} catch (Exception e) {
			// Catches every exception from parsing, or from reading a missing error object, and
			// reports it as what -1.
			LogUtil.w("exception:" + e);
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = -1;
			msg.obj = "数据解析错误";
			handler.sendMessage(msg);
		}
	}
}
