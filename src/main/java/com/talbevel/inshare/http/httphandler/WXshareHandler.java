/*
 * Converts the share-upload reply into a single Message. The constructor fixes the endpoint and
 * POST, and onHandleSuccess parses a WXshareResponse with Gson.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.WXshareResponse;
import com.talbevel.inshare.util.LogUtil;

/**
 * Uploads the share title and screenshot. Code 1 becomes what 21 with the WXshareResponseData as
 * obj; any other code becomes what 1 with the error text.
 */
public class WXshareHandler extends BaseHandler {

	public WXshareHandler(Handler handler) {
		super(handler);
		sUrl = Constants.host.wx_share_url;
		method = "post";
	}

	@Override
	protected void onHandleSuccess(String responseBody) {

		WXshareResponse response = null;
		try {

			response = gson.fromJson(responseBody, WXshareResponse.class);
			int code = response.getCode();
			Message msg = handler.obtainMessage();
			if (code == 1) {
				msg.what = 21;
				// Passed as is, so obj is null when the reply has no datas.
				msg.obj = response.getDatas();
			} else {
				msg.what = 1;
				msg.obj = response.getError().getErrormsg();
			}
			handler.sendMessage(msg);
		} catch (Exception e) {
			LogUtil.w("exception:" + e);
			e.printStackTrace();
			// Any exception, including a failure reply with no error object, yields what -1 with a
			// fixed parse-error text.
			Message msg = handler.obtainMessage();
			msg.what = -1;
			msg.obj = "数据解析错误";
			handler.sendMessage(msg);
		}
	}
}
