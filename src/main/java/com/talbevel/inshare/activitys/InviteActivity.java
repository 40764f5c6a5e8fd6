/*
 * Screen shown after an album is created. It displays the invite code from the intent and lets the
 * user go invite friends with the album's id, name and code. On OK it moves on and closes itself.
 * With picked photos it goes to PhotoDescribeActivity; with none it flags the album list for
 * refresh and opens the new album.
 */
package com.talbevel.inshare.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talbevel.inshare.R;
import com.talbevel.inshare.help.AppSetting;

import java.util.ArrayList;

/**
 * 影集建好后：显示邀请码，可以去邀请好友，然后去上传选好的照片
 */
public class InviteActivity extends BaseActivity {

	private int albumsid;
	private String inviteCode, albumName;
	/**
	 * null when the intent carries no photos extra; the OK branch treats null and empty alike.
	 */
	private ArrayList<String> photos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_activity);
		Intent intent = getIntent();
		inviteCode = intent.getStringExtra("invite_code");
		albumsid = intent.getIntExtra("albumsid", 0);
		albumName = intent.getStringExtra("albumName");
		photos = intent.getStringArrayListExtra("photos");
		setTitle(intent.getStringExtra("title"));
		((TextView) findViewById(R.id.invite_code_tv)).setText(inviteCode);
		findViewById(R.id.share_phone_iv).setOnClickListener(this);
		findViewById(R.id.ok_tv).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.share_phone_iv:
			intent.setClass(this, InviteJoinAlbumActivity.class);
			intent.putExtra("albumsid", albumsid);
			intent.putExtra("albumName", albumName);
			// The code that arrived as the invite_code extra is passed on under the name
			// albumCode, which InviteJoinAlbumActivity reads.
			intent.putExtra("albumCode", inviteCode);
			startActivity(intent);
			break;
		case R.id.ok_tv:
			// PhotoDescribeActivity needs at least one photo; an album made without photos is
			// opened straight away.
			if (photos != null && photos.size() > 0) {
				intent.setClass(this, PhotoDescribeActivity.class);
				intent.putExtra("albumsid", albumsid);
				intent.putStringArrayListExtra("photos", photos);
			} else {
				AppSetting.setRefreshAlbumMsg(this, true);
				intent.setClass(this, AlbumInfoActivity.class);
				intent.putExtra("albumsid", albumsid);
			}
			startActivity(intent);
			// Because this screen finishes, pressing back on the next screen skips it.
			finish();
			break;
		default:
			break;
		}
	}
}
