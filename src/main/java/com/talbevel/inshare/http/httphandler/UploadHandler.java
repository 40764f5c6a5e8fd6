/*
 * Converts one photo upload's reply into a single Message. One instance is made per photo with its
 * index, so replies that share a Handler can be matched to the photo that caused them.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.BaseResponse;
import com.talbevel.inshare.util.LogUtil;

/**
 * Uploads one photo (multipart POST). Code 1 becomes what 0; any other code becomes what 1 with
 * the error text, and a parse failure what -1. Every message carries the photo's index in arg1.
 */
public class UploadHandler extends BaseHandler {

	private int index;

	public UploadHandler(Handler handler, int index) {
		super(handler);
		sUrl = Constants.host.upload_url;
		method = "post";
		this.index = index;
	}

	@Override
	protected void onHandleSuccess(String responseBody) {

		BaseResponse response = null;
		try {

			response = gson.fromJson(responseBody, BaseResponse.class);
			int code = response.getCode();
			Message msg = handler.obtainMessage();
			// Set before branching so that both the success and the error message carry it.
			msg.arg1 = index;
			if (code == 1) {
				msg.what = 0;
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
			// arg1 is filled here as well, so a parse failure can still be tied to its photo.
			msg.arg1 = index;
			msg.obj = "数据解析错误";
			handler.sendMessage(msg);
		}
	}
}
