/*
 * Shows the signed-in user's profile and the bound state of the Sina and Tencent accounts, and
 * routes taps to settings, profile editing, avatar zoom, friend lists and the contact list.
 * onCreate first paints the cached user from Constants.userinfo. onResume then fetches the profile
 * through PersonalInfoHandler while the data field is still null. Results come back as messages to
 * the handler, which stores them in data and repaints through initData. Binding labels are
 * recomputed on every resume and again in OnAuthComplete, and the isSinaBind and isQQBind flags
 * they set decide whether a tap starts authorization or opens the friend list.
 */
package com.talbevel.inshare.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.InShareApplication;
import com.talbevel.inshare.R;
import com.talbevel.inshare.beans.UserInfo;
import com.talbevel.inshare.help.AppSetting;
import com.talbevel.inshare.http.httphandler.PersonalInfoHandler;
import com.talbevel.inshare.http.request.PersonalInfoRequest;
import com.talbevel.inshare.http.response.PersonalInfoResponseData;
import com.talbevel.inshare.keeper.AccessTokenKeeper;
import com.talbevel.inshare.lib.sdk.BitmapUtils;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;
import com.talbevel.inshare.util.StringUtils;

public class PersonalInfoActivity extends SnsBaseActivity {

	private TextView bindSinaTv, bindTqqTv, nickName, address;

	private ImageView avatar, gender, sinaArrow, tqqArrow;

	/**
	 * Profile from the last successful fetch. It stays null until the handler gets a what-0
	 * message, and while it is null each onResume fetches again.
	 */
	private PersonalInfoResponseData data;

	/**
	 * Set only by onResume and OnAuthComplete; onClick reads them to choose between authorizing
	 * and opening the friend list.
	 */
	private boolean isSinaBind, isQQBind;

	private int userid;
	
	public BitmapUtils bitmapUtils;
	   BitmapDisplayConfig bmBitmapDisplayConfig ;

	/**
	 * Request code for the profile editor; onActivityResult reacts only to its isRefreshed extra,
	 * not to this code.
	 */
	private static final int BASE_REQ = 101;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			closeLoadingDialog();
			// 0: success with the loaded data; -1 / 1: failure with a message
			switch (msg.what) {
			case 0:
				data = (PersonalInfoResponseData) msg.obj;
				if (data != null) {
					initData(data);
				}
				break;
			case -1:
			case 1:
				toast(PersonalInfoActivity.this, (String) msg.obj);
				break;
			default:
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_info_activity);
		initPage();
		UserInfo userinfo = Constants.userinfo;
		if(userinfo != null){
			// getData sends this id, so it stays 0 when no cached user exists.
			userid = userinfo.getUserid();
			// This local copy shadows the data field, so the field stays null and onResume still
			// fetches the server profile after this cached paint.
			PersonalInfoResponseData data = new PersonalInfoResponseData();
			data.setAddress(userinfo.getAddress());
			data.setAvatar(userinfo.getAvatar());
			data.setGender(userinfo.getGender());
			data.setNickname(userinfo.getNickname());
			initData(data);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (data == null) {
			getData();
		}

		// The contact row is only ever switched to the bound look here, never back.
		if (AppSetting.isBindContact(this)) {
			TextView bindContactTv = (TextView) findViewById(R.id.bind_contact_tv);
			bindContactTv.setTextColor(getResources().getColor(
					R.color.separator));
			bindContactTv.setText("已绑定");
			((ImageView) findViewById(R.id.contact_arrow))
					.setImageResource(R.drawable.arrow);
		}
		
		// accessToken is the inherited field. A valid session gives the bound look
		// (separator-coloured label, plain arrow); otherwise the row is blue with a blue arrow,
		// and a tap starts authorization.
		accessToken = AccessTokenKeeper.readAccessToken(this);
		if (accessToken.isSessionValid()) {
			bindSinaTv.setTextColor(getResources()
					.getColor(R.color.separator));
			bindSinaTv.setText("已绑定");
			sinaArrow.setImageResource(R.drawable.arrow);
			isSinaBind = true;
		} else {
			bindSinaTv.setTextColor(getResources().getColor(R.color.blue_four));
			bindSinaTv.setText("未绑定");
			sinaArrow.setImageResource(R.drawable.arrow_blue);
			isSinaBind = false;
		}

		// Same two looks for the Tencent row, based on the inherited token check.
		if (isTQQTokenValid()) {
			bindTqqTv.setTextColor(getResources().getColor(R.color.separator));
			bindTqqTv.setText("已绑定");
			tqqArrow.setImageResource(R.drawable.arrow);
			isQQBind = true;
		} else {
			bindTqqTv.setTextColor(getResources().getColor(R.color.blue_four));
			bindTqqTv.setText("未绑定");
			tqqArrow.setImageResource(R.drawable.arrow_blue);
			isQQBind = false;
		}	
	}

	private void initPage() {
		findViewById(R.id.left_tv).setOnClickListener(this);
		findViewById(R.id.right_tv).setOnClickListener(this);
		findViewById(R.id.binding_sina_web_layout).setOnClickListener(this);
		findViewById(R.id.binding_qq_web_layout).setOnClickListener(this);
		findViewById(R.id.binding_tel_list_layout).setOnClickListener(this);
		findViewById(R.id.binding_email_layout).setOnClickListener(this);
		bindSinaTv = (TextView) findViewById(R.id.bind_sina_tv);
		sinaArrow = (ImageView) findViewById(R.id.sina_arrow);
		bindTqqTv = (TextView) findViewById(R.id.bind_qqweibo_tv);
		tqqArrow = (ImageView) findViewById(R.id.qqweibo_arrow);
		avatar = (ImageView) findViewById(R.id.avatar_iv);
		avatar.setOnClickListener(this);
		gender = (ImageView) findViewById(R.id.gender_iv);
		nickName = (TextView) findViewById(R.id.nick_name_tv);
		address = (TextView) findViewById(R.id.address_tv);
	}

