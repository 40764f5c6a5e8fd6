package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Tencent Weibo's t/add and t/add_pic, which can't be reached: with a token the text
 * is kept in {@link #sent}, its picture (or null) at the same place in {@link #pictures}, and
 * answered on the main thread as {"ret":0,"data":{"id":"N"}}; without one the request fails.
 */
public class WeiboAPI {

	/** every text posted, oldest first */
	public static final List<String> sent = new ArrayList<String>();
	/** the picture posted with each text in {@link #sent}, null for a text-only post */
	public static final List<Bitmap> pictures = new ArrayList<Bitmap>();

	private final AccountModel account;

	public WeiboAPI(AccountModel account) {
		this.account = account;
	}

	/**
	 * longitude and latitude are ignored here, though the Tencent Weibo SDK sends them with the
	 * post.
	 */
	public void addWeibo(Context context, String content, String longitude, String latitude, HttpCallback callback) {
		post(content, null, callback);
	}

	public void addPic(Context context, String content, String longitude, String latitude, Bitmap bitmap,
			HttpCallback callback) {
		post(content, bitmap, callback);
	}

	private void post(final String content, final Bitmap bitmap, final HttpCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(account.getAccessToken())) {
					callback.onResult(new ModelResult(false, null, "access token is missing"));
					return;
				}
				JsonObject answer = new JsonObject();
				JsonObject data = new JsonObject();
				synchronized (sent) {
					sent.add(content);
					pictures.add(bitmap);
					// The id is only the post's count in sent, not one issued by a server.
					data.addProperty("id", String.valueOf(sent.size()));
				}
				answer.addProperty("ret", 0);
				answer.add("data", data);
				callback.onResult(new ModelResult(true, answer.toString(), null));
			}
		});
	}
}
