package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for Umeng's update check (友盟自动更新): never finds an update.
 */
public class UmengUpdateAgent {

	public static void update(Context context) {
	}
}
