/*
 * Notice screen. onCreate sets up a list and asks NoticeListHandler for the current user's
 * notices, using a plain BaseRequest with no extra fields. The Handler closes the loading dialog
 * on every message. On code 0 it replaces the list and shows a toast if the list comes back empty;
 * on -1 or 1 it toasts the error text. Each row shows the notice's content and creation time.
 */
package com.talbevel.inshare.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talbevel.inshare.R;
import com.talbevel.inshare.http.httphandler.NoticeListHandler;
import com.talbevel.inshare.http.request.BaseRequest;
import com.talbevel.inshare.http.response.NoticeListResponseData;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知：列出当前用户的通知；服务器在列出时把它们标为已读
 */
public class InformActivity extends BaseActivity {

	private List<NoticeListResponseData> noticeList = new ArrayList<NoticeListResponseData>();
	private BaseAdapter adapter;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			closeLoadingDialog();
			switch (msg.what) {
			case 0:
				noticeList.clear();
				// The whole list is replaced, so a second answer never duplicates rows.
				noticeList.addAll((List<NoticeListResponseData>) msg.obj);
				adapter.notifyDataSetChanged();
				// The toast shows after the list has been cleared, so an empty answer leaves no
				// stale rows behind it.
				if (noticeList.isEmpty()) {
					toast(InformActivity.this, "暂无通知");
				}
				break;
			case -1:
			case 1:
				toast(InformActivity.this, (String) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inform_activity);
		setTitle("通知");
		((Button) findViewById(R.id.left_tv)).setText("返回");
		findViewById(R.id.left_tv).setOnClickListener(this);
		// The adapter is built before the request is sent because the Handler calls
		// notifyDataSetChanged on it.
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return noticeList.size();
			}

			@Override
			public Object getItem(int position) {
				return noticeList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.inform_item, null);
				}
				NoticeListResponseData notice = noticeList.get(position);
				((TextView) convertView.findViewById(R.id.detail_tv)).setText(notice.getContent());
				((TextView) convertView.findViewById(R.id.date_tv)).setText(notice.getCreated_time());
				return convertView;
			}
		};
		((ListView) findViewById(R.id.listview)).setAdapter(adapter);
		loadingDialog();
		new NoticeListHandler(handler).excute(new BaseRequest());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.left_tv) {
			finish();
		}
	}
}
