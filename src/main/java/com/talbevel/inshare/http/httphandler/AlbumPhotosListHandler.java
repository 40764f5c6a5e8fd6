/*
 * Loads an album's photos with a GET. hasUser, fixed at construction, picks which of two response
 * shapes Gson parses the reply into. Both shapes share the BaseResponse code and error, so one
 * check after the branch handles a failure reply for either.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.AlbumPhotosListResponse;
import com.talbevel.inshare.http.response.AlbumPhotosListUserResponse;
import com.talbevel.inshare.http.response.BaseResponse;
import com.talbevel.inshare.util.LogUtil;

/**
 * Sends the album-photos GET. With hasUser (the sort by uploader) the reply's datas is a list of
 * uploaders with their photos, sent as what 10 with a List<AlbumPhotosListResponseData>;
 * otherwise datas is a flat photo list, sent as what 11 with a List<Photos>. Either obj is null
 * if the reply has no datas. Any other code becomes what 1 with the error text.
 */
public class AlbumPhotosListHandler extends BaseHandler {

	private boolean hasUser;

	public AlbumPhotosListHandler(Handler handler, boolean hasUser) {
		super(handler);
		sUrl = Constants.host.album_photos_list_url;
		method = "get";
		this.hasUser = hasUser;
	}

	@Override
	protected void onHandleSuccess(String responseBody) {

		BaseResponse response = null;
		try {

			// The message is filled from datas before the code is known. A failure reply then
			// overwrites what and obj below.
			Message msg = handler.obtainMessage();
			if (hasUser) {
				AlbumPhotosListUserResponse userResponse = gson.fromJson(responseBody,
						AlbumPhotosListUserResponse.class);
				response = userResponse;
				msg.what = 10;
				msg.obj = userResponse.getDatas();
			} else {
				AlbumPhotosListResponse photosResponse = gson.fromJson(responseBody,
						AlbumPhotosListResponse.class);
				response = photosResponse;
				msg.what = 11;
				msg.obj = photosResponse.getDatas();
			}
			int code = response.getCode();
			// A failure reply replaces what 10 or 11 with 1 and the data with the error text, so
			// the receiver never gets datas under an error code.
			if (code != 1) {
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
