/*
 * Shows and edits one album's settings, passed in as the "data" extra: name, location text,
 * visibility, map position, invite code and shoot time. initData fills the form and the int status
 * flags from that data, the shared switch listener keeps those flags and the dependent sections in
 * step, and postData sends the flags together with the form text. Save, new invite code and quit
 * each open a loading dialog and run a request whose reply comes back to the shared Handler, which
 * dispatches on msg.what. Only the album's owner can edit; any other user gets a read-only form.
 */
package com.talbevel.inshare.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.talbevel.inshare.Constants;
import com.talbevel.inshare.R;
import com.talbevel.inshare.help.AppSetting;
import com.talbevel.inshare.http.httphandler.AlbumSettingsHandler;
import com.talbevel.inshare.http.httphandler.GetNewInviteCodeHandler;
import com.talbevel.inshare.http.httphandler.QuitAlbumHandler;
import com.talbevel.inshare.http.request.AlbumSettingsRequest;
import com.talbevel.inshare.http.request.GetNewInviteCodeRequest;
import com.talbevel.inshare.http.request.QuitAlbumRequest;
import com.talbevel.inshare.http.response.AlbumInfoResponseData;
import com.talbevel.inshare.util.StringUtils;
import com.talbevel.inshare.view.SwitchButton;

public class AlbumSettingActivity extends BaseActivity {

	private Context mCon;

	/**
	 * Album id copied from data in initData; every request sends it, so it stays 0 if no data was
	 * passed.
	 */
	private int albumsid;
	private AlbumInfoResponseData data;

	private TextView inviteCode;
	private EditText albumName;
	private EditText albumLocation;

	/**
	 * Delete flag for the quit request: 0 keeps the member's photos, and 1 is set by both the
	 * delete-photos choice and the delete-album choice.
	 */
	private int del;
	/**
	 * True only once initData finds that the current user owns the album; it decides which quit
	 * options the dialog shows.
	 */
	private boolean isHost;
	/**
	 * Switch flags mirrored as 1 for on and 0 for off, and sent as they are by postData;
	 * shootTimeStatus is changed only by the switch listener.
	 */
	private int invisibleStatus = 0;
	private int locationStatus = 0;
	private int inviteCodeStatus = 0;
	private int shootTimeStatus = 0;

	private SwitchButton invisibleButton;
	private SwitchButton locationButton;
	private SwitchButton inviteCodeButton;
	private SwitchButton shootTimeButton;

	private TextView shootBegin;
	private TextView shootEnd;

	/**
	 * Album coordinates from data; the pair 0,0 is treated as no position and keeps the map
	 * hidden.
	 */
	private float lat;
	private float lon;

