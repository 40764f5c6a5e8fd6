/*
 * Lists the device's images from the MediaStore and lets the user pick some, either as a
 * day-grouped list (isSort) or as a flat grid, with any whose file names appear in an incoming
 * ImageJson already picked. onCreate must call loadPhotos first, because pickedPhotos and both
 * adapters read the photos list it fills. "Done" sends the picked paths to CreateAlbumActivity, or
 * for an upload to PhotoDescribeActivity along with albumsid. The adapter in use is kept in
 * adapter, so resume, pause and destroy reach it whichever view is shown.
 */
package com.talbevel.inshare.activitys;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.talbevel.inshare.R;
import com.talbevel.inshare.adapter.AbsImageBaseAdapter;
import com.talbevel.inshare.adapter.SelectPhotosAdapter;
import com.talbevel.inshare.adapter.SelectPhotosListAdapter;
import com.talbevel.inshare.beans.ImageJson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * 选择照片：手机里的照片，isSort 时按拍摄日分组 (每组可"选择全部")，否则为网格。完成后去创建影集，
 * isUpload 时去给影集 albumsid 上传。CreateAlbumActivity 和 PhotoDescribeActivity 做完后用 instance 关掉它。
 */
public class SelectPhotosActivity extends BaseActivity {

	/**
	 * Static and overwritten by each onCreate, so it always points at the newest instance.
	 */
	static SelectPhotosActivity instance = null;

