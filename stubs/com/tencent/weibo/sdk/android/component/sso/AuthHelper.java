package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Tencent Weibo SDK's sign-in (through the Tencent Weibo app), which can't be
 * reached: auth grants on the main thread, to the listener last registered, account NAME with a
 * fresh token valid EXPIRES_IN seconds.
 */
public class AuthHelper {

	public static final String NAME = "inshare_tqq";
	public static final long EXPIRES_IN = 30L * 24 * 3600;

	private static OnAuthListener listener;

	public static void register(Context context, long appId, String appSecret, OnAuthListener authListener) {
		listener = authListener;
	}

	public static void unregister(Context context) {
		listener = null;
	}

	public static boolean auth(Context context, String data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				WeiboToken token = new WeiboToken();
				token.accessToken = "tqq-" + System.currentTimeMillis();
				token.expiresIn = EXPIRES_IN;
				token.openID = "tqq-openid-" + NAME;
				listener.onAuthPassed(NAME, token);
			}
		});
		return true;
	}
}