	private AMap aMap;
	private MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_setting_activity);

		// A missing "data" entry leaves data null, and initData then skips filling the form.
		data = (AlbumInfoResponseData) getIntent().getExtras().get("data");

		setTitle("更多设置");
		initPage();

		// The map view is bound and init() fetches aMap before initData runs, because initData may
		// queue message 10, whose handling moves aMap's camera.
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		init();

		initData();
	}

	/**
	 * Binds the views and registers this activity as click listener for the title buttons and
	 * three rows, plus one shared listener for all four switches; it must run before initData,
	 * which writes into these views.
	 */
	private void initPage() {
		mCon = this;
		findViewById(R.id.right_tv).setOnClickListener(this);
		findViewById(R.id.left_tv).setOnClickListener(this);
		((Button) findViewById(R.id.left_tv)).setText("返回");
		((Button) findViewById(R.id.right_tv)).setText("保存");

		findViewById(R.id.get_new_code_layout).setOnClickListener(this);
		findViewById(R.id.exit_album_layout).setOnClickListener(this);
		findViewById(R.id.invite_code_layout).setOnClickListener(this);

		invisibleButton = (SwitchButton) findViewById(R.id.switch_button_invisible);
		locationButton = (SwitchButton) findViewById(R.id.switch_button_location);
		inviteCodeButton = (SwitchButton) findViewById(R.id.switch_button_invite_code);
		shootTimeButton = (SwitchButton) findViewById(R.id.switch_button_shoot_time);

		albumName = (EditText) findViewById(R.id.album_name_et);
		albumLocation = (EditText) findViewById(R.id.album_location_et);

		shootBegin = (TextView) findViewById(R.id.shoot_begin_tv);
		shootEnd = (TextView) findViewById(R.id.shoot_end_tv);

		inviteCode = (TextView) findViewById(R.id.invite_code_tv);

		locationButton.setOnCheckedChangeListener(listener);
		invisibleButton.setOnCheckedChangeListener(listener);
		inviteCodeButton.setOnCheckedChangeListener(listener);
		shootTimeButton.setOnCheckedChangeListener(listener);
	}

	private void initData() {
		if (data != null) {
			albumsid = data.getAlbumsid();
			albumName.setText(data.getTitle());
			// Status 1 means the album is visible, so the open hint replaces the closed one.
			if (data.getStatus() == 1) {
				invisibleStatus = 1;
				invisibleButton.setTrue();
				findViewById(R.id.open_hint_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.close_hint_layout).setVisibility(View.GONE);
			}
			if (data.getInvite_code_status() == 1) {
				inviteCodeButton.setTrue();
				inviteCodeStatus = 1;
				inviteCode.setText(data.getInvite_code());
				findViewById(R.id.invite_code_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.get_new_code_layout).setVisibility(View.VISIBLE);
			}
			if (data.getShoot_status() == 1) {
				shootTimeButton.setTrue();
				shootBegin.setText(data.getShoot_begin());
				shootEnd.setText(data.getShoot_end());
			}
			if (data.getLocation_status() == 1) {
				locationStatus = 1;
				locationButton.setTrue();
				lat = data.getLat();
				lon = data.getLng();
				// A 0,0 position counts as unset and the map stays hidden; otherwise message 10
				// centres the camera once the handler runs.
				if (lat == 0 && lon == 0) {
					mapView.setVisibility(View.GONE);
				} else {
					handler.sendEmptyMessage(10);
				}
			} else {
				findViewById(R.id.location_layout).setVisibility(View.GONE);
				mapView.setVisibility(View.GONE);
			}
			if (!StringUtils.isEmpty(data.getLocation())) {
				albumLocation.setText(data.getLocation());
			}
			// Any user other than the owner gets a read-only page: Save is hidden, a disabling
			// layout is shown, and the switches, text fields and editable rows are disabled.
			if (data.getUserid() != Constants.userinfo.getUserid()) {
				findViewById(R.id.right_tv).setVisibility(View.GONE);
				findViewById(R.id.disable_layout).setVisibility(View.VISIBLE);
				shootTimeButton.setEnabled(false);
				locationButton.setEnabled(false);
				invisibleButton.setEnabled(false);
				inviteCodeButton.setEnabled(false);
				albumName.setEnabled(false);
				albumLocation.setEnabled(false);
				findViewById(R.id.get_new_code_layout).setEnabled(false);
				findViewById(R.id.shoot_begin_layout).setEnabled(false);
				findViewById(R.id.shoot_end_layout).setEnabled(false);
			} else {
				isHost = true;
			}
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
			// Only a completely empty name blocks saving; a name of just spaces passes here and is
			// then left out by postData's trimmed check.
			if (!"".equals(albumName.getText().toString())) {
				postData();
			} else {
				toast(this, "影集名字不能为空");
			}
			break;
		case R.id.exit_album_layout:
			// Bottom dialog for leaving the album: the owner sees only delete-album, while members
			// choose to keep or delete their photos.
			final Dialog dialog = new Dialog(this, R.style.AnimBottomStyle);
			dialog.setCanceledOnTouchOutside(false);
			dialog.getWindow().setGravity(Gravity.BOTTOM);
			dialog.show();
			dialog.setContentView(R.layout.dialog_exit_album);
			if (isHost) {
				dialog.findViewById(R.id.exit_not_del_photo_tv).setVisibility(View.GONE);
				dialog.findViewById(R.id.exit_del_photo_tv).setVisibility(View.GONE);
				dialog.findViewById(R.id.exit_del_album_tv).setVisibility(View.VISIBLE);
			} else {
				dialog.findViewById(R.id.exit_not_del_photo_tv).setVisibility(View.VISIBLE);
				dialog.findViewById(R.id.exit_del_photo_tv).setVisibility(View.VISIBLE);
				dialog.findViewById(R.id.exit_del_album_tv).setVisibility(View.GONE);
			}
			dialog.findViewById(R.id.exit_not_del_photo_tv).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 不删除照片
					del = 0;
					QuitAlbumData();
					dialog.dismiss();
				}
			});
			dialog.findViewById(R.id.exit_del_photo_tv).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 删除照片
					del = 1;
					QuitAlbumData();
					dialog.dismiss();
				}
			});
			dialog.findViewById(R.id.exit_del_album_tv).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 删除影集
					del = 1;
					QuitAlbumData();
					dialog.dismiss();
				}
			});
			dialog.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			break;
		case R.id.invite_code_layout:
			// Only the owner gets the copy dialog; for other users the tap does nothing.
			if (data.getUserid() == Constants.userinfo.getUserid()) {
				final Dialog copyCodeDialog = new Dialog(this, R.style.AnimBottomStyle);
				copyCodeDialog.setCanceledOnTouchOutside(false);
				copyCodeDialog.getWindow().setGravity(Gravity.BOTTOM);
				copyCodeDialog.show();
				copyCodeDialog.setContentView(R.layout.dialog_copy_code);
				copyCodeDialog.findViewById(R.id.copy_album_code_tv).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						copy(inviteCode.getText().toString(), mCon);
						copyCodeDialog.dismiss();
					}
				});
				copyCodeDialog.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						copyCodeDialog.dismiss();
					}
				});
			}
			break;
		case R.id.get_new_code_layout:
			getNewInviteCodeData();
			break;
		}
	}

	/**
	 * Copies the trimmed text through the text-based ClipboardManager; content must not be null.
	 */
	public static void copy(String content, Context context) {
		// 得到剪贴板管理器
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(content.trim());
	}

	/**
	 * Title and location are added only when non-blank after trimming, coordinates only while
	 * location is on, and shoot times only while the shoot switch is on.
	 */
	private void postData() {
		loadingDialog();
		AlbumSettingsRequest request = new AlbumSettingsRequest();
		request.setAlbumsid(albumsid);
		if (!StringUtils.isEmpty(albumName.getText().toString().trim()))
			request.setTitle(albumName.getText().toString().trim());
		if (!StringUtils.isEmpty(albumLocation.getText().toString().trim()))
			request.setLocation(albumLocation.getText().toString().trim());
		// String.valueOf of an int is never empty, so each status flag is always sent.
		if (!StringUtils.isEmpty(String.valueOf(invisibleStatus)))
			request.setStatus(invisibleStatus);
		if (!StringUtils.isEmpty(String.valueOf(locationStatus)))
			request.setLocation_status(locationStatus);
		if (locationStatus == 1) {
			request.setLat(lat);
			request.setLng(lon);
		}
		if (!StringUtils.isEmpty(String.valueOf(inviteCodeStatus)))
			request.setInvite_code_status(inviteCodeStatus);
		if (!StringUtils.isEmpty(String.valueOf(shootTimeStatus)))
			request.setShoot_status(shootTimeStatus);
		if (shootTimeStatus == 1) {
			request.setShoot_begin(shootBegin.getText().toString());
			request.setShoot_end(shootEnd.getText().toString());
		}
		// The reply arrives at handler: 102 shows success and finishes this page, while -1 or 1
		// shows the message text.
		new AlbumSettingsHandler(handler).excute(request);
	}

	private void getNewInviteCodeData() {
		loadingDialog();
		GetNewInviteCodeRequest request = new GetNewInviteCodeRequest();
		request.setAlbumsid(albumsid);
		new GetNewInviteCodeHandler(handler).excute(request);
	}

	// 退出影集
	private void QuitAlbumData() {
		loadingDialog();
		QuitAlbumRequest request = new QuitAlbumRequest();
		request.setAlbumsid(albumsid);
		request.setDel(del);
		new QuitAlbumHandler(handler).excute(request);
	}

	/**
	 * Receives the request replies and the local map message 10; for every message it first closes
	 * the loading dialog, then dispatches on msg.what.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			closeLoadingDialog();
			switch (msg.what) {
			case -1:
			case 1:
				// 错误信息
				toast(mCon, (String) msg.obj);
				break;
			case 10:
				// 定位
				aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(lat, lon), 15, 0,
						0)));
				break;
			// 获取邀请码
			case 101:
				// msg.obj carries the new code as a String; it replaces the shown code but not the
				// code stored in data.
				String datas = (String) msg.obj;
				inviteCode.setText(datas);
				AppSetting.setRefreshAlbumInfo(AlbumSettingActivity.this.mCon, true);
				break;
			// 修改影集设置
			case 102:
				toast(AlbumSettingActivity.this, "修改成功");
				// Both refresh flags are set in AppSetting before the page closes, so screens that
				// read them can reload the album.
				AppSetting.setRefreshAlbumInfo(AlbumSettingActivity.this.mCon, true);
				AppSetting.setRefreshAlbumMsg(AlbumSettingActivity.this.mCon, true);
				finish();
				break;
			// 退出影集
			case 103:
				toast(AlbumSettingActivity.this, "成功退出此影集");
				// Opens MainActivity after quitting; this page itself is not finished here.
				Intent intent = new Intent(AlbumSettingActivity.this, MainActivity.class);
				startActivity(intent);
				break;
			}
		};
	};

	// 开启和关闭的事件
	CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.switch_button_invisible:
				// 影集可见性
				if (isChecked) {
					invisibleStatus = 1;
					findViewById(R.id.open_hint_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.close_hint_layout).setVisibility(View.GONE);
				} else {
					invisibleStatus = 0;
					findViewById(R.id.open_hint_layout).setVisibility(View.GONE);
					findViewById(R.id.close_hint_layout).setVisibility(View.VISIBLE);
				}
				break;
			case R.id.switch_button_location:
				// 定位可见性
				if (isChecked) {
					locationStatus = 1;
					findViewById(R.id.location_layout).setVisibility(View.VISIBLE);
					// Turning location on shows the map only if the album came with coordinates
					// other than 0,0.
					if (lat == 0 && lon == 0) {
						mapView.setVisibility(View.GONE);
					} else {
						handler.sendEmptyMessage(10);
						mapView.setVisibility(View.VISIBLE);
					}
				} else {
					locationStatus = 0;
					findViewById(R.id.location_layout).setVisibility(View.GONE);
					mapView.setVisibility(View.GONE);
				}
				break;
			case R.id.switch_button_invite_code:
				// 影集邀请码可见性
				if (isChecked) {
					inviteCodeStatus = 1;
					findViewById(R.id.invite_code_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.get_new_code_layout).setVisibility(View.VISIBLE);
					// Turning the code back on restores the code from data, even if message 101
					// has since shown a newer one.
					inviteCode.setText(data.getInvite_code());
				} else {
					inviteCodeStatus = 0;
					findViewById(R.id.invite_code_layout).setVisibility(View.GONE);
					findViewById(R.id.get_new_code_layout).setVisibility(View.GONE);
				}
				break;
			case R.id.switch_button_shoot_time:
				// 影集拍摄时间可见性
				if (isChecked) {
					shootTimeStatus = 1;
					findViewById(R.id.shoot_begin_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.shoot_end_layout).setVisibility(View.VISIBLE);
				} else {
					shootTimeStatus = 0;
					findViewById(R.id.shoot_begin_layout).setVisibility(View.GONE);
					findViewById(R.id.shoot_end_layout).setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// Fetched only once; later calls keep the existing instance, which case 10 of the handler
		// depends on.
		if (aMap == null) {
			aMap = mapView.getMap();
		}
	}

	/**
	 * 设置一些amap的属性
	 */
	@SuppressWarnings("unused")
	private void setUpMap() {
		// 自定义系统定位小蓝点
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));// 设置小蓝点的图标
		myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
		myLocationStyle.strokeWidth(5.0f);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。

		aMap.getUiSettings().setZoomControlsEnabled(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The AMap MapView needs the activity lifecycle forwarded to it, so each callback here
		// calls the matching mapView method.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// Drops view and data references, clears aMap, then destroys the map view before super
		// runs.
		mCon = null;
		data = null;
		invisibleButton = null;
		locationButton = null;
		inviteCodeButton = null;
		shootTimeButton = null;
		inviteCode = null;
		albumName = null;
		albumLocation = null;
		shootBegin = null;
		shootEnd = null;

		aMap = null;
		mapView.onDestroy();
		super.onDestroy();
	}
}
