/*
 * Posts a batch of accounts to the server and relays which of them map to users, as an ordered map
 * on the caller's Handler. The parsed LinkedHashMap<String, Integer> is copied into a new
 * LinkedHashMap of strings, so the reply's order survives the conversion.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.CheckThirdpartUserResponse;
import com.talbevel.inshare.util.LogUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends the check-thirdpart-user POST with a comma-separated account list. Code 1 becomes what 11
 * carrying a LinkedHashMap from account (phone number) to userid, and any other code becomes what
 * 1 with the server's error text.
 */
public class CheckThirdpartUserHandler extends BaseHandler {

	public CheckThirdpartUserHandler(Handler handler) {
		super(handler);
		sUrl = Constants.host.check_thirdpart_user_url;
		method = "post";
	}

	@Override
	protected void onHandleSuccess(String responseBody) {

		CheckThirdpartUserResponse response = null;
		try {

			response = gson.fromJson(responseBody, CheckThirdpartUserResponse.class);
			int code = response.getCode();
			Message msg = handler.obtainMessage();
			if (code == 1) {
				msg.what = 11;
				// The receiver casts obj to LinkedHashMap<String, String> and parses each value with
				// Integer.parseInt, so userids are sent as their decimal text, in the reply's
				// order. A missing datas object sends an empty map.
				LinkedHashMap<String, String> users = new LinkedHashMap<String, String>();
				LinkedHashMap<String, Integer> datas = response.getDatas();
				if (datas != null) {
					for (Map.Entry<String, Integer> ent : datas.entrySet()) {
						// Entries with a null account or a null userid are dropped. For example,
						// {"a": 5, "b": null} sends only {"a": "5"}.
						if (ent.getKey() != null && ent.getValue() != null) {
							users.put(ent.getKey(), String.valueOf(ent.getValue()));
						}
					}
				}
				msg.obj = users;

			} else {
				msg.what = 1;
				msg.obj = response.getError().getErrormsg();
			}
			handler.sendMessage(msg);
		} catch (Exception e) {
			// JSON that does not fit the map shape, or a failure reply without an error object, is
			// reported as what -1.
			LogUtil.w("exception:" + e);
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = -1;
			msg.obj = "数据解析错误";
			handler.sendMessage(msg);
		}
	}
}
