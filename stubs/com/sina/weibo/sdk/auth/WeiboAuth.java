package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Sina Weibo SDK's sign-in (OAuth2 web page), which can't be reached: every
 * request is granted on the main thread with a fresh token for user UID, valid EXPIRES_IN seconds.
 */
public class WeiboAuth {

	public static final String UID = "1000000001";
	public static final long EXPIRES_IN = 30L * 24 * 3600;

	/**
	 * appKey, redirectUrl and scope are ignored, while the SDK passes them to its sign-in page.
	 */
	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}

	/** spelled as in the SDK */
	public void anthorize(final WeiboAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Bundle values = new Bundle();
				values.putString("access_token", "sina-" + System.currentTimeMillis());
				values.putString("uid", UID);
				values.putString("expires_in", String.valueOf(EXPIRES_IN));
				listener.onComplete(values);
			}
		});
	}
}