	private void initData(PersonalInfoResponseData data) {
		// A new BitmapUtils is built on every call. The avatar shows the default photo while
		// loading and on failure, and is drawn round with radius Constants.ROUND_RADIUS times 80
		// in RGB_565.
		bitmapUtils = new BitmapUtils(this);
        bitmapUtils.configDefaultLoadingImage(R.drawable.photo_default);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.photo_default);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        bmBitmapDisplayConfig = new BitmapDisplayConfig() ;
        bmBitmapDisplayConfig.setLoadFailedDrawable(getResources().getDrawable(R.drawable.photo_default)) ;
        bmBitmapDisplayConfig.setLoadingDrawable(getResources().getDrawable(R.drawable.photo_default)) ;
        bmBitmapDisplayConfig.setShowOriginal(false);
        bmBitmapDisplayConfig.setRoundStyle(true) ;
        bmBitmapDisplayConfig.setRound(Constants.ROUND_RADIUS*80) ;
        bmBitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);

		nickName.setText(data.getNickname());
		// An empty or missing address shows a fixed placeholder text instead.
		if(!StringUtils.isEmpty(data.getAddress())){
			address.setText(data.getAddress());
		}else{
			address.setText("未知地址");
		}
		
		// Gender 1 gets the men icon; any other value, 0 included, gets the women icon.
		if (data.getGender() == 1) {
			gender.setBackgroundResource(R.drawable.gender_men_icon);
		} else {
			gender.setBackgroundResource(R.drawable.gender_women_icon);
		}
		bitmapUtils.display(avatar,data.getAvatar(), bmBitmapDisplayConfig);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.left_tv:
			intent.setClass(this, SystemSettingActivity.class);
			startActivity(intent);
			break;
		case R.id.right_tv:
			intent.setClass(this, UpdateUserInfoActivity.class);
			// Passes whatever the last fetch stored, which is null before the first success.
			intent.putExtra("data", data);
			startActivityForResult(intent, BASE_REQ);
			break;
		case R.id.avatar_iv:
			intent.setClass(this, ZoomActivity.class);
			// Before the profile has loaded, the cached avatar that the screen shows is zoomed.
			String imgUrl=data != null ? data.getAvatar() : Constants.userinfo.getAvatar();
			if(!StringUtils.isEmpty(imgUrl)){
				// Swaps the thumbnail URL for the full-size one, e.g. ".../a_thumb.jpg" becomes
				// ".../a_origin.jpg".
				imgUrl=imgUrl.replace("_thumb", "_origin");
			}
			intent.putExtra("imageUrl", imgUrl);
			startActivity(intent);
			break;
		case R.id.binding_sina_web_layout:
			if (!isSinaBind) {
				WeiboAuthor();
			} else {
				intent.setClass(this, SelectFriendsListActivity.class);
				// The extra 0 selects the Sina friend list; the Tencent row sends 1.
				intent.putExtra("com.talbevel.inshare.intent.extra.EXTRA_STRING", 0);
				startActivity(intent);
			}
			break;
		case R.id.binding_qq_web_layout:
			if (!isQQBind) {
				TQQAuth();
			} else {
				intent.setClass(this, SelectFriendsListActivity.class);
				intent.putExtra("com.talbevel.inshare.intent.extra.EXTRA_STRING", 1);
				startActivity(intent);
			}
			break;
		case R.id.binding_tel_list_layout:
			intent.setClass(this, ContactListActivity.class);
			startActivity(intent);
			break;
		}
	}

	private void getData() {
		PersonalInfoRequest request = new PersonalInfoRequest();
		request.setUserid(userid);
		new PersonalInfoHandler(handler).excute(request);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result whose extra isRefreshed is true triggers a fresh fetch, and the handler
		// then repaints.
		if (resultCode == RESULT_OK && data != null) {
			boolean isRefreshed = data.getBooleanExtra("isRefreshed", false);
			if (isRefreshed) {
				getData();
			}

		}
	}

	@Override
	protected void OnAuthComplete(SnsType snsType) {
		switch (snsType) {
		case SINAWEIBO:
			toast(this, "新浪微博绑定成功！");
			bindSinaTv.setTextColor(getResources()
					.getColor(R.color.separator));
			bindSinaTv.setText("已绑定");
			sinaArrow.setImageResource(R.drawable.arrow);
			isSinaBind = true;
			break;
		case QQ:
		// QQ and QQ weibo authorization both update the single Tencent row.
		case QQWEIBO:
			toast(this, "腾讯微博绑定成功！");
			bindTqqTv.setTextColor(getResources().getColor(R.color.separator));
			bindTqqTv.setText("已绑定");
			tqqArrow.setImageResource(R.drawable.arrow);
			isQQBind = true;
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With a repeat count of 0, a held back key triggers the exit only once. The event is
		// consumed, and other keys return false without reaching super.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			InShareApplication.getInstances().exit(this);
			return true;
		}
		return false;
	}
}
