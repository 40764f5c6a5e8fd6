/*
 * Shows another user's profile and the albums they joined, loaded from the server by userid
 * through UserContactHandler when the screen opens. The profile fields sit in a header view added
 * to the album list, and initData fills both. Editing the alias opens AliasActivity for a result,
 * then sends the new alias through FriendAliasHandler and shows it only after the server confirms.
 * Reporting opens ReportUserActivity with the same userid.
 */
package com.talbevel.inshare.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.R;
import com.talbevel.inshare.adapter.UserAlbumListAdapter;
import com.talbevel.inshare.http.httphandler.FriendAliasHandler;
import com.talbevel.inshare.http.httphandler.UserContactHandler;
import com.talbevel.inshare.http.request.FriendAliasRequest;
import com.talbevel.inshare.http.request.UserContactRequest;
import com.talbevel.inshare.http.response.AlbumListResponseData;
import com.talbevel.inshare.http.response.UserContactResponseData;
import com.talbevel.inshare.lib.sdk.BitmapUtils;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;
import com.talbevel.inshare.util.StringUtils;

import java.util.ArrayList;

/**
 * 用户资料：头像、昵称、性别、地址、备注和Ta加入的影集；可修改备注、举报
 */
public class UserInfoActivity extends BaseActivity {

	/**
	 * Pairs the AliasActivity launch with its result in onActivityResult.
	 */
	private static final int ALIAS_REQ = 101;

	/**
	 * 0 when the extra is missing; sent unchanged in the profile, alias and report flows.
	 */
	private int userid;
	/**
	 * The alias last confirmed by the server; null or empty shows no alias line.
	 */
	private String alias;
	/** The alias sent to the server, shown once it is saved. */
	private String newAlias;
	private View headView;
	private UserAlbumListAdapter adapter;
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig avatarDisplayConfig;

	/**
	 * 0: the profile (may be null); 104: the alias was saved; -1 / 1: failure with a message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			closeLoadingDialog();
			switch (msg.what) {
			case 0:
				// With a null profile the header stays empty and only the dialog is closed.
				if (msg.obj != null) {
					initData((UserContactResponseData) msg.obj);
				}
				break;
			case 104:
				// newAlias is copied only on this success code, so a failed save keeps the old
				// alias on screen.
				alias = newAlias;
				showAlias();
				break;
			case -1:
			case 1:
				toast(UserInfoActivity.this, (String) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_activity);
		userid = getIntent().getIntExtra("userid", 0);
		setTitle("详细资料");
		((Button) findViewById(R.id.left_tv)).setText("返回");
		findViewById(R.id.left_tv).setOnClickListener(this);
		// Inflated without a parent and added as the list's header, so the profile and albums
		// scroll together and the header takes the first list position.
		headView = getLayoutInflater().inflate(R.layout.user_info_headview, null);
		headView.findViewById(R.id.update_alias_tv).setOnClickListener(this);
		headView.findViewById(R.id.informant_tv).setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.listview);
		// Added before setAdapter, which older Android versions require for header views.
		listView.addHeaderView(headView);
		// Starts empty; initData appends the albums once the profile arrives.
		adapter = new UserAlbumListAdapter(this, new ArrayList<AlbumListResponseData>());
		listView.setAdapter(adapter);

		// Built once and reused for the avatar display in initData.
		bitmapUtils = new BitmapUtils(this);
		avatarDisplayConfig = new BitmapDisplayConfig();
		avatarDisplayConfig.setLoadingDrawable(getResources().getDrawable(R.drawable.photo_default));
		avatarDisplayConfig.setLoadFailedDrawable(getResources().getDrawable(R.drawable.photo_default));
		avatarDisplayConfig.setShowOriginal(false);
		avatarDisplayConfig.setRoundStyle(true);
		avatarDisplayConfig.setRound(Constants.ROUND_RADIUS * 80);
		avatarDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);

		loadingDialog();
		UserContactRequest request = new UserContactRequest();
		request.setUserid(userid);
		new UserContactHandler(handler).excute(request);
	}

	private void initData(UserContactResponseData data) {
		((TextView) headView.findViewById(R.id.nickname_tv)).setText(data.getNickname());
		if (!StringUtils.isEmpty(data.getAddress())) {
			((TextView) headView.findViewById(R.id.address_tv)).setText(data.getAddress());
		} else {
			((TextView) headView.findViewById(R.id.address_tv)).setText("未知地址");
		}
		// Only 1 selects the male icon, as on the personal info screen.
		if (data.getGender() == 1) {
			headView.findViewById(R.id.gender_iv).setBackgroundResource(R.drawable.gender_men_icon);
		} else {
			headView.findViewById(R.id.gender_iv).setBackgroundResource(R.drawable.gender_women_icon);
		}
		bitmapUtils.display((ImageView) headView.findViewById(R.id.avatar_iv), data.getAvatar(), avatarDisplayConfig);
		alias = data.getAlias();
		showAlias();
		// A null album list leaves the list empty.
		if (data.getAlbums() != null) {
			adapter.addItems(data.getAlbums());
			adapter.notifyDataSetChanged();
		}
	}

	private void showAlias() {
		TextView aliasTv = (TextView) headView.findViewById(R.id.alias_tv);
		// Example: the alias "abc" shows as "备注：abc".
		aliasTv.setText(StringUtils.isEmpty(alias) ? "" : "备注：" + alias);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.left_tv:
			finish();
			break;
		case R.id.update_alias_tv:
			intent.setClass(this, AliasActivity.class);
			intent.putExtra("alias", alias);
			startActivityForResult(intent, ALIAS_REQ);
			break;
		case R.id.informant_tv:
			intent.setClass(this, ReportUserActivity.class);
			intent.putExtra("userid", userid);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled edit or a missing result Intent sends nothing; an empty alias is still sent
		// as given.
		if (requestCode == ALIAS_REQ && resultCode == RESULT_OK && data != null) {
			// Held until the server confirms with code 104; the displayed alias changes only then.
			newAlias = data.getStringExtra("strEdit");
			loadingDialog();
			FriendAliasRequest request = new FriendAliasRequest();
			request.setTo_userid(userid);
			request.setAlias(newAlias);
			new FriendAliasHandler(handler).excute(request);
		}
	}
}
