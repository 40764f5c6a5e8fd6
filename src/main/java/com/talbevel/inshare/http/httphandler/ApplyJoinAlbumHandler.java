/*
 * Posts a request to join an album and relays the server's answer to the caller's Handler. The
 * reply is parsed only for its code and error text, as a BaseResponse.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.BaseResponse;
import com.talbevel.inshare.util.LogUtil;

/**
 * Sends the apply-to-join POST. Code 1 becomes what 103 with no obj; any other code becomes what
 * 1 with the error text.
 */
public class ApplyJoinAlbumHandler extends BaseHandler {

	public ApplyJoinAlbumHandler(Handler handler) {
		super(handler);
		sUrl = Constants.host.apply_join_album_url;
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
				// Success sends what 103 alone, with no data beyond the server's code 1.
				msg.what = 103;
			} else {
				msg.what = 1;
				msg.obj = response.getError().getErrormsg();
			}
			handler.sendMessage(msg);
		} catch (Exception e) {
			// Reached on unparseable JSON or on a failure reply without an error object; reported
			// as what -1.
			LogUtil.w("exception:" + e);
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = -1;
			msg.obj = "数据解析错误";
			handler.sendMessage(msg);
		}
	}
}
