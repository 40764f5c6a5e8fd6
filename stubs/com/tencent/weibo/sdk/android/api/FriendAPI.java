package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Tencent Weibo's friends/idollist (the accounts the user follows), which can't be
 * reached: with a token it answers on the main thread a page of {@link #friends} as
 * {"ret":0,"data":{"info":[...],"hasnext":0|1,"curnum":N,"timestamp":"..."}} (hasnext 0: more
 * follow); without one the request fails. The list is empty until a test fills it
 * (accounts with name, nick, head).
 */
public class FriendAPI {

	public static final List<JsonObject> friends = new ArrayList<JsonObject>();

	private final AccountModel account;

	public FriendAPI(AccountModel account) {
		this.account = account;
	}

	public void friendIDolList(Context context, final int reqnum, final int startindex, final HttpCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Answers from friends without any network request, unlike the Tencent Weibo SDK,
				// which asks its server; the token is only tested for being empty.
				if (TextUtils.isEmpty(account.getAccessToken())) {
					callback.onResult(new ModelResult(false, null, "access token is missing"));
					return;
				}
				JsonObject answer = new JsonObject();
				JsonObject data = new JsonObject();
				JsonArray info = new JsonArray();
				synchronized (friends) {
					int end = Math.min(friends.size(), startindex + reqnum);
					for (int i = startindex; i < end; i++) {
						info.add(friends.get(i));
					}
					data.add("info", info);
					data.addProperty("hasnext", end < friends.size() ? 0 : 1);
					data.addProperty("curnum", info.size());
					data.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
				}
				answer.addProperty("ret", 0);
				answer.add("data", data);
				callback.onResult(new ModelResult(true, answer.toString(), null));
			}
		});
	}
}
