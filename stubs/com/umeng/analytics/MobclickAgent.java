package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng analytics (友盟统计): nothing is reported.
 */
public class MobclickAgent {

	/**
	 * Unlike Umeng, installs no crash reporter.
	 */
	public static void onError(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
