/*
 * Turns the reply to the friend-deletion request into one message on the caller's Handler. The
 * constructor sets the URL and GET method; onHandleSuccess parses the body and posts what 103 with
 * the contact on success, what 1 with the server error text, or what -1 when anything throws.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.contactlist.ExampleContactItem;
import com.talbevel.inshare.http.response.BaseResponse;
import com.talbevel.inshare.util.LogUtil;

public class DelFriendHandler extends BaseHandler {

	/**
	 * Contact passed in by the caller and sent back as msg.obj on success; when null, obj stays
	 * unset while what is still 103.
	 */
	ExampleContactItem item;

	public DelFriendHandler(Handler handler, ExampleContactItem _item) {
		super(handler);
		sUrl = Constants.host.del_friend_url;
		method = "get";
		item = _item;
	}

	@Override
	protected void onHandleSuccess(String responseBody) {

		BaseResponse response = null;
		try {

			response = gson.fromJson(responseBody, BaseResponse.class);
			int code = response.getCode();
			Message msg = handler.obtainMessage();
			if (code == 1) {
				msg.what = 103;

				if (null != item) {
					msg.obj = item;
				}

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
