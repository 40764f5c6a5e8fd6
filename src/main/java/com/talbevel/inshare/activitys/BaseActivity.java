/*
 * Base screen for the app's activities, which subclass it. On create it registers itself with
 * ActivityStackManager and the application, starts analytics error reporting and an update check,
 * and onDestroy undoes both registrations. The analytics agent is told of each pause and resume.
 * Subclasses also get helpers: a progress dialog and a message dialog that are created on first
 * use and then reused, a toast, a title setter, a two-pulse vibration, and an update prompt whose
 * behaviour depends on the importance level in an InitResponseData.
 */
package com.talbevel.inshare.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.TextView;
import android.widget.Toast;

import com.talbevel.inshare.InShareApplication;
import com.talbevel.inshare.R;
import com.talbevel.inshare.help.AppSetting;
import com.talbevel.inshare.http.response.InitResponseData;
import com.talbevel.inshare.managers.ActivityStackManager;
import com.talbevel.inshare.util.LogUtil;
import com.talbevel.inshare.util.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseActivity extends Activity implements android.view.View.OnClickListener {

	protected ProgressDialog progressDialog = null;

	protected Dialog msgDialog = null;

	protected Vibrator vibrator;

	protected SharedPreferences sharedPreferences;

	public static final int MSG_REFRESH = 999;
	public static final int DISABLE_REFRESH_FROMEND = 901;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clearing the window background and asking for a 32-bit RGBA surface applies to every
		// subclass, since each calls super.onCreate first.
		getWindow().setBackgroundDrawable(null);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		// Must stay paired with popActivity and removeAct in onDestroy, so the stack and the
		// application's list hold only live activities.
		ActivityStackManager.getInstance().pushActivity(this);
		MobclickAgent.onError(this);
		// umeng_update 参数检测是否有更新
		UmengUpdateAgent.update(this);
		((InShareApplication) getApplication()).add(this);
		LogUtil.i(this.getClass().toString() + " hashcode: " + hashCode() + " onCreate");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((InShareApplication) getApplication()).removeAct(this);
		ActivityStackManager.getInstance().popActivity(this);
		LogUtil.i(this.getClass().toString() + " hashcode: " + hashCode() + " onDestroy");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		LogUtil.i(this.getClass().toString() + " hashcode: " + hashCode() + " onPause");

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		LogUtil.i(this.getClass().toString() + " hashcode: " + hashCode() + " onResume");
	}

	/**
	 * Empty, so subclasses that pass this as a click listener override it; calling super is
	 * harmless.
	 */
	@Override
	public void onClick(View view) {

	}

	/**
	 * Reuses the single progressDialog, so a message or cancelable flag set by the three-argument
	 * overload stays until overwritten here.
	 */
	public void loadingDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("请稍等...");
		progressDialog.show();
	}

	protected void loadingDialog(String title, String content, boolean cancelable) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		// A null or empty title leaves whatever title the reused dialog already had.
		if (!StringUtils.isEmpty(title)) {
			progressDialog.setTitle(title);
		}
		progressDialog.setMessage(content);
		progressDialog.setCancelable(cancelable);
		progressDialog.show();
	}

	/**
	 * Any exception thrown by dismiss is caught and ignored, and nothing happens if no dialog was
	 * ever created.
	 */
	protected void closeLoadingDialog() {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

	protected void toast(Context context, String content) {
		Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Calls with a String argument pick this overload over Activity's setTitle(CharSequence); the
	 * layout must contain R.id.title_tv, and a null title leaves its text unchanged.
	 */
	protected void setTitle(String title) {
		TextView titleTv = (TextView) findViewById(R.id.title_tv);
		if (title != null) {
			titleTv.setText(title);
		}
	}

	protected void msgDialog(String title, String msg) {
		if (msgDialog == null) {
			msgDialog = new Dialog(this, R.style.dialog);
		}
		msgDialog.setCanceledOnTouchOutside(false);
		// show comes before setContentView, and the content is set again on every call, so views
		// are looked up fresh each time.
		msgDialog.show();
		msgDialog.setContentView(R.layout.dialog_msg);

		TextView msg_textView = (TextView) msgDialog.findViewById(R.id.msg_textview);
		msg_textView.setText(msg);
		if (!"".equals(title)) {
			((TextView) msgDialog.findViewById(R.id.msg_title)).setText(title);
		}
		msgDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				msgDialog.dismiss();
			}
		});
		// Both buttons only dismiss; callers needing a confirm action use getMsgDialog and wire it
		// themselves.
		msgDialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				msgDialog.dismiss();
			}
		});
	}

	/**
	 * Hands out the same lazily created instance that msgDialog shows.
	 */
	protected Dialog getMsgDialog() {
		if (msgDialog == null) {
			msgDialog = new Dialog(this, R.style.dialog);
		}
		return msgDialog;
	}

	protected void startVibrator() {
		if (vibrator == null) {
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		}
		// Timing in milliseconds: wait 100, vibrate 400, wait 100, vibrate 400, so about one
		// second in total.
		long[] pattern = { 100, 400, 100, 400 };
		vibrator.vibrate(pattern, -1); // 震动两下后退出,-1为不重复
	}

	/**
	 * Importance 0 shows nothing; 1 shows a skippable prompt at most once in about a week; 3 shows
	 * a forced prompt whose second button exits the app; any other value prompts on every call.
	 */
	protected void updateDialog(InitResponseData baseBean) {
		if (baseBean == null) {
			return;
		}
		int important = baseBean.getImportant();
		if (important == 0) {
			return;
		}
		if (important == 1) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			String date = sdf.format(new Date());
			// The day 6 days ago; yyyyMMdd numbers keep the order of days (their difference is no day count).
			int sixDaysAgo = Integer.parseInt(sdf.format(new Date(System.currentTimeMillis() - 6 * 24 * 3600 * 1000L)));
			int lastPromptDate = Integer.parseInt(AppSetting.getInitDate(this));
			// Prompts only when the stored date is seven or more days back; the new date is saved
			// before the URL check, so an invalid URL still counts as a prompt.
			if (lastPromptDate >= sixDaysAgo) {
				return;
			}
			AppSetting.saveInitDate(this, date);
		}
		final String downUrl = baseBean.getUpdateURL();
		// An invalid URL ends here with a toast even for importance 3, so no forced prompt
		// appears.
		if (!URLUtil.isValidUrl(downUrl)) {
			Toast.makeText(this, "下载地址无效", Toast.LENGTH_SHORT).show();
			return;
		}
		String info = baseBean.getUpdate_info();
		String positiveBtnText = "升级";
		String negativeBtnText = "取消";
		if (important == 3) {
			negativeBtnText = "退出";
		}
		// setCancelable(false) plus a key listener that consumes every key means back cannot close
		// it; only the two buttons do.
		new AlertDialog.Builder(this)
				.setTitle(baseBean.getVersion() + " 更新提示")
				.setMessage(info)
				.setPositiveButton(positiveBtnText, new Dialog.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// ACTION_VIEW on the download URL lets whichever app handles that link,
						// such as a browser, fetch the update.
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						Uri content_url = Uri.parse(downUrl);
						intent.setData(content_url);
						startActivity(intent);
					}

				}).setNegativeButton(negativeBtnText, new Dialog.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (important == 3) {
							InShareApplication.getInstances().exit();
						}
					}
				}).setCancelable(false).setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						return true;
					}
				}).show();
	}
}
