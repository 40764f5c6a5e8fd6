/*
 * Lazily created singleton holding a Stack of activities; push adds on top, while pop removes the
 * given activity wherever it sits, not only at the top.
 */
package com.talbevel.inshare.managers;

import android.app.Activity;

import java.util.Stack;

/**
 * 界面栈：BaseActivity在onCreate时压入，onDestroy时移除
 */
public class ActivityStackManager {

	private static ActivityStackManager instance;
	private Stack<Activity> activityStack = new Stack<Activity>();

	public static synchronized ActivityStackManager getInstance() {
		if (instance == null) {
			instance = new ActivityStackManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		activityStack.push(activity);
	}

	public void popActivity(Activity activity) {
		activityStack.remove(activity);
	}
}
