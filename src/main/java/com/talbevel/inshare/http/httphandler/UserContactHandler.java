/*
 * Posts the user-contact request and relays the reply to the caller's Handler: code 1 sends what 0
 * with the UserContactResponseData object, any other code sends what 1 with the error text, and
 * any exception sends what -1.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.UserContactResponse;
import com.talbevel.inshare.util.LogUtil;

public class UserContactHandler extends BaseHandler {

	public UserContactHandler(Handler handler) {
		super(handler);
		sUrl = Constants.host.user_contact_url;
		method = "post";
	}

	@Override
	protected void onHandleSuccess(String responseBody) {

		UserContactResponse response = null;
		try {

			response = gson.fromJson(responseBody, UserContactResponse.class);
			int code = response.getCode();
			Message msg = handler.obtainMessage();
			if (code == 1) {
				msg.what = 0;
				// Passed on as it is; if the reply had no datas field, obj is null while what is
				// still 0.
				msg.obj = response.getDatas();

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
