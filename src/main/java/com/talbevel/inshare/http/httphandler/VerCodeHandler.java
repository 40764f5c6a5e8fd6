/*
 * Converts the verification-code reply into a single Message. Only code and error are read,
 * because success carries no data.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.BaseResponse;
import com.talbevel.inshare.util.LogUtil;

/**
 * Asks the server to send a verification code to the phone number. Code 1 becomes what 2 with no
 * obj; any other code becomes what 1 with the server's error text.
 */
public class VerCodeHandler extends BaseHandler {

	public VerCodeHandler(Handler handler) {
		super(handler);
		sUrl = Constants.host.ver_code_url;
		method = "post";
	}

	@Override
	protected void onHandleSuccess(String responseBody) {

		BaseResponse response = null;
		try {

			response = gson.fromJson(responseBody, BaseResponse.class);
			int code = response.getCode();
			Message msg = handler.obtainMessage();
			if (code == 1) {
				// 2 differs from RegisterHandler's success value 0, so both replies can go to one
				// Handler without being confused.
				msg.what = 2;
			} else {
				msg.what = 1;
				msg.obj = response.getError().getErrormsg();
			}
			handler.sendMessage(msg);
		} catch (Exception e) {
			LogUtil.w("exception:" + e);
			e.printStackTrace();
			// Any exception, including a failure reply without an error object, yields what -1.
			Message msg = handler.obtainMessage();
			msg.what = -1;
			msg.obj = "数据解析错误";
			handler.sendMessage(msg);
		}
	}
}
