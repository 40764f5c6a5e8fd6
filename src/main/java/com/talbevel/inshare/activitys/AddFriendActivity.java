/*
 * Add-friend screen. The Find button sends the trimmed keyword through SearchUserHandler, and the
 * results fill a ListView whose rows show a nickname, a round avatar and an add button.
 * SearchUserHandler and AddFriendHandler both report to the same Handler, which closes the loading
 * dialog on every message and then reacts by message code. Each add tap sends an AddFriendRequest
 * for that row's userid and leaves the search results as they are.
 */
package com.talbevel.inshare.activitys;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.R;
import com.talbevel.inshare.http.httphandler.AddFriendHandler;
import com.talbevel.inshare.http.httphandler.SearchUserHandler;
import com.talbevel.inshare.http.request.AddFriendRequest;
import com.talbevel.inshare.http.request.SearchUserRequest;
import com.talbevel.inshare.http.response.FriendListResponseData;
import com.talbevel.inshare.lib.sdk.BitmapUtils;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;
import com.talbevel.inshare.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加好友：按手机号或昵称查找用户，再添加
 */
public class AddFriendActivity extends BaseActivity {

	private EditText searchBox;
	private List<FriendListResponseData> userList = new ArrayList<FriendListResponseData>();
	private BaseAdapter adapter;
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig avatarDisplayConfig;

	/**
	 * 0: the users found; 111: the friend was added; -1 / 1: failure with a message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			closeLoadingDialog();
			switch (msg.what) {
			case 0:
				// A new search replaces the previous results entirely instead of appending to
				// them.
				userList.clear();
				userList.addAll((List<FriendListResponseData>) msg.obj);
				adapter.notifyDataSetChanged();
				// The empty-result toast comes after the refresh, so the old rows are already gone
				// when it shows.
				if (userList.isEmpty()) {
					toast(AddFriendActivity.this, "没有找到该用户");
				}
				break;
			case 111:
				toast(AddFriendActivity.this, "添加好友成功");
				break;
			case -1:
			case 1:
				toast(AddFriendActivity.this, (String) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_friend_activity);
		setTitle("添加好友");
		((Button) findViewById(R.id.left_tv)).setText("返回");
		((Button) findViewById(R.id.right_tv)).setText("查找");
		findViewById(R.id.left_tv).setOnClickListener(this);
		findViewById(R.id.right_tv).setOnClickListener(this);
		searchBox = (EditText) findViewById(R.id.edit);

		// One BitmapUtils and one display config are shared by all rows. The config shows the
		// default picture while loading and on failure, rounds corners by Constants.ROUND_RADIUS,
		// and uses RGB_565, which takes half the memory per pixel of ARGB_8888.
		bitmapUtils = new BitmapUtils(this);
		avatarDisplayConfig = new BitmapDisplayConfig();
		avatarDisplayConfig.setLoadingDrawable(getResources().getDrawable(R.drawable.photo_default));
		avatarDisplayConfig.setLoadFailedDrawable(getResources().getDrawable(R.drawable.photo_default));
		avatarDisplayConfig.setShowOriginal(false);
		avatarDisplayConfig.setRoundStyle(true);
		avatarDisplayConfig.setRound(Constants.ROUND_RADIUS);
		avatarDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);

		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return userList.size();
			}

			@Override
			public Object getItem(int position) {
				return userList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.add_friend_item, null);
				}
				final FriendListResponseData user = userList.get(position);
				((TextView) convertView.findViewById(R.id.nickname_tv)).setText(user.getNickname());
				bitmapUtils.display((ImageView) convertView.findViewById(R.id.avatar_iv), user.getAvatar(), avatarDisplayConfig);
				// The listener is set again on every bind because rows are recycled. Keeping an
				// old listener would add the user that the view showed before.
				convertView.findViewById(R.id.add_friend_tv).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addFriend(user.getUserid());
					}
				});
				return convertView;
			}
		};
		((ListView) findViewById(R.id.listview)).setAdapter(adapter);
	}

	/**
	 * Shows the loading dialog first. The handler closes it on whatever message AddFriendHandler
	 * sends back.
	 */
	private void addFriend(int userid) {
		loadingDialog();
		AddFriendRequest request = new AddFriendRequest();
		request.setTo_userid(userid);
		new AddFriendHandler(handler).excute(request);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left_tv:
			finish();
			break;
		case R.id.right_tv:
			// Surrounding spaces are dropped, so a keyword of only spaces counts as empty and no
			// request is sent.
			String keyword = searchBox.getText().toString().trim();
			if (StringUtils.isEmpty(keyword)) {
				toast(this, "请输入手机号或昵称");
			} else {
				loadingDialog();
				SearchUserRequest request = new SearchUserRequest();
				request.setKeyword(keyword);
				new SearchUserHandler(handler).excute(request);
			}
			break;
		default:
			break;
		}
	}
}
