/*
 * Posts a new album and relays the server's CreateAlbumResponseData, or its error, to the caller's
 * Handler as one Message.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.CreateAlbumResponse;
import com.talbevel.inshare.util.LogUtil;

/**
 * Sends the create-album POST. Code 1 becomes what 0 with the CreateAlbumResponseData as obj; any
 * other code becomes what 1 with the error text.
 */
public class CreateAlbumHandler extends BaseHandler {

	public CreateAlbumHandler(Handler handler) {
		super(handler);
		sUrl = Constants.host.create_album_url;
		method = "post";
	}

	@Override
	protected void onHandleSuccess(String responseBody) {

		CreateAlbumResponse response = null;
		try {

			response = gson.fromJson(responseBody, CreateAlbumResponse.class);
			int code = response.getCode();
			Message msg = handler.obtainMessage();
			if (code == 1) {
				msg.what = 0;
				// The data is passed through as parsed, so obj is null when a success reply has no
				// datas.
				msg.obj = response.getDatas();
			} else {
				msg.what = 1;
				msg.obj = response.getError().getErrormsg();
			}
			handler.sendMessage(msg);
		} catch (Exception e) {
			// Parse errors, and failure replies lacking an error object, end here as what -1 with
			// a parse-error text.
			LogUtil.w("exception:" + e);
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = -1;
			msg.obj = "数据解析错误";
			handler.sendMessage(msg);
		}
	}
}
