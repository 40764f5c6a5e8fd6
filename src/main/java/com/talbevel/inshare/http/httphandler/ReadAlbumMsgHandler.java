/*
 * Posts the read mark for an album's messages and relays only the outcome to the caller's Handler,
 * parsing the reply as a plain BaseResponse.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.BaseResponse;
import com.talbevel.inshare.util.LogUtil;

/**
 * Sends the POST that marks the album's messages read. Code 1 becomes what 104 with no obj, any
 * other code what 1 with the server's error text.
 */
public class ReadAlbumMsgHandler extends BaseHandler {

	public ReadAlbumMsgHandler(Handler handler) {
		super(handler);
		sUrl = Constants.host.read_album_msg_url;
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
				// No obj on success: the server's code 1 is the whole answer.
				msg.what = 104;
			} else {
				msg.what = 1;
				msg.obj = response.getError().getErrormsg();
			}
			handler.sendMessage(msg);
		} catch (Exception e) {
			// Parse errors, and failure replies without an error object, are both reported here as
			// what -1 with a parse-error text.
			LogUtil.w("exception:" + e);
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = -1;
			msg.obj = "数据解析错误";
			handler.sendMessage(msg);
		}
	}
}
