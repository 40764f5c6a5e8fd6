/*
 * Screen that creates a photo album from a list of photo paths passed in the launching intent. The
 * first path is used as the cover. On start it schedules two delayed handler messages. The first,
 * after 200 ms, sets up the map and the geocoder. The second, after 2 s, reads the cover's EXIF
 * position and date; a position then centers the map and asks for a reverse geocode that fills the
 * location field. The right title button sends a create request whose outcome comes back as a
 * message to the same handler: code 0 opens the invite screen, and codes -1 and 1 show a toast.
 */
package com.talbevel.inshare.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.talbevel.inshare.R;
import com.talbevel.inshare.http.httphandler.CreateAlbumHandler;
import com.talbevel.inshare.http.request.CreateAlbumRequest;
import com.talbevel.inshare.http.response.CreateAlbumResponseData;
import com.talbevel.inshare.util.StringUtils;
import com.talbevel.inshare.view.SwitchButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 创建影集页面
 */
public class CreateAlbumActivity extends BaseActivity implements
		GeocodeSearch.OnGeocodeSearchListener, CompoundButton.OnCheckedChangeListener {
	private SwitchButton invisibleButton;

	private Context mCon;

	/**
	 * Visibility value sent with the request: 0 until the switch is turned on, then 1 while it
	 * stays checked.
	 */
	private int status;

	private EditText albumName;

	private ArrayList<String> photos;

	private EditText albumLocation;

	private GeocodeSearch geocoderSearch;

	/**
	 * Read from the cover's EXIF data. Zero means no position, so postData leaves zero values out
	 * of the request.
	 */
	private float lat, lon;

	private String cover;// 当前相册封面

	/**
	 * EXIF date string of the cover. It stays null, and is sent as null, when the photo has no
	 * date tag.
	 */
	private String shoot_time;

	private String addressName;
	private MapView mapView;
	private AMap aMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_album_activity);
		Intent intent = getIntent();
		photos = intent.getStringArrayListExtra("photos");
		// A missing extra becomes an empty list, so the size check and the later bundle never see
		// null. With no photos, cover stays null and the EXIF step does nothing.
		if (photos == null) {
			photos = new ArrayList<String>();
		}
		if (photos.size() > 0)
			cover = photos.get(0);
		setTitle("创建影集");
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		// Map and geocoder setup is delayed by 200 ms. It must run before message 12 (2 s later),
		// because message 10 uses aMap and geocoderSearch.
		handler.sendEmptyMessageDelayed(11, 200);
		initPage();
	}

	/**
	 * 构造地理编码请求,得到逆地理编码数据
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				GeocodeSearch.AMAP);// 第一个参数表示一个Latlng(经纬度），第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		// The call is asynchronous. The answer arrives in onRegeocodeSearched, which writes the
		// address into the location field.
		geocoderSearch.getFromLocationAsyn(query);
	}

	private void initPage() {
		mCon = CreateAlbumActivity.this;
		findViewById(R.id.right_tv).setOnClickListener(this);
		findViewById(R.id.left_tv).setOnClickListener(this);
		findViewById(R.id.shoot_begin_layout).setOnClickListener(this);
		findViewById(R.id.shoot_end_layout).setOnClickListener(this);
		invisibleButton = (SwitchButton) findViewById(R.id.switch_button_invisible);
		invisibleButton.setOnCheckedChangeListener(listener);
		albumName = (EditText) findViewById(R.id.album_name_et);
		albumLocation = (EditText) findViewById(R.id.album_location_et);
		invisibleButton.setOnCheckedChangeListener(this);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());
		String date = formatter.format(curDate);
		// The hint is today's date in yyyy-MM-dd form plus a suffix. It becomes the title when the
		// name field is left empty.
		albumName.setHint(date + " 影集");
		handler.sendEmptyMessageDelayed(12, 2000);
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left_tv:// 返回
			finish();
			break;
		case R.id.right_tv:// 创建
			// An empty name falls back to the date hint, so a title is always sent.
			if (!"".equals(albumName.getText().toString())) {
				postData(albumName.getText().toString());
			} else {
				postData(albumName.getHint().toString());
			}
			break;
		}
	}

	private void postData(String albumName) {
		loadingDialog();
		CreateAlbumRequest request = new CreateAlbumRequest();
		request.setTitle(albumName);
		// The location is set only when the field has text.
		if (!"".equals(albumLocation.getText().toString())) {
			request.setLocation(albumLocation.getText().toString());
		}
		request.setStatus(status);
		// Zero is the unset marker, so a coordinate of exactly 0 is also left out.
		if (lat != 0) {
			request.setLat(lat);
		}
		if (lon != 0) {
			request.setLng(lon);
		}
		// Either the EXIF date or null, if message 12 has not found one yet.
		request.setShoot_time(shoot_time);
		new CreateAlbumHandler(handler).excute(request);

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.switch_button_invisible:// 是否公开
			// Checked means status 1 with the open hint shown. Unchecked means status 0 with the
			// closed hint shown.
			if (isChecked) {
				status = 1;
				findViewById(R.id.open_hint_layout)
						.setVisibility(View.VISIBLE);
				findViewById(R.id.close_hint_layout).setVisibility(View.GONE);
			} else {
				status = 0;
				findViewById(R.id.open_hint_layout).setVisibility(View.GONE);
				findViewById(R.id.close_hint_layout)
						.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	private void init() {

		// The map is fetched only once. The geocoder is rebuilt and its listener attached on every
		// call.
		if (aMap == null) {
			aMap = mapView.getMap();

		}
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);

	}

	private void setUpMap() {
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.location_marker));// 设置小蓝点的图标
		myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
		myLocationStyle.strokeWidth(5.0f);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示，非必需设置。

		aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
		aMap.getUiSettings().setZoomControlsEnabled(false);// 去掉缩放控件
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		// The delayed init (11) and EXIF read (12) must not reach a destroyed screen and map.
		handler.removeCallbacksAndMessages(null);
		invisibleButton = null;
		albumName = null;
		photos = null;
		System.gc();
		super.onDestroy();
		mapView.onDestroy();
	}

	/**
	 * 逆地理编码回调
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only a code of 0 with a full address is shown. Any other code gives a network toast, and
		// an empty result gives a no-data toast.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				// A fixed suffix is appended before the address fills the location field, where
				// postData later picks it up.
				addressName = result.getRegeocodeAddress().getFormatAddress()
						+ "附近";

				albumLocation.setText(addressName);

			} else {
				toast(this, "对不起，没有搜索到相关数据！");
			}
		} else {
			toast(this, "搜索失败,请检查网络连接！");
		}
	}

	/**
	 * 地理编码查询回调
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {

	}
	/**
	 * Swaps the two hint layouts only; it never changes status.
	 */
	CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				findViewById(R.id.open_hint_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.close_hint_layout).setVisibility(View.GONE);
			} else {
				findViewById(R.id.open_hint_layout).setVisibility(View.GONE);
				findViewById(R.id.close_hint_layout)
						.setVisibility(View.VISIBLE);
			}
		}
	};
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message closes the loading dialog first, including the map and EXIF ones.
			closeLoadingDialog();
			switch (msg.what) {
			case 0:
				// On code 0, msg.obj is taken as the created album's data. A null payload leaves
				// this screen open with no feedback.
				CreateAlbumResponseData data = (CreateAlbumResponseData) msg.obj;
				if (data != null) {
					// Closes the photo selection screen through its static instance. Then it opens
					// InviteActivity with the invite code, title, album id and the same photo
					// list, and closes this screen.
					SelectPhotosActivity.instance.finish();
					Intent intent = new Intent(mCon, InviteActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("invite_code",
							data.getInvite_code());
					bundle.putString("title", data.getTitle());
					bundle.putInt("albumsid", data.getAlbumsid());
					bundle.putString("albumName", data.getTitle());
					bundle.putStringArrayList("photos", photos);
					intent.putExtras(bundle);
					mCon.startActivity(intent);
					finish();
				}
				break;
			case -1:
			case 1:
				toast(mCon, (String) msg.obj);
				break;
			case 10:
				// Centers the map on the EXIF position at zoom 15 with no tilt or bearing, then
				// reverse-geocodes that point.
				aMap.moveCamera(CameraUpdateFactory
						.newCameraPosition(new CameraPosition(new LatLng(lat,
								lon), 15, 0, 0)));
				getAddress(new LatLonPoint(lat, lon));
				break;
			case 11:
				init();
				break;
			case 12:
				// With no cover, lat, lon and shoot_time keep their defaults, and the map keeps
				// its layout visibility.
				if (!StringUtils.isEmpty(cover)) {
					try {
						ExifInterface exifInterface = new ExifInterface(cover);
						final float[] latLng = new float[2];
						exifInterface.getLatLong(latLng);
						// The array keeps its zero start values when no position is read, so 0,0
						// counts as no position and the map is hidden.
						if (latLng[0] == 0 && latLng[1] == 0) {
							findViewById(R.id.map).setVisibility(View.GONE);
						} else {
							lat = latLng[0];
							lon = latLng[1];
							// Only a real position triggers the map move and the address lookup
							// through message 10.
							handler.sendEmptyMessage(10);
							findViewById(R.id.map).setVisibility(View.VISIBLE);
						}

						String time = exifInterface
								.getAttribute(ExifInterface.TAG_DATETIME);
						if (time != null) {
							shoot_time = time;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}

		}
	};

}
