/*
 * Loads an album's member list with a GET and hands it to the caller's Handler. The reply is
 * parsed as a FriendListResponse, so members carry the same fields as friends.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.FriendListResponse;
import com.talbevel.inshare.http.response.FriendListResponseData;
import com.talbevel.inshare.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the album-members GET. Members come in the friend list's shape; code 1 becomes what 0
 * carrying a List of FriendListResponseData (empty if the reply has none), any other code what 1
 * with the server's error text.
 */
public class AlbumMembersHandler extends BaseHandler {

	public AlbumMembersHandler(Handler handler) {
		super(handler);
		sUrl = Constants.host.album_members_url;
		method = "get";
	}

	@Override
	protected void onHandleSuccess(String responseBody) {

		FriendListResponse response = null;
		try {

			response = gson.fromJson(responseBody, FriendListResponse.class);
			int code = response.getCode();
			Message msg = handler.obtainMessage();
			if (code == 1) {
				msg.what = 0;
				List<FriendListResponseData> list = response.getDatas();
				// A success reply with no datas becomes an empty list, so the receiver can iterate
				// obj under what 0 without a null check.
				msg.obj = list != null ? list : new ArrayList<FriendListResponseData>();
			} else {
				msg.what = 1;
				msg.obj = response.getError().getErrormsg();
			}
			handler.sendMessage(msg);
		} catch (Exception e) {
			// Parse errors, and a failure reply lacking an error object, are reported as what -1
			// with a parse-error text.
			LogUtil.w("exception:" + e);
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = -1;
			msg.obj = "数据解析错误";
			handler.sendMessage(msg);
		}
	}
}
