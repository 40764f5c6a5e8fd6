/*
 * Converts the user-search reply into a single Message for the caller's Handler. The constructor
 * fixes the search endpoint and GET, and onHandleSuccess parses the body as a FriendListResponse,
 * the same type used for friend lists.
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
 * Sends the find-user GET (phone number or nickname). Code 1 becomes what 0 carrying a List of
 * FriendListResponseData, and any other code becomes what 1 with the server's error text.
 */
public class SearchUserHandler extends BaseHandler {

	public SearchUserHandler(Handler handler) {
		super(handler);
		sUrl = Constants.host.search_user_url;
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
				// A missing datas field becomes an empty list, so on what 0 the receiver can cast
				// and iterate without a null check even when nothing matched.
				msg.obj = list != null ? list : new ArrayList<FriendListResponseData>();
			} else {
				msg.what = 1;
				msg.obj = response.getError().getErrormsg();
			}
			handler.sendMessage(msg);
		} catch (Exception e) {
			LogUtil.w("exception:" + e);
			e.printStackTrace();
			// Any exception, such as malformed JSON or a failure reply without an error object,
			// yields what -1.
			Message msg = handler.obtainMessage();
			msg.what = -1;
			msg.obj = "数据解析错误";
			handler.sendMessage(msg);
		}
	}
}
