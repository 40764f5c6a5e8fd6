/*
 * Members screen for one album. onCreate reads albumsid and the creator's userid from the intent,
 * wires up the list, then requests the members through AlbumMembersHandler. The Handler always
 * closes the loading dialog first, then swaps in the returned list on code 0 or toasts the message
 * on -1 and 1. Rows show a nickname and a round avatar, and tapping a row opens UserInfoActivity
 * for that member's userid.
 */
package com.talbevel.inshare.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talbevel.inshare.R;
import com.talbevel.inshare.http.httphandler.AlbumMembersHandler;
import com.talbevel.inshare.http.request.AlbumMembersRequest;
import com.talbevel.inshare.http.response.FriendListResponseData;
import com.talbevel.inshare.lib.sdk.BitmapUtils;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 影集 albumsid 的成员；创建者 (userid) 名字后标"创建者"，点一个成员看他的资料
 */
public class AlbumMembersActivity extends BaseActivity {

	/**
	 * Both default to 0 when the intent lacks them. With ownerid 0, no member gets the creator tag
	 * unless one really has userid 0.
	 */
	private int albumsid, ownerid;
	private List<FriendListResponseData> members = new ArrayList<FriendListResponseData>();
	private BaseAdapter adapter;
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig avatarDisplayConfig;

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			closeLoadingDialog();
			switch (msg.what) {
			case 0:
				members.clear();
				members.addAll((List<FriendListResponseData>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case -1:
			case 1:
				toast(AlbumMembersActivity.this, (String) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_members_activity);
		setTitle("影集成员");
		albumsid = getIntent().getIntExtra("albumsid", 0);
		ownerid = getIntent().getIntExtra("userid", 0);
		findViewById(R.id.left_tv).setOnClickListener(this);
		bitmapUtils = new BitmapUtils(this);
		avatarDisplayConfig = new BitmapDisplayConfig();
		avatarDisplayConfig.setRoundStyle(true);
		// The same default picture is shown while an avatar loads and when it fails.
		avatarDisplayConfig.setLoadFailedDrawable(getResources().getDrawable(R.drawable.photo_default));
		avatarDisplayConfig.setLoadingDrawable(getResources().getDrawable(R.drawable.photo_default));
		avatarDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		ListView listView = (ListView) findViewById(R.id.listview);
		adapter = new MembersAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(AlbumMembersActivity.this, UserInfoActivity.class);
				// position indexes members directly, because the list has no header rows and the
				// adapter maps each position to the same index.
				intent.putExtra("userid", members.get(position).getUserid());
				startActivity(intent);
			}
		});
		// The request goes out last, after the adapter exists, because the Handler calls
		// adapter.notifyDataSetChanged when the answer arrives.
		loadingDialog();
		AlbumMembersRequest request = new AlbumMembersRequest();
		request.setAlbumsid(albumsid);
		new AlbumMembersHandler(handler).excute(request);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.left_tv) {
			finish();
		}
	}

	private class MembersAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return members.size();
		}

		@Override
		public Object getItem(int position) {
			return members.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.friend_list_item, null);
			}
			FriendListResponseData member = members.get(position);
			TextView nameTv = (TextView) convertView.findViewById(R.id.nickname_tv);
			// Example: with ownerid 7, the member whose userid is 7 shows the nickname followed by
			// " (创建者)", and everyone else shows the bare nickname. The text is set on every bind,
			// so a recycled row never keeps an old tag.
			nameTv.setText(member.getUserid() == ownerid ? member.getNickname() + " (创建者)" : member.getNickname());
			bitmapUtils.display((ImageView) convertView.findViewById(R.id.avatar_iv), member.getAvatar(),
					avatarDisplayConfig);
			return convertView;
		}
	}
}
