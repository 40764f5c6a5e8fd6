/*
 * Converts the register endpoint's JSON reply into a single Message on the Handler passed in. The
 * constructor fixes the endpoint and verb, and onHandleSuccess parses the body with Gson and
 * branches on the reply code.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.RegisterResponse;
import com.talbevel.inshare.util.LogUtil;

/**
 * Sends the register POST (with the avatar file, if any). Code 1 becomes what 0 carrying the
 * RegisterResponseData, and any other code becomes what 1 with the server's error text.
 */
public class RegisterHandler extends BaseHandler {

	public RegisterHandler(Handler handler) {
		super(handler);
		sUrl = Constants.host.register_url;
		method = "post";
	}

	@Override
	protected void onHandleSuccess(String responseBody) {

		RegisterResponse response = null;
		try {

			response = gson.fromJson(responseBody, RegisterResponse.class);
			int code = response.getCode();
			Message msg = handler.obtainMessage();
			if (code == 1) {
				msg.what = 0;
				// This is null if the response has no datas field.
				msg.obj = response.getDatas();
			} else {
				msg.what = 1;
				msg.obj = response.getError().getErrormsg();
			}
			handler.sendMessage(msg);
		} catch (Exception e) {
			LogUtil.w("exception:" + e);
			e.printStackTrace();
			// Reached on any exception, including a null parsed reply or a failure reply with no
			// error object; the caller then gets what -1 and a fixed parse-error text.
			Message msg = handler.obtainMessage();
			msg.what = -1;
			msg.obj = "数据解析错误";
			handler.sendMessage(msg);
		}
	}
}
