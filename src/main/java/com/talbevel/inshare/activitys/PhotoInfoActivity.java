/*
 * Photo detail screen. onCreate requests one photo through PhotoInfoHandler using the albumsid and
 * imageid extras. The Handler closes the loading dialog on every message, then fills the views on
 * code 0 or toasts the error text on -1 or 1. initData loads the photo and the uploader's round
 * avatar, and sets the nickname, time and description.
 */
package com.talbevel.inshare.activitys;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbevel.inshare.R;
import com.talbevel.inshare.http.httphandler.PhotoInfoHandler;
import com.talbevel.inshare.http.request.PhotoInfoRequest;
import com.talbevel.inshare.http.response.PhotoInfoResponseData;
import com.talbevel.inshare.lib.sdk.BitmapUtils;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;

/**
 * 影集 albumsid 里的照片 imageid：图片、上传者和描述
 */
public class PhotoInfoActivity extends BaseActivity {

	private BitmapUtils bitmapUtils;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			closeLoadingDialog();
			switch (msg.what) {
			case 0:
				PhotoInfoResponseData data = (PhotoInfoResponseData) msg.obj;
				// A success message without data leaves the views as laid out.
				if (data != null) {
					initData(data);
				}
				break;
			case -1:
			case 1:
				toast(PhotoInfoActivity.this, (String) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_info_activity);
		setTitle("照片");
		findViewById(R.id.left_tv).setOnClickListener(this);
		bitmapUtils = new BitmapUtils(this);
		loadingDialog();
		PhotoInfoRequest request = new PhotoInfoRequest();
		// Both ids default to 0 when the intent lacks them and are sent as they are.
		request.setAlbumsid(getIntent().getIntExtra("albumsid", 0));
		request.setImageid(getIntent().getIntExtra("imageid", 0));
		new PhotoInfoHandler(handler).excute(request);
	}

	private void initData(PhotoInfoResponseData data) {
		// The photo and the avatar use separate configs: the photo keeps square corners with
		// default_photo as its placeholder, and the avatar is rounded with photo_default. Both
		// decode to RGB_565.
		BitmapDisplayConfig imageConfig = new BitmapDisplayConfig();
		imageConfig.setLoadFailedDrawable(getResources().getDrawable(R.drawable.default_photo));
		imageConfig.setLoadingDrawable(getResources().getDrawable(R.drawable.default_photo));
		imageConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.display((ImageView) findViewById(R.id.image_iv), data.getImage(), imageConfig);
		BitmapDisplayConfig avatarConfig = new BitmapDisplayConfig();
		avatarConfig.setRoundStyle(true);
		avatarConfig.setLoadFailedDrawable(getResources().getDrawable(R.drawable.photo_default));
		avatarConfig.setLoadingDrawable(getResources().getDrawable(R.drawable.photo_default));
		avatarConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.display((ImageView) findViewById(R.id.avatar_iv), data.getAvatar(), avatarConfig);
		((TextView) findViewById(R.id.nickname_tv)).setText(data.getNickname());
		((TextView) findViewById(R.id.time_tv)).setText(data.getCreated_time());
		((TextView) findViewById(R.id.description_tv)).setText(data.getDescription());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.left_tv) {
			finish();
		}
	}
}
