/*
 * Message screen for one album. onCreate sets up the list, then sends two requests for albumsid:
 * AlbumMsgListHandler fetches the messages and ReadAlbumMsgHandler marks them read. Both report to
 * one Handler, so any message from either closes the loading dialog and a failure from either
 * shows a toast. Code 0 replaces the list with the returned messages. Each row shows the title,
 * the time and, when the message has one, its image.
 */
package com.talbevel.inshare.activitys;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talbevel.inshare.R;
import com.talbevel.inshare.beans.MsgJson;
import com.talbevel.inshare.http.httphandler.AlbumMsgListHandler;
import com.talbevel.inshare.http.httphandler.ReadAlbumMsgHandler;
import com.talbevel.inshare.http.request.AlbumMsgListRequest;
import com.talbevel.inshare.http.request.ReadAlbumMsgRequest;
import com.talbevel.inshare.lib.sdk.BitmapUtils;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;
import com.talbevel.inshare.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 影集 albumsid 的消息：加入申请和更新。打开即把它们标为已读。
 */
public class AlbumMsgActivity extends BaseActivity {

	/**
	 * Taken from the intent, and 0 when absent; the same value goes into both requests.
	 */
	private int albumsid;
	private List<MsgJson> msgList = new ArrayList<MsgJson>();
	private BaseAdapter adapter;
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig imageDisplayConfig;

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			closeLoadingDialog();
			switch (msg.what) {
			case 0:
				msgList.clear();
				msgList.addAll((List<MsgJson>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case -1:
			case 1:
				toast(AlbumMsgActivity.this, (String) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_msg_activity);
		setTitle("影集消息");
		albumsid = getIntent().getIntExtra("albumsid", 0);
		findViewById(R.id.left_tv).setOnClickListener(this);
		bitmapUtils = new BitmapUtils(this);
		imageDisplayConfig = new BitmapDisplayConfig();
		imageDisplayConfig.setLoadFailedDrawable(getResources().getDrawable(R.drawable.default_photo));
		imageDisplayConfig.setLoadingDrawable(getResources().getDrawable(R.drawable.default_photo));
		// The default photo shows while loading and on failure. RGB_565 keeps decoded message
		// photos at two bytes per pixel.
		imageDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		adapter = new AlbumMsgAdapter();
		((ListView) findViewById(R.id.listview)).setAdapter(adapter);
		loadingDialog();
		AlbumMsgListRequest request = new AlbumMsgListRequest();
		request.setAlbumsid(albumsid);
		new AlbumMsgListHandler(handler).excute(request);
		// The read request is sent without waiting for the list and reports to the same handler.
		ReadAlbumMsgRequest readRequest = new ReadAlbumMsgRequest();
		readRequest.setAlbumsid(albumsid);
		new ReadAlbumMsgHandler(handler).excute(readRequest);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.left_tv) {
			finish();
		}
	}

	/** One message: its text and time, and the uploaded photo when it has one. */
	private class AlbumMsgAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return msgList.size();
		}

		@Override
		public Object getItem(int position) {
			return msgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Every row uses the same left-aligned layout, whatever the message.
				convertView = getLayoutInflater().inflate(R.layout.album_msg_item_left, null);
			}
			MsgJson json = msgList.get(position);
			((TextView) convertView.findViewById(R.id.typeText_tv)).setText(json.getTitle());
			((TextView) convertView.findViewById(R.id.time_tv)).setText(json.getCreated_time());
			ImageView imageIv = (ImageView) convertView.findViewById(R.id.typeUpload1_iv);
			// Visibility is set in both branches because rows are recycled. Otherwise a row that
			// showed a photo would keep it for a message without one.
			if (StringUtils.isEmpty(json.getImage())) {
				imageIv.setVisibility(View.GONE);
			} else {
				imageIv.setVisibility(View.VISIBLE);
				bitmapUtils.display(imageIv, json.getImage(), imageDisplayConfig);
			}
			return convertView;
		}
	}
}
