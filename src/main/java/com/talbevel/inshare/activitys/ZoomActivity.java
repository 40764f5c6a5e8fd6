/*
 * Full-screen viewer for the imageUrl extra. It loads that image at original size, showing the
 * default photo while loading or on failure, and closes when the image is tapped.
 */
package com.talbevel.inshare.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.talbevel.inshare.R;
import com.talbevel.inshare.lib.sdk.BitmapUtils;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;

/**
 * 全屏看图 imageUrl，点一下关闭
 */
public class ZoomActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zoom_activity);
		ImageView imageView = (ImageView) findViewById(R.id.imageView);
		// The activity is the listener, so taps reach the onClick below.
		imageView.setOnClickListener(this);
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		// The image is not downscaled, unlike the thumbnail configs in the list adapters.
		config.setShowOriginal(true);
		config.setLoadFailedDrawable(getResources().getDrawable(R.drawable.default_photo));
		config.setLoadingDrawable(getResources().getDrawable(R.drawable.default_photo));
		new BitmapUtils(this).display(imageView, getIntent().getStringExtra("imageUrl"), config);
	}

	@Override
	public void onClick(View v) {
		// BaseActivity's handling runs first, then the screen always closes.
		super.onClick(v);
		finish();
	}
}
