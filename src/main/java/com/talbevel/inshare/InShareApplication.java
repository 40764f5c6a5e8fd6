/*
 * Application singleton that keeps a list of live activities so they can all be finished together.
 * It asks the user before quitting, reports the manifest version, and starts the push-server login
 * once Constants holds both the push config and the logged-in user.
 */
package com.talbevel.inshare;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.talbevel.inshare.sockets.handler.ProtocalHandler;
import com.talbevel.inshare.util.LogUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用对象：记下所有打开的界面以便一起退出，连接推送服务器
 */
public class InShareApplication extends Application {

	/**
	 * Set in onCreate, so getInstances returns null before the application has been created.
	 */
	private static InShareApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	public static InShareApplication getInstances() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public void add(Activity activity) {
		activityList.add(activity);
	}

	public void removeAct(Activity activity) {
		activityList.remove(activity);
	}

	/** 关闭所有界面 */
	public void exit() {
		// 拷贝一份：finish之后的onDestroy会从列表里删
		for (Activity activity : new LinkedList<Activity>(activityList)) {
			activity.finish();
		}
		// Clearing also drops any activity whose onDestroy has not yet removed itself from the
		// list.
		activityList.clear();
	}

	/** 标签页上按返回键：确认后退出 */
	public void exit(Activity activity) {
		new AlertDialog.Builder(activity).setTitle("提示").setMessage("确定要退出影享吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						exit();
					}
				}).setNegativeButton("取消", null).show();
	}

	/** 清单里的versionName，例如"1.20" */
	public String getVersion() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.w("exception:" + e);
			// A failed lookup yields an empty string instead of throwing to the caller.
			return "";
		}
	}

	/** 用Constants.socket_config登录推送服务器；还没有推送地址时不连 */
	public void LoginOnChatServer() {
		// Both values are required: without userinfo there is no account to log in, and without
		// socket_config there is no push server address.
		if (Constants.socket_config != null && Constants.userinfo != null) {
			ProtocalHandler.getInstance().sendLoginRequest();
		}
	}
}
