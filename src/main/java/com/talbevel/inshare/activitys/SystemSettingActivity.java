/*
 * Shows two switches for vibration and sound alerts, set from the cached Constants.userinfo. On
 * each toggle it writes both flags to the local database and sends them to the server through
 * UpdateUserInfoHandler. The local copy is saved before the request, so the setting stays changed
 * on the device even when the server call fails; the handler only reports such failures.
 */
package com.talbevel.inshare.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.R;
import com.talbevel.inshare.help.DBHelper;
import com.talbevel.inshare.http.httphandler.UpdateUserInfoHandler;
import com.talbevel.inshare.http.request.UpdateUserInfoRequest;
import com.talbevel.inshare.view.SwitchButton;

/**
 * 系统设置：震动提醒和声音提醒。开关存入当前用户（本地数据库和服务器），MainActivity 按它们提醒
 */
public class SystemSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	private SwitchButton shakeButton, voiceButton;

	/**
	 * Only failures are shown; the switches already show the new state.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
			case 1:
				toast(SystemSettingActivity.this, (String) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_setting_activity);
		setTitle("系统设置");
		((Button) findViewById(R.id.left_tv)).setText("返回");
		findViewById(R.id.left_tv).setOnClickListener(this);
		shakeButton = (SwitchButton) findViewById(R.id.shake_remind_arrow_iv);
		voiceButton = (SwitchButton) findViewById(R.id.voice_remind_arrow_iv);
		// Set before the listener, so showing the stored state saves nothing.
		if (Constants.userinfo.getOpenshake() == 1) {
			shakeButton.setTrue();
		}
		if (Constants.userinfo.getOpenvoice() == 1) {
			voiceButton.setTrue();
		}
		shakeButton.setOnCheckedChangeListener(this);
		voiceButton.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.shake_remind_arrow_iv) {
			// Flags are stored as 1 for on and 0 for off; on opening, any stored value other than
			// 1 shows as off.
			Constants.userinfo.setOpenshake(isChecked ? 1 : 0);
		} else {
			Constants.userinfo.setOpenvoice(isChecked ? 1 : 0);
		}
		DBHelper.getInstance().saveUserInfo(Constants.userinfo);
		UpdateUserInfoRequest request = new UpdateUserInfoRequest();
		// Both flags go with every change, so the server gets the full pair even when only one
		// switch moved.
		request.setOpenshake(Constants.userinfo.getOpenshake());
		request.setOpenvoice(Constants.userinfo.getOpenvoice());
		new UpdateUserInfoHandler(handler).excute(request);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.left_tv) {
			finish();
		}
	}
}
