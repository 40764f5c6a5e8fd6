package com.sina.weibo.sdk.openapi.legacy;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Sina Weibo's statuses/update and statuses/upload, which can't be reached: with a
 * valid token the text is kept in {@link #sent}, its picture (or null) at the same place in
 * {@link #pictures}, and answered on the main thread as the new post's JSON ({"id":N,"text":...});
 * without one the request is refused.
 */
public class StatusesAPI {

	/** every text posted, oldest first */
	public static final List<String> sent = new ArrayList<String>();
	/** the picture posted with each text in {@link #sent}, null for a text-only post */
	public static final List<Bitmap> pictures = new ArrayList<Bitmap>();

	private final Oauth2AccessToken accessToken;

	public StatusesAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * lat and lon are dropped here, while Weibo attaches them to the post.
	 */
	public void update(String content, String lat, String lon, RequestListener listener) {
		post(content, null, listener);
	}

	public void upload(String content, Bitmap bitmap, String lat, String lon, RequestListener listener) {
		post(content, bitmap, listener);
	}

	private void post(final String content, final Bitmap bitmap, final RequestListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!accessToken.isSessionValid()) {
					listener.onWeiboException(new WeiboException("expired_token"));
					return;
				}
				JsonObject status = new JsonObject();
				synchronized (sent) {
					sent.add(content);
					pictures.add(bitmap);
					// The id is the post's place in sent, counting from 1: the third post gets 3.
					status.addProperty("id", sent.size());
				}
				status.addProperty("text", content);
				listener.onComplete(status.toString());
			}
		});
	}
}
