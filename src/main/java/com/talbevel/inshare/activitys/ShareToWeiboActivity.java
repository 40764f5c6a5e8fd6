/*
 * Shows an image and editable text, then posts both to Sina Weibo or Tencent Weibo through the
 * SnsBaseActivity send methods, adding the coordinates held in Constants.UserAgent. The base class
 * reports the outcome through SendResult, which this screen overrides to close the loading dialog
 * and then either finish or show the error detail.
 */
package com.talbevel.inshare.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.R;
import com.talbevel.inshare.lib.sdk.BitmapUtils;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;

/**
 * 分享影集到新浪微博 (weibo "sina") 或腾讯微博 ("qq")：显示截图 path 和可改的文字 title，发送后提示结果
 */
public class ShareToWeiboActivity extends SnsBaseActivity {

	private EditText textEt;
	private boolean isSina;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_to_weibo_activity);
		// Any other weibo value, including a missing extra, selects Tencent Weibo.
		isSina = "sina".equals(getIntent().getStringExtra("weibo"));
		setTitle(isSina ? "分享到新浪微博" : "分享到腾讯微博");
		findViewById(R.id.left_tv).setOnClickListener(this);
		findViewById(R.id.right_tv).setOnClickListener(this);
		((Button) findViewById(R.id.right_tv)).setText("发送");
		textEt = (EditText) findViewById(R.id.editText);
		textEt.setText(getIntent().getStringExtra("title"));
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setLoadFailedDrawable(getResources().getDrawable(R.drawable.default_photo));
		config.setLoadingDrawable(getResources().getDrawable(R.drawable.default_photo));
		// The same path extra is read again on send; when no image can be read from it, the send
		// methods post the text alone.
		new BitmapUtils(this).display((ImageView) findViewById(R.id.image_iv), getIntent().getStringExtra("path"),
				config);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left_tv:
			finish();
			break;
		case R.id.right_tv:
			loadingDialog();
			// Turned into text because both send methods take strings.
			String lat = String.valueOf(Constants.UserAgent.latitude);
			String lon = String.valueOf(Constants.UserAgent.longitude);
			if (isSina) {
				SendToWeiBo(textEt.getText().toString(), lat, lon, getIntent().getStringExtra("path"));
			} else {
				SendToQQWeibo(textEt.getText().toString(), lat, lon, getIntent().getStringExtra("path"));
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void SendResult(String text, boolean success, String detail) {
		closeLoadingDialog();
		if (success) {
			toast(this, "分享成功");
			finish();
		} else {
			toast(this, "分享失败：" + detail);
		}
	}
}
