/*
 * Thin wrapper that sends debug, info and warning messages to the Android log under one fixed tag.
 */
package com.talbevel.inshare.util;

import android.util.Log;

public class LogUtil {

	private static final String TAG = "InShare";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void w(String msg) {
		Log.w(TAG, msg);
	}
}
