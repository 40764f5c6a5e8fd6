/*
 * Posts the init request and forwards the parsed InitResponse to the caller's Handler: on code 1
 * the response data goes out as what 33, otherwise the server error text goes out as what 1.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.InitResponse;
import com.talbevel.inshare.util.LogUtil;

public class InitHandler extends BaseHandler {

	public InitHandler(Handler handler) {
		super(handler);
		sUrl = Constants.host.init_url;
		method = "post";
	}

	@Override
	protected void onHandleSuccess(String responseBody) {

		InitResponse response = null;
		try {

			response = gson.fromJson(responseBody, InitResponse.class);
			int code = response.getCode();
			Message msg = handler.obtainMessage();
			if (code == 1) {
				msg.what = 33;
				msg.obj = response.getData();
			} else {
				msg.what = 1;
				msg.obj = response.getError().getErrormsg();
			}
			handler.sendMessage(msg);
		} catch (Exception e) {
			// Any failure lands here and is reported as what -1, including a null parse result
			// from an empty body, malformed JSON or a missing error object.
			LogUtil.w("exception:" + e);
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = -1;
			msg.obj = "数据解析错误";
			handler.sendMessage(msg);
		}
	}
}
