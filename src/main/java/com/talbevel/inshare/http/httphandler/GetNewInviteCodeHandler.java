/*
 * Posts a request for a fresh invite code and forwards the server's answer to the caller's Handler
 * as one Message.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.GetNewInviteCodeResponse;
import com.talbevel.inshare.util.LogUtil;

/**
 * Asks for a new invite code. Code 1 becomes what 101 with the new code String as obj; any other
 * code becomes what 1 with the error text.
 */
public class GetNewInviteCodeHandler extends BaseHandler {

	public GetNewInviteCodeHandler(Handler handler) {
		super(handler);
		sUrl = Constants.host.get_new_invite_code_url;
		method = "post";
	}

	@Override
	protected void onHandleSuccess(String responseBody) {

		GetNewInviteCodeResponse response = null;
		try {

			response = gson.fromJson(responseBody, GetNewInviteCodeResponse.class);
			int code = response.getCode();
			Message msg = handler.obtainMessage();
			if (code == 1) {
				msg.what = 101;
				// datas is passed through unchanged, so a success reply without it sends a null
				// obj under what 101.
				msg.obj = response.getDatas();
			} else {
				msg.what = 1;
				msg.obj = response.getError().getErrormsg();
			}
			handler.sendMessage(msg);
		} catch (Exception e) {
			// Bad JSON, or a failure reply lacking an error object, is reported as what -1 with a
			// parse-error text.
			LogUtil.w("exception:" + e);
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = -1;
			msg.obj = "数据解析错误";
			handler.sendMessage(msg);
		}
	}
}
