/*
 * Loads one page of friends' albums with a GET and posts the page to the caller's Handler. Unlike
 * AlbumListHandler, it keeps no page number and writes no cache; the page requested is whatever
 * the BaseRequest given to excute carries.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.FriendsAlbumListResponse;
import com.talbevel.inshare.http.response.FriendsAlbumListResponseData;
import com.talbevel.inshare.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the friends-album-list GET for one page. Code 1 becomes what 101 carrying a List of
 * FriendsAlbumListResponseData, and any other code becomes what 1 with the server's error text.
 */
public class FriendsAlbumListHandler extends BaseHandler {

	public FriendsAlbumListHandler(Handler handler) {
		super(handler);
		sUrl = Constants.host.friends_album_list_url;
		method = "get";
	}

	@Override
	protected void onHandleSuccess(String responseBody) {

		FriendsAlbumListResponse response = null;
		try {

			// Malformed JSON throws here and is answered by the catch as what -1.
			response = gson.fromJson(responseBody, FriendsAlbumListResponse.class);
			int code = response.getCode();
			Message msg = handler.obtainMessage();
			if (code == 1) {
				msg.what = 101;
				// A missing datas list is sent as an empty list, which the receiver takes as the end
				// of the list.
				List<FriendsAlbumListResponseData> list = response.getDatas();
				msg.obj = list != null ? list : new ArrayList<FriendsAlbumListResponseData>();
			} else {
				msg.what = 1;
				// Reading the error text of a failure reply that lacks an error object throws,
				// which the catch also reports as what -1.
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
