/*
 * Invitation hub for one album that only routes taps. The friends row opens ContactListActivity in
 * join-album mode with the album's id, name and code. The phone-contacts row opens
 * SelectContactFriendsActivity with just the name and code.
 */
package com.talbevel.inshare.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talbevel.inshare.R;

/**
 * 邀请加入影集 albumsid：影享好友和通讯录联系人 (ContactListActivity 的加入影集模式)，或短信邀请所选联系人
 */
public class InviteJoinAlbumActivity extends BaseActivity {

	/**
	 * 0 when the intent lacks albumsid; the value is only forwarded.
	 */
	private int albumsid;
	private String albumName, albumCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_join_album_activity);
		setTitle("邀请好友");
		albumsid = getIntent().getIntExtra("albumsid", 0);
		albumName = getIntent().getStringExtra("albumName");
		albumCode = getIntent().getStringExtra("albumCode");
		findViewById(R.id.left_tv).setOnClickListener(this);
		findViewById(R.id.friend_list_layout).setOnClickListener(this);
		findViewById(R.id.add_tel_list_friend_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.left_tv:
			finish();
			break;
		case R.id.friend_list_layout:
			intent.setClass(this, ContactListActivity.class);
			intent.putExtra("isJoinAlbum", true);
			intent.putExtra("albumsid", albumsid);
			intent.putExtra("albumName", albumName);
			intent.putExtra("albumCode", albumCode);
			startActivity(intent);
			break;
		case R.id.add_tel_list_friend_layout:
			intent.setClass(this, SelectContactFriendsActivity.class);
			// No albumsid is passed here: the contacts screen gets only the album's name and code.
			intent.putExtra("albumName", albumName);
			intent.putExtra("albumCode", albumCode);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
