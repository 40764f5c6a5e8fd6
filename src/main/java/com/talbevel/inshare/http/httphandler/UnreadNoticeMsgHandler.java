/*
 * Converts the unread-notice reply into a single Message for the caller's Handler. The constructor
 * fixes the endpoint and GET, and onHandleSuccess parses the body with Gson and always puts a
 * non-null data object on success.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.UnreadNoticeMsgResponse;
import com.talbevel.inshare.http.response.UnreadNoticeMsgResponseData;
import com.talbevel.inshare.util.LogUtil;

/**
 * Sends the unread-notice GET. Code 1 becomes what 109 carrying an UnreadNoticeMsgResponseData, and
 * any other code becomes what 1 with the server's error text.
 */
public class UnreadNoticeMsgHandler extends BaseHandler {

	public UnreadNoticeMsgHandler(Handler handler) {
		super(handler);
		sUrl = Constants.host.unread_notice_msg_url;
		method = "get";
	}

	@Override
	protected void onHandleSuccess(String responseBody) {

		UnreadNoticeMsgResponse response = null;
		try {

			response = gson.fromJson(responseBody, UnreadNoticeMsgResponse.class);
			int code = response.getCode();
			Message msg = handler.obtainMessage();
			if (code == 1) {
				// 109 is also UpdateSameImageHandler's success value, and that one sends no obj.
				msg.what = 109;
				// The receiver reads the count without a null check, so a missing datas object is sent
				// as a count of 0.
				UnreadNoticeMsgResponseData data = response.getDatas();
				msg.obj = data != null ? data : new UnreadNoticeMsgResponseData();
			} else {
				msg.what = 1;
				msg.obj = response.getError().getErrormsg();
			}
			handler.sendMessage(msg);
		} catch (Exception e) {
			LogUtil.w("exception:" + e);
			e.printStackTrace();
			// Any exception, including a failure reply without an error object, ends here and
			// yields what -1 with a fixed parse-error text.
			Message msg = handler.obtainMessage();
			msg.what = -1;
			msg.obj = "数据解析错误";
			handler.sendMessage(msg);
		}
	}
}
