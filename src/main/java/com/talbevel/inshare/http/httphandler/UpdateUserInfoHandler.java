/*
 * Converts the update-user-info reply into a single Message. The constructor fixes the endpoint
 * and POST, and onHandleSuccess parses a PersonalInfoResponse and branches on its code.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.PersonalInfoResponse;
import com.talbevel.inshare.util.LogUtil;

/**
 * Sends the update-user-info POST. Code 1 becomes what 0 carrying the updated
 * PersonalInfoResponseData, and any other code becomes what 1 with the server's error text.
 */
public class UpdateUserInfoHandler extends BaseHandler {

	public UpdateUserInfoHandler(Handler handler) {
		super(handler);
		sUrl = Constants.host.update_user_info_url;
		method = "post";
	}

	@Override
	protected void onHandleSuccess(String responseBody) {

		PersonalInfoResponse response = null;
		try {

			response = gson.fromJson(responseBody, PersonalInfoResponse.class);
			int code = response.getCode();
			Message msg = handler.obtainMessage();
			if (code == 1) {
				msg.what = 0;
				// Passed as is, so obj is null when the reply has no datas; no empty object is
				// substituted here.
				msg.obj = response.getDatas();
			} else {
				msg.what = 1;
				msg.obj = response.getError().getErrormsg();
			}
			handler.sendMessage(msg);
		} catch (Exception e) {
			LogUtil.w("exception:" + e);
			e.printStackTrace();
			// Any exception ends here and yields what -1 with a fixed parse-error text.
			Message msg = handler.obtainMessage();
			msg.what = -1;
			msg.obj = "数据解析错误";
			handler.sendMessage(msg);
		}
	}
}