	private boolean isSort, isUpload;
	/**
	 * 0 when the extra is missing.
	 */
	private int albumsid;
	/** 手机里的照片路径，新的在前 */
	private ArrayList<String> photos = new ArrayList<String>();
	private SelectPhotosListAdapter listAdapter;
	private SelectPhotosAdapter gridAdapter;
	/** whichever of the two is shown */
	private AbsImageBaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_photos_activity);
		instance = this;
		setTitle("选择照片");
		isSort = getIntent().getBooleanExtra("isSort", false);
		isUpload = getIntent().getBooleanExtra("isUpload", false);
		albumsid = getIntent().getIntExtra("albumsid", 0);
		findViewById(R.id.left_tv).setOnClickListener(this);
		findViewById(R.id.right_tv).setOnClickListener(this);
		((Button) findViewById(R.id.right_tv)).setText("完成");
		// days keeps labels in first-seen order, and dayPhotos maps each label to that day's
		// paths.
		ArrayList<String> days = new ArrayList<String>();
		Hashtable<String, ArrayList<String>> dayPhotos = new Hashtable<String, ArrayList<String>>();
		loadPhotos(days, dayPhotos);
		ArrayList<String> picked = pickedPhotos((ImageJson) getIntent().getSerializableExtra("imageJson"));
		if (isSort) {
			initList(days, dayPhotos, picked);
		} else {
			initGrid(picked);
		}
	}

	/**
	 * Reads the device's photos newest first and groups them by the day they were taken. Day
	 * labels such as "2014年05月06日" hold no '.', which SelectPhotosListAdapter takes as a photo row.
	 */
	private void loadPhotos(ArrayList<String> days, Hashtable<String, ArrayList<String>> dayPhotos) {
		// Sorting by DATE_TAKEN descending makes both photos and each day's list newest first.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN }, null, null,
				MediaStore.Images.Media.DATE_TAKEN + " DESC");
		// With a null cursor, photos and days stay empty and the screen shows nothing.
		if (cursor == null) {
			return;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
		while (cursor.moveToNext()) {
			String path = cursor.getString(0);
			// DATE_TAKEN is in milliseconds; it is formatted in the device's default time zone, so
			// a photo is grouped under its local day.
			String day = format.format(new Date(cursor.getLong(1)));
			photos.add(path);
			// The first photo of a day adds its label; because rows arrive newest first, days ends
			// up newest day first.
			if (!dayPhotos.containsKey(day)) {
				days.add(day);
				dayPhotos.put(day, new ArrayList<String>());
			}
			dayPhotos.get(day).add(path);
		}
		cursor.close();
	}

	/** The device photos whose file name matches one in imageJson. */
	private ArrayList<String> pickedPhotos(ImageJson imageJson) {
		ArrayList<String> picked = new ArrayList<String>();
		if (imageJson == null || imageJson.getImages() == null) {
			return picked;
		}
		ArrayList<String> names = new ArrayList<String>();
		for (String image : imageJson.getImages()) {
			// Matching is by file name only: for "a/b/IMG_1.jpg" the key is "IMG_1.jpg", so every
			// device photo with that name, in any folder, gets picked.
			names.add(image.substring(image.lastIndexOf("/") + 1));
		}
		for (String path : photos) {
			if (names.contains(path.substring(path.lastIndexOf("/") + 1))) {
				picked.add(path);
			}
		}
		return picked;
	}

	/** One row per day label, then that day's photos three to a row. */
	private void initList(ArrayList<String> days, Hashtable<String, ArrayList<String>> dayPhotos,
			ArrayList<String> picked) {
		// Keys are row positions taken from data.size() at insert time, so the map acts as an
		// ordered list. Example: a day with 7 photos gives a label row, then rows of 3, 3 and 1
		// photos.
		HashMap<Integer, ArrayList<String>> data = new HashMap<Integer, ArrayList<String>>();
		for (String day : days) {
			ArrayList<String> label = new ArrayList<String>();
			label.add(day);
			data.put(data.size(), label);
			ArrayList<String> dayList = dayPhotos.get(day);
			for (int i = 0; i < dayList.size(); i += 3) {
				// subList is copied so each row owns its own list instead of a view over dayList.
				data.put(data.size(), new ArrayList<String>(dayList.subList(i, Math.min(i + 3, dayList.size()))));
			}
		}
		listAdapter = new SelectPhotosListAdapter(this, data, photos);
		listAdapter.setAlbumsDate(dayPhotos);
		listAdapter.setAlbumDays(days);
		// Both structures are filled because getSelected reads selectPhotos; preselected photos
		// therefore come first in the returned order.
		for (String path : picked) {
			listAdapter.isSelected.put(path, true);
			listAdapter.selectPhotos.add(path);
		}
		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setVisibility(View.VISIBLE);
		listView.setAdapter(listAdapter);
		adapter = listAdapter;
	}

	private void initGrid(ArrayList<String> picked) {
		gridAdapter = new SelectPhotosAdapter(this, photos);
		for (String path : picked) {
			// The grid keys selection by position in photos; indexOf gives the first matching
			// path.
			gridAdapter.isSelected.put(photos.indexOf(path), true);
		}
		GridView gridView = (GridView) findViewById(R.id.gridView);
		gridView.setVisibility(View.VISIBLE);
		gridView.setAdapter(gridAdapter);
		adapter = gridAdapter;
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Toggles the tapped photo's flag, then redraws so its mark updates.
				gridAdapter.isSelected.put(position, !gridAdapter.isSelected.get(position));
				gridAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// adapter is always set in onCreate by initList or initGrid before any lifecycle callback
		// reaches here.
		adapter.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		adapter.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter.release();
	}

	/** The picked photos: in picking order by day, in the grid's order otherwise. */
	private ArrayList<String> getSelected() {
		if (isSort) {
			// A copy, so later changes in the adapter do not alter the list put into the Intent.
			return new ArrayList<String>(listAdapter.selectPhotos);
		}
		ArrayList<String> selected = new ArrayList<String>();
		for (int i = 0; i < photos.size(); i++) {
			if (gridAdapter.isSelected.get(i)) {
				selected.add(photos.get(i));
			}
		}
		return selected;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left_tv:
			finish();
			break;
		case R.id.right_tv:
			// This screen is not finished here.
			ArrayList<String> selected = getSelected();
			Intent intent = new Intent();
			if (isUpload) {
				// PhotoDescribeActivity shows the first photo, so an upload needs at least one.
				if (selected.size() == 0) {
					toast(this, "请选择照片");
					break;
				}
				intent.setClass(this, PhotoDescribeActivity.class);
				intent.putExtra("albumsid", albumsid);
			} else {
				// Creating an album accepts an empty selection; only the upload path refuses one.
				intent.setClass(this, CreateAlbumActivity.class);
			}
			intent.putStringArrayListExtra("photos", selected);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
