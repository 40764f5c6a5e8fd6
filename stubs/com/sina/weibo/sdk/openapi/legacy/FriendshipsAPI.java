package com.sina.weibo.sdk.openapi.legacy;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Sina Weibo's friendships/friends, which can't be reached: with a valid token it
 * answers on the main thread a page of {@link #friends} as
 * {"users":[...],"next_cursor":N,"previous_cursor":N,"total_number":N}; without one the request is
 * refused. The list is empty until a test fills it (users with id, screen_name,
 * profile_image_url).
 */
public class FriendshipsAPI {

	public static final List<JsonObject> friends = new ArrayList<JsonObject>();

	private final Oauth2AccessToken accessToken;

	public FriendshipsAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * uid and trim_status are ignored, so every user gets the same shared list, while Weibo
	 * answers with that uid's own follows.
	 */
	public void friends(long uid, final int count, final int cursor, boolean trim_status,
			final RequestListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!accessToken.isSessionValid()) {
					listener.onWeiboException(new WeiboException("expired_token"));
					return;
				}
				JsonObject page = new JsonObject();
				JsonArray users = new JsonArray();
				synchronized (friends) {
					int end = Math.min(friends.size(), cursor + count);
					for (int i = cursor; i < end; i++) {
						users.add(friends.get(i));
					}
					page.add("users", users);
					page.addProperty("next_cursor", end < friends.size() ? end : 0);
					page.addProperty("previous_cursor", cursor);
					page.addProperty("total_number", friends.size());
				}
				listener.onComplete(page.toString());
			}
		});
	}
}
