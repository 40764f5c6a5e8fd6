/*
 * Completes sign-up using the phone number and verification code passed in by the previous screen.
 * The user fills in a nickname, a password and its repeat, may pick an avatar, and submit sends a
 * RegisterRequest through RegisterHandler. The reply arrives on this activity's Handler. On
 * success the returned user info and socket config become the app-wide session in Constants and
 * DBHelper, a socket login is sent, MainActivity opens and this screen closes. Errors only show a
 * toast and leave the form as it was.
 */
package com.talbevel.inshare.activitys;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.R;
import com.talbevel.inshare.beans.UserInfo;
import com.talbevel.inshare.help.AppSetting;
import com.talbevel.inshare.help.DBHelper;
import com.talbevel.inshare.http.httphandler.RegisterHandler;
import com.talbevel.inshare.http.request.RegisterRequest;
import com.talbevel.inshare.http.response.RegisterResponseData;
import com.talbevel.inshare.sockets.handler.ProtocalHandler;

import java.io.File;
import java.io.FileNotFoundException;

public class RegisterEndActivity extends PhotoBaseActivity {
	
	private ImageView avatar;
	private EditText nickName, passWord, repassWord;
	private String name, tel, verCode;
	/**
	 * Null until OnPhotoReady runs; register() attaches the file only when it is set, so the
	 * avatar is optional.
	 */
	private String mHeadImagePath;
	
	/**
	 * Every reply first closes the loading dialog. For what -1 and 1, obj carries an error text;
	 * for what 0, obj carries the RegisterResponseData.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			closeLoadingDialog();
			switch (msg.what) {
				case -1://通信异常
				case 1://服务器处理失败
					toast(RegisterEndActivity.this, (String)msg.obj);
					break;
				case 0://成功
					RegisterResponseData data = (RegisterResponseData) msg.obj;
					// A null payload on success does nothing, so the user stays on this form.
					if(data != null) {
						Intent intent = new Intent(RegisterEndActivity.this, MainActivity.class);
						startActivity(intent);
						UserInfo userinfo = data.getUserinfo();
						// Red-point flags are only ever switched on here; a count of 0 leaves the
						// stored setting as it was.
						if(userinfo.getNew_album_msg() > 0) {
							AppSetting.setShowAlbumMsgRedPoint(RegisterEndActivity.this, true);
						}
						if(userinfo.getNew_msg() > 0) {
							AppSetting.setShowNoticeRedPoint(RegisterEndActivity.this, true);
						}
						if(userinfo.getNew_friend_msg() > 0) {
							AppSetting.setShowFriendAlbumRedPoint(RegisterEndActivity.this, true);
						}
						// Constants is filled before the DB saves, which read the values back from
						// these fields.
						Constants.userinfo = userinfo;
						Constants.socket_config = data.getSocket_config();
						DBHelper.getInstance().saveUserInfo(Constants.userinfo);
						DBHelper.getInstance().saveSocketConfig(Constants.socket_config);
						ProtocalHandler.getInstance().sendLoginRequest();
						//保存账户信息
						AppSetting.setUserInfo(RegisterEndActivity.this, userinfo.getNickname(), userinfo.getAvatar(), tel);
						finish();
					}
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_end_activity);
		// Either extra is null if the previous screen did not put it; both are sent as given.
		tel = getIntent().getStringExtra("tel");
		verCode = getIntent().getStringExtra("verCode");
		setTitle("注册");
		initPage();
	}
	
	/**
	 * 初始化界面
	 * */
	private void initPage() {
		findViewById(R.id.left_tv).setOnClickListener(this);
		findViewById(R.id.right_tv).setOnClickListener(this);
		((Button)findViewById(R.id.right_tv)).setText("提交");
		avatar = (ImageView) findViewById(R.id.avatar_iv);
		avatar.setOnClickListener(this);
		((TextView)findViewById(R.id.tel_tv)).setText(tel);
		nickName = (EditText) findViewById(R.id.nike_name_et);
		passWord = (EditText) findViewById(R.id.password_et);
		repassWord = (EditText) findViewById(R.id.repassword_et);
	}
	
	private void register() {
		RegisterRequest request = new RegisterRequest();
		request.setAccount(tel);
		request.setVer_code(verCode);
		request.setNickname(nickName.getText().toString());
		request.setPassword(passWord.getText().toString());		
		request.setRepassword(repassWord.getText().toString());
		if (mHeadImagePath != null) {
			File origin_image = new File(mHeadImagePath);
			try {
				// If the file cannot be opened, the trace is printed and registration still goes
				// ahead without an avatar.
				request.setOrigin_image(origin_image);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		new RegisterHandler(handler).excute(request);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.left_tv://返回
				finish();
				break;
			case R.id.right_tv://提交注册
				// Checks run in the order nickname, password, repeat, match, and only the first
				// failure is toasted. Text is not trimmed, so a field of spaces counts as filled.
				if (!"".equals(nickName.getText().toString())) {
					name = nickName.getText().toString();
					if (!"".equals(passWord.getText().toString())) {
						if (!"".equals(repassWord.getText().toString())) {
							if(passWord.getText().toString().equals(repassWord.getText().toString())) {
								register();
							} else {
								toast(RegisterEndActivity.this, "输入的密码不一致");
							}
						} else {
							toast(RegisterEndActivity.this, "重复密码不能为空");
						}
					} else {
						toast(RegisterEndActivity.this, "密码不能为空");
					}
				} else {
					toast(RegisterEndActivity.this, "昵称不能为空");
				}
				break;
			case R.id.avatar_iv://选择头像
				selectPhoto();
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void OnPhotoReady(String path, String thumbPath) {
		// The thumbnail is only for display; the full-size path is what gets uploaded.
		avatar.setImageDrawable(Drawable.createFromPath(thumbPath));// 读取缩略图显示
		mHeadImagePath = path;// 记录原始图片路径
	}
}
