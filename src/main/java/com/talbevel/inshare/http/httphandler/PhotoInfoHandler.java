/*
 * Loads one photo's details with a GET and forwards the parsed PhotoInfoResponseData, or the
 * server's error, to the caller's Handler.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.PhotoInfoResponse;
import com.talbevel.inshare.util.LogUtil;

/**
 * Sends the photo-info GET. Code 1 becomes what 0 with the PhotoInfoResponseData as obj (null if
 * the reply has no datas); any other code becomes what 1 with the error text.
 */
public class PhotoInfoHandler extends BaseHandler {

	public PhotoInfoHandler(Handler handler) {
		super(handler);
		sUrl = Constants.host.photo_info_url;
		method = "get";
	}

	@Override
	protected void onHandleSuccess(String responseBody) {

		PhotoInfoResponse response = null;
		try {

			// Malformed JSON throws here; the catch turns it into what -1 with a parse-error text.
			response = gson.fromJson(responseBody, PhotoInfoResponse.class);
			int code = response.getCode();
			Message msg = handler.obtainMessage();
			if (code == 1) {
				msg.what = 0;
				msg.obj = response.getDatas();
			} else {
				msg.what = 1;
				// A failure reply lacking an error object throws on this line and also ends as
				// what -1.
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
