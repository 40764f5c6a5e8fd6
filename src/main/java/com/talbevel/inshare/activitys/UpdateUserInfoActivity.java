/*
 * Edits the current user's nickname, gender, address and avatar. onCreate fills the form from the
 * profile passed in, or from Constants.userinfo when none is passed. Avatar picking goes through
 * PhotoBaseActivity's selectPhoto, and the result comes back in OnPhotoReady. save sends the form,
 * with the picked image file if there is one, through UpdateUserInfoHandler; on success the
 * returned profile replaces the cached user and is written to the database before the screen
 * returns RESULT_OK.
 */
package com.talbevel.inshare.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.talbevel.inshare.help.DBHelper;
import com.talbevel.inshare.http.httphandler.UpdateUserInfoHandler;
import com.talbevel.inshare.http.request.UpdateUserInfoRequest;
import com.talbevel.inshare.http.response.PersonalInfoResponseData;
import com.talbevel.inshare.lib.sdk.BitmapUtils;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 修改个人资料：昵称、性别、地址、头像。保存后以 isRefreshed = true 返回
 */
public class UpdateUserInfoActivity extends PhotoBaseActivity {

	private ImageView avatar;
	private EditText nickName, address;
	private TextView genderTv;
	/**
	 * 1 for male, 0 otherwise; set by the gender dialog and sent as it is.
	 */
	private int gender;
	/**
	 * Full-size path of the picked avatar; while it is null, no image is sent.
	 */
	private String mHeadImagePath;

	/**
	 * 0: saved, carrying the updated profile; -1 / 1: failure with a message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			closeLoadingDialog();
			switch (msg.what) {
			case 0:
				PersonalInfoResponseData data = (PersonalInfoResponseData) msg.obj;
				// Without returned data the cached user is left unchanged, yet the screen still
				// reports success and returns isRefreshed.
				if (data != null) {
					Constants.userinfo.setNickname(data.getNickname());
					Constants.userinfo.setGender(data.getGender());
					Constants.userinfo.setAddress(data.getAddress());
					Constants.userinfo.setAvatar(data.getAvatar());
					DBHelper.getInstance().saveUserInfo(Constants.userinfo);
				}
				toast(UpdateUserInfoActivity.this, "修改成功");
				Intent intent = new Intent();
				intent.putExtra("isRefreshed", true);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case -1:
			case 1:
				toast(UpdateUserInfoActivity.this, (String) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_user_info_activity);
		setTitle("编辑资料");
		((Button) findViewById(R.id.left_tv)).setText("返回");
		((Button) findViewById(R.id.right_tv)).setText("保存");
		findViewById(R.id.left_tv).setOnClickListener(this);
		findViewById(R.id.right_tv).setOnClickListener(this);
		findViewById(R.id.avatar_layout).setOnClickListener(this);
		findViewById(R.id.gender_layout).setOnClickListener(this);
		avatar = (ImageView) findViewById(R.id.avatar_iv);
		nickName = (EditText) findViewById(R.id.nike_name_et);
		address = (EditText) findViewById(R.id.address_et);
		genderTv = (TextView) findViewById(R.id.gender_tv);

		// PersonalInfoActivity hands on null until the server has answered; the cached user fills in.
		PersonalInfoResponseData data = (PersonalInfoResponseData) getIntent().getSerializableExtra("data");
		if (data == null) {
			data = new PersonalInfoResponseData();
			data.setNickname(Constants.userinfo.getNickname());
			data.setGender(Constants.userinfo.getGender());
			data.setAddress(Constants.userinfo.getAddress());
			data.setAvatar(Constants.userinfo.getAvatar());
		}
		nickName.setText(data.getNickname());
		address.setText(data.getAddress());
		gender = data.getGender();
		// Any value other than 1 shows as female, matching the dialog's mapping.
		genderTv.setText(gender == 1 ? "男" : "女");

		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setLoadingDrawable(getResources().getDrawable(R.drawable.photo_default));
		config.setLoadFailedDrawable(getResources().getDrawable(R.drawable.photo_default));
		config.setShowOriginal(false);
		config.setRoundStyle(true);
		config.setRound(Constants.ROUND_RADIUS * 80);
		// RGB_565 uses two bytes per pixel and no alpha, half of ARGB_8888.
		config.setBitmapConfig(Bitmap.Config.RGB_565);
		new BitmapUtils(this).display(avatar, data.getAvatar(), config);
	}

	private void save() {
		loadingDialog();
		UpdateUserInfoRequest request = new UpdateUserInfoRequest();
		request.setNickname(nickName.getText().toString());
		request.setGender(gender);
		request.setAddress(address.getText().toString());
		if (mHeadImagePath != null) {
			try {
				// If the file cannot be opened, the exception is only printed and the other fields
				// are still sent.
				request.setOrigin_image(new File(mHeadImagePath));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		new UpdateUserInfoHandler(handler).excute(request);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left_tv:
			finish();
			break;
		case R.id.right_tv:
			// Trimmed only for this check; save sends the untrimmed text.
			if ("".equals(nickName.getText().toString().trim())) {
				toast(this, "昵称不能为空");
			} else {
				save();
			}
			break;
		case R.id.avatar_layout:
			selectPhoto();
			break;
		case R.id.gender_layout:
			new AlertDialog.Builder(this).setTitle("性别")
					.setItems(new String[] { "男", "女" }, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 1 is male; the server reads every other value as female.
							gender = which == 0 ? 1 : 0;
							genderTv.setText(which == 0 ? "男" : "女");
						}
					}).show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void OnPhotoReady(String path, String thumbPath) {
		// The thumbnail is shown at once, while save uploads the full-size path.
		avatar.setImageDrawable(Drawable.createFromPath(thumbPath));
		mHeadImagePath = path;
	}
}
