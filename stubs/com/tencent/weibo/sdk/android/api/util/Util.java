package com.tencent.weibo.sdk.android.api.util;

import android.content.Context;

/**
 * Stand-in for the Tencent Weibo SDK's Util: the SDK keeps the signed-in account (ACCESS_TOKEN,
 * EXPIRES_IN, OPEN_ID, NAME, AUTHORIZETIME, ...) in one shared-preferences file.
 */
public class Util {

	private static final String PREFERENCES_NAME = "ANDROID_SDK";

	public static void saveSharePersistent(Context context, String key, String value) {
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/** "" when the key was never saved */
	public static String getSharePersistent(Context context, String key) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void clearSharePersistent(Context context) {
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
