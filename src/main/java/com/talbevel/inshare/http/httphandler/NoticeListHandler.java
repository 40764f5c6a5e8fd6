/*
 * Loads the notice list with a GET and posts it, or the server's error, to the caller's Handler as
 * one Message with what 0, 1 or -1.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.NoticeListResponse;
import com.talbevel.inshare.http.response.NoticeListResponseData;
import com.talbevel.inshare.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the notice-list GET; the server marks the listed notices read. Code 1 becomes what 0
 * carrying a List of NoticeListResponseData, and any other code becomes what 1 with the server's
 * error text.
 */
public class NoticeListHandler extends BaseHandler {

	public NoticeListHandler(Handler handler) {
		super(handler);
		sUrl = Constants.host.notice_list_url;
		method = "get";
	}

	@Override
	protected void onHandleSuccess(String responseBody) {

		NoticeListResponse response = null;
		try {

			response = gson.fromJson(responseBody, NoticeListResponse.class);
			int code = response.getCode();
			Message msg = handler.obtainMessage();
			if (code == 1) {
				msg.what = 0;
				List<NoticeListResponseData> list = response.getDatas();
				// A success reply with no datas becomes an empty list, so obj is never null under
				// what 0.
				msg.obj = list != null ? list : new ArrayList<NoticeListResponseData>();
			} else {
				msg.what = 1;
				msg.obj = response.getError().getErrormsg();
			}
			handler.sendMessage(msg);
		} catch (Exception e) {
			// Reached on malformed JSON or on a failure reply without an error object; the
			// receiver gets what -1 and a parse-error text.
			LogUtil.w("exception:" + e);
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = -1;
			msg.obj = "数据解析错误";
			handler.sendMessage(msg);
		}
	}
}
