/*
 * Sends the notice-deletion request by GET and reports the parsed reply to the caller's Handler:
 * what 102 with no payload when code is 1, what 1 with the server's error text otherwise, and what
 * -1 with a fixed error string when parsing or any field access throws.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.BaseResponse;
import com.talbevel.inshare.util.LogUtil;

public class DelNoticeHandler extends BaseHandler {

	public DelNoticeHandler(Handler handler) {
		super(handler);
		sUrl = Constants.host.del_notice_url;
		method = "get";
	}

	@Override
	protected void onHandleSuccess(String responseBody) {

		BaseResponse response = null;
		try {

			response = gson.fromJson(responseBody, BaseResponse.class);
			int code = response.getCode();
			Message msg = handler.obtainMessage();
			if (code == 1) {
				msg.what = 102;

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
