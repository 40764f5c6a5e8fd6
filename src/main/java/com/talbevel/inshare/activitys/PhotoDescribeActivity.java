/*
 * Uploads a set of selected photos to one album with a shared description, and shows upload
 * progress. The photo paths and album id come from the intent, and the first photo, or its
 * thumbnail, is previewed. Submit starts a background thread that runs postData. It re-encodes
 * each photo, attaches EXIF location and time, and sends one UploadRequest per photo. Each success
 * message to the handler advances the progress bar by one. The max-th success closes the picker
 * and this screen and opens the album.
 */
package com.talbevel.inshare.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.R;
import com.talbevel.inshare.help.AppSetting;
import com.talbevel.inshare.http.httphandler.UploadHandler;
import com.talbevel.inshare.http.request.UploadRequest;
import com.talbevel.inshare.lib.sdk.BitmapUtils;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;
import com.talbevel.inshare.lib.sdk.util.ImageUtils;
import com.talbevel.inshare.util.BitmapUtil;
import com.talbevel.inshare.util.FileUtil;
import com.talbevel.inshare.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PhotoDescribeActivity extends BaseActivity {

	private ArrayList<String> selectPhotos;

	private Context mCon;

	private EditText description;

	/**
	 * max is the photo count and also the progress bar's maximum. albumsid defaults to 0 when the
	 * intent lacks it.
	 */
	private int max, albumsid;

	private LinearLayout progressLayout;

	private ProgressBar progressBar;

	private TextView progressTv;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			closeLoadingDialog();
			// 0: one photo uploaded; -1 / 1: failure with a message
			switch (msg.what) {
			case 0:
				System.gc();
				// Progress counts successes only, since failures just toast. With max 3 and
				// progress 0, this becomes 1 and shows "33.0%, 1/3", because the percentage is
				// integer-divided before the float cast.
				int currentIndex = progressBar.getProgress();
				currentIndex = currentIndex + 1;
				if (currentIndex < max) {
					progressBar.setProgress(currentIndex);
					progressBar.setSecondaryProgress(currentIndex);
					progressTv.setText(""
							+ ((float) (currentIndex * 100 / max)) + "%, "
							+ currentIndex + "/" + max);
				} else {
					// Reached on the max-th success. It finishes the picker through its static
					// instance, sets both album refresh flags, and reorders an existing
					// AlbumInfoActivity to the front instead of stacking a new one.
					progressBar.setProgress(max);
					progressBar.setSecondaryProgress(max);
					progressTv.setText("100%, " + max + "/" + max);
					SelectPhotosActivity.instance.finish();
					AppSetting.setRefreshAlbumMsg(mCon, true);
					AppSetting.setRefreshAlbumInfo(mCon, true);
					Intent intent = new Intent(mCon, AlbumInfoActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra("albumsid", albumsid);
					startActivity(intent);
					finish();
				}
				break;
			case -1:
			case 1:
				toast(PhotoDescribeActivity.this, (String) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	   public BitmapUtils bitmapUtils;
	   BitmapDisplayConfig bmBitmapDisplayConfig ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_describe_activity);
		setTitle("描述一下");
		albumsid = getIntent().getIntExtra("albumsid", 0);
		selectPhotos = getIntent().getStringArrayListExtra("photos");
		// A missing extra becomes an empty list, so size() and the loop bounds are 0.
		if (selectPhotos == null) {
			selectPhotos = new ArrayList<String>();
		}
		initPage();
	}


	private void initPage() {
		mCon = this;
		findViewById(R.id.left_tv).setOnClickListener(this);
		findViewById(R.id.right_tv).setOnClickListener(this);
		((TextView) findViewById(R.id.right_tv)).setTextColor(getResources()
				.getColor(R.color.blue_black_textview_selector));
		((Button) findViewById(R.id.right_tv))
				.setText("提交");
		description = (EditText) findViewById(R.id.photo_describe_et);
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		progressLayout.setVisibility(View.GONE);

		progressTv = (TextView) findViewById(R.id.progress_tv);
		progressBar = (ProgressBar) findViewById(R.id.loadProgressBar);
		max = selectPhotos.size();
		progressBar.setMax(max);

		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_photo);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_photo);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bmBitmapDisplayConfig = new BitmapDisplayConfig() ;
		bmBitmapDisplayConfig.setShowOriginal(false);
		bmBitmapDisplayConfig.setLoadFailedDrawable(getResources().getDrawable(R.drawable.default_photo)) ;
		bmBitmapDisplayConfig.setLoadingDrawable(getResources().getDrawable(R.drawable.default_photo)) ;
		bmBitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		
		String imgUrl=selectPhotos.get(0);
		if(!StringUtils.isEmpty(imgUrl)){
		    // prefer the thumbnail when it exists and is not empty
		    String thumbPath=ImageUtils.getThumbnailPath(imgUrl);
			// ImageUtils derives the thumbnail path. An absent or zero-length file keeps the
			// original path.
			File f=new File(thumbPath);
			if(f.exists()&&f.length()>0){
				imgUrl=thumbPath;
			}
		    bitmapUtils.display((ImageView) findViewById(R.id.photo_iv),imgUrl,bmBitmapDisplayConfig);
		}
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left_tv:
			finish();
			break;
		case R.id.right_tv:
			// Uploads run off the UI thread, and the submit button is then made unclickable so the
			// batch is not started twice.
			progressLayout.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {
				@Override
				public void run() {
					System.gc();
					postData();
				}
			}).start();
			findViewById(R.id.right_tv).setClickable(false);
			break;
		}
	}

	private void postData() {
		for (int i = 0; i < max; i++) {
			// Each photo gets its own request, and status 1 is set only for the last photo.
			UploadRequest request = new UploadRequest();
			request.setAlbumsid(albumsid);
			request.setDescription(description.getText().toString());
			request.setImage_count(selectPhotos.size());
			String imagePath = selectPhotos.get(i);
			File origin_image = null;
			if (imagePath != null) {
				// Keeps the name after the last slash, e.g. "/sdcard/DCIM/a.jpg" gives "a.jpg",
				// which is written under Constants.MX_FILE_PATH_HOME.
				String fileName = imagePath.substring(
						imagePath.lastIndexOf("/") + 1, imagePath.length());
				String path = Constants.MX_FILE_PATH_HOME + fileName;
				Bitmap bmp = BitmapUtil.instance().getImage(imagePath);
				// The decoded bitmap is rotated by the orientation that BitmapUtil reads from the
				// file.
				int degree = BitmapUtil.readBitmapDegree(imagePath);
				if (degree != 0) {
					bmp = BitmapUtil.rotaingBitmap(degree, bmp);
				}
				// The copy is written as JPEG at quality 75, and the bitmap is recycled right
				// after to free its pixels before the next photo.
				boolean result = FileUtil.getInstance().storeImageToFile(bmp,
						path, Bitmap.CompressFormat.JPEG, 75);
				if (!bmp.isRecycled()) {
					bmp.recycle();
				}
				// If writing fails, the request is still sent, only without an image.
				if (result) {
					origin_image = new File(path);
					try {
						request.setImage(origin_image);
						if (i == selectPhotos.size() - 1) {
							request.setStatus(1);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					toast(this, "图片数据错误!");
				}

				try {
					// Location and shooting time are read from the original file, not from the
					// re-encoded copy. Without a GPS tag, lat and lng stay unset.
					ExifInterface exif = new ExifInterface(imagePath);
					float[] output = new float[2];
					if (exif.getLatLong(output)) {
						request.setLat(output[0]);
						request.setLng(output[1]);
					}

					String shoot_time = exif.getAttribute(ExifInterface.TAG_DATETIME);
					request.setShoot_time(shoot_time);

				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			// One upload is sent per photo, and i tells the handler which photo it is.
			new UploadHandler(handler, i).excute(request);
		}
	}

	@Override
	protected void onDestroy() {
		// Drops view and loader references so they can be collected after the screen closes.
		selectPhotos = null;
		description = null;
		progressLayout = null;
		progressTv = null;
		bitmapUtils = null ;
		bmBitmapDisplayConfig = null ;
		System.gc();
		super.onDestroy();
	}
}
