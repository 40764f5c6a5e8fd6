/*
 * Fetches one page of a user's album list as a GET and forwards the parsed page to the caller's
 * Handler. userid and page stay on this object: page decides whether to cache and userid picks the
 * cache key. The request parameters themselves come from the BaseRequest passed to excute.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.response.AlbumListResponse;
import com.talbevel.inshare.util.DatasCache;
import com.talbevel.inshare.util.LogUtil;

/**
 * Sends the album-list GET for one page. Code 1 becomes what 101 with the
 * List<AlbumListResponseData> as obj (null if the reply has no datas); any other code becomes
 * what 1 with the error text. A successful first page (page 0) is also cached as the raw reply
 * under album_list_url + userid, the key HomeActivity.getAlbumListCache reads.
 */
public class AlbumListHandler extends BaseHandler {

	private int userid;
	private int page;

	public AlbumListHandler(Handler handler, int userid, int page) {
		super(handler);
		sUrl = Constants.host.album_list_url;
		method = "get";
		this.userid = userid;
		this.page = page;
	}

	@Override
	protected void onHandleSuccess(String responseBody) {

		AlbumListResponse response = null;
		try {

			response = gson.fromJson(responseBody, AlbumListResponse.class);
			int code = response.getCode();
			Message msg = handler.obtainMessage();
			if (code == 1) {
				// Only page 0 replies are written, so loading later pages never overwrites the
				// cached first page.
				if (page == 0) {
					saveCache(responseBody);
				}
				msg.what = 101;
				msg.obj = response.getDatas();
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

	/**
	 * A failed cache write is only logged, so it never turns a good reply into an error.
	 */
	private void saveCache(String responseBody) {
		try {
			// The key is the URL with the userid appended; for example, userid 42 gives
			// album_list_url followed by "42". Each user's first page is therefore stored
			// separately.
			DatasCache.setUrlCache(responseBody, Constants.host.album_list_url + userid);
		} catch (Exception e) {
			LogUtil.w("cache exception:" + e);
		}
	}
}
