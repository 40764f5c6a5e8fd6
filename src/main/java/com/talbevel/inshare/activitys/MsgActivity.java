/*
 * Shows the server's paged message list with an unread-notice header. Three HTTP handlers report
 * back through one Handler: list pages, the unread count and delete results. Pull-down, a pushed
 * 1011 packet or the stored notice flag on resume all end in MSG_REFRESH, which restarts paging
 * from page 0. Pull-up fetches the next page until an empty page sets noMorePages. The activity
 * stays registered with ProtocalHandler for its lifetime and broadcasts ACTION_REFRESH_BOTTOM_NEWS
 * so the tab bar redraws its dots.
 */
package com.talbevel.inshare.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talbevel.inshare.Constants;
import com.talbevel.inshare.InShareApplication;
import com.talbevel.inshare.R;
import com.talbevel.inshare.adapter.MsgAdapter;
import com.talbevel.inshare.beans.MsgJson;
import com.talbevel.inshare.help.AppSetting;
import com.talbevel.inshare.http.httphandler.DelNoticeHandler;
import com.talbevel.inshare.http.httphandler.MsgListHandler;
import com.talbevel.inshare.http.httphandler.UnreadNoticeMsgHandler;
import com.talbevel.inshare.http.request.BaseRequest;
import com.talbevel.inshare.http.request.DelNoticeRequest;
import com.talbevel.inshare.http.request.MsgListRequest;
import com.talbevel.inshare.http.response.UnreadNoticeMsgResponseData;
import com.talbevel.inshare.packets.InPacket;
import com.talbevel.inshare.sockets.handler.IPacketListener;
import com.talbevel.inshare.sockets.handler.ProtocalHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息
 */
public class MsgActivity extends BaseActivity implements IPacketListener{

	private MsgAdapter adapter;
	private List<MsgJson> msgList;
	private int userid;
	/**
	 * Next page to request; it advances only when a page comes back non-empty.
	 */
	private int page = 0;
	private boolean isDown;// true：从头开始；false：从底部加载
	/**
	 * msgList index of the item last long-pressed, read when the delete succeeds.
	 */
	private int index;
	/**
	 * Set by an empty page; blocks further pull-up requests until MSG_REFRESH clears it.
	 */
	private boolean noMorePages;
	private PullToRefreshListView refreshListView;
	private ListView listView;
     private Context context;
     
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		msgList = new ArrayList<MsgJson>();
		setContentView(R.layout.msg_activity);
		setTitle("消息");
		if(Constants.userinfo!=null){
			// Without user info, userid stays 0 and is sent as such.
			userid=Constants.userinfo.getUserid();
		}	
		
		ProtocalHandler.getInstance().installProcessor(this);
		
		// isDown starts false, so the first page is appended to the empty list.
		getUnreadData();
		initPage();
		loadingDialog();
		getData(page);
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ProtocalHandler.getInstance().UninstallProcessor(this);
	}


	@Override
	protected void onResume() {
		super.onResume();
		isActive = true;
		
		// MainActivity sets this flag when a message arrives while another tab is shown. It is
		// consumed once here and triggers a full reload through message MSG_REFRESH.
		if (AppSetting.isRefreshNotice(this)) {
			AppSetting.setRefreshNotice(this, false);
			handler.sendEmptyMessage(MSG_REFRESH);
		}
		
		// Lets MainActivity redraw its bottom dots from the stored flags.
		Intent intent = new Intent("com.talbevel.inshare.intent.action.ACTION_REFRESH_BOTTOM_NEWS");
        sendBroadcast(intent); 
	}

	private void initPage() {
		context=this;
		refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		refreshListView.setOnRefreshListener(refreshListener);
		listView = refreshListView.getRefreshableView();
		// This header holds the notice row; because list positions count headers, the long-press
		// handler below offsets them.
		listView.addHeaderView(getLayoutInflater().inflate(R.layout.msg_headview, null));
		findViewById(R.id.inform_layout).setOnClickListener(this);
		adapter = new MsgAdapter(this,msgList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// getItemAtPosition goes through the list's header-aware adapter, so the position
				// needs no offset here.
				MsgJson msg = (MsgJson) parent.getItemAtPosition(position);
				Intent intent=new Intent(MsgActivity.this,PhotoInfoActivity.class);
				intent.putExtra("albumsid", msg.getAlbumsid());
				intent.putExtra("imageid", msg.getImageid());
				startActivity(intent);
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Maps a list position to a msgList index, assuming two rows above the first
				// message; example: position 2 becomes index 0.
				index=position-2;
				final MsgJson msg = (MsgJson) parent.getItemAtPosition(position);
				new AlertDialog.Builder(MsgActivity.this).setTitle("提示")
				.setMessage("是否确定删除此消息?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						// The row stays listed until the server answers with 102.
						delMsgData(msg.getMsgId());
						dialog.dismiss();
					}
				}).setNegativeButton("取消", null).show();
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.inform_layout:
				Intent intent=new Intent(this,InformActivity.class);
				startActivity(intent);
				// Clears the notice dot here and in the stored flag; MainActivity picks it up the
				// next time it redraws from the flags.
				findViewById(R.id.new_notice_hint_iv).setVisibility(View.GONE);
				AppSetting.setShowNoticeRedPoint(context, false);
				break;
			default:
				break;
		}
	}

	/**
	 * The result comes back later through the handler, so isDown must already be set to choose
	 * between replacing and appending.
	 */
	private void getData(int page) {
		MsgListRequest request = new MsgListRequest();
		request.setPage(page);
		request.setUserid(userid);
		new MsgListHandler(handler).excute(request);
	}

	/**
	 * noticeid is the message's getMsgId value; on success the handler removes the entry at index.
	 */
	private void delMsgData(int noticeid) {
		DelNoticeRequest request = new DelNoticeRequest();
		request.setNoticeid(noticeid);
		new DelNoticeHandler(handler).excute(request);
	}
	
	private void getUnreadData() {
		BaseRequest request = new BaseRequest();
		new UnreadNoticeMsgHandler(handler).excute(request);
	}
	
	/**
	 * Every message closes the loading dialog, including the internal DISABLE_REFRESH_FROMEND and MSG_REFRESH. Codes: 0 is a
	 * list page, 109 the unread count, 102 a delete success, -1 and 1 are errors carrying a
	 * String, DISABLE_REFRESH_FROMEND means the end of the list, and MSG_REFRESH reloads from page 0.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			closeLoadingDialog();
			switch (msg.what) {
				case 0:
					// A reload replaces the list; a pull-up page is appended. Example: with page 1
					// next, an empty reply sets noMorePages and, 200 ms later, turns off pulling
					// from the end.
					if (isDown) {
						msgList.clear();
					}
					@SuppressWarnings("unchecked")
					List<MsgJson> msgJsons = (List<MsgJson>) msg.obj;
					if (msgJsons != null && msgJsons.size() > 0) {
						msgList.addAll(msgJsons);
						page++;
					} else {
						noMorePages = true;
						handler.sendEmptyMessageDelayed(DISABLE_REFRESH_FROMEND, 200);
					}
					// Also after an empty first page, which has just cleared the list.
					adapter.notifyDataSetChanged();
					break;
				case 109:
					UnreadNoticeMsgResponseData unreadData=(UnreadNoticeMsgResponseData) msg.obj; 
					// Both branches store the flag and broadcast, so the tab bar dot matches the
					// count either way.
					if(unreadData.getUnread_notice()>0){						
						findViewById(R.id.new_notice_hint_iv).setVisibility(View.VISIBLE);
						AppSetting.setShowNoticeRedPoint(context, true);
						Intent intent = new Intent("com.talbevel.inshare.intent.action.ACTION_REFRESH_BOTTOM_NEWS");
				        sendBroadcast(intent);
					}else{                           
						findViewById(R.id.new_notice_hint_iv).setVisibility(View.GONE);
						AppSetting.setShowNoticeRedPoint(context, false);
						Intent intent = new Intent("com.talbevel.inshare.intent.action.ACTION_REFRESH_BOTTOM_NEWS");
				        sendBroadcast(intent);
					}					
				break;
				case 102:
					toast(context, "删除成功");
					// Relies on index still pointing at the long-pressed entry when the reply
					// arrives.
					msgList.remove(index);
					adapter.notifyDataSetChanged();
					break;
				case -1:
				case 1:
					String errMsg=(String) msg.obj;
					toast(context, errMsg);
					break;
				case DISABLE_REFRESH_FROMEND:
					refreshListView.onRefreshComplete();
					refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					break;
				// Resets paging, restores pulling from both ends, then reloads page 0 in replace
				// mode and refreshes the unread count.
				case MSG_REFRESH:
					page = 0;
					noMorePages = false;
					refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
					isDown = true;
					getData(page);
					getUnreadData();
					break;
			}
		}
	};

	private String[] testStr = { "" };
	PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(getApplicationContext(),System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			// Update the LastUpdatedLabel
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// The reload is done by GetDataTask, which sends MSG_REFRESH after its delay.
			isDown = true;

			// Do work to refresh the list here.
			new GetDataTask().execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(getApplicationContext(),System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			// Update the LastUpdatedLabel
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// Append mode: the next page is requested right away, and GetDataTask only closes the
			// pull indicator after its one-second wait.
			isDown = false;
			// Do work to refresh the list here.
			new GetDataTask().execute();
			// After the end of the list nothing is requested; the indicator just closes when
			// GetDataTask finishes.
			if (!noMorePages) {
				getData(page);
			}
		}

	};

	/**
	 * Sleeps one second off the UI thread and posts MSG_REFRESH when in replace mode, then closes
	 * the pull indicator on the UI thread in onPostExecute.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {}

			if (isDown) {
				handler.sendEmptyMessage(MSG_REFRESH);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			refreshListView.onRefreshComplete();
			super.onPostExecute(null);
		}

	}


	/**
	 * A first back press, not a key repeat, asks the application to exit and consumes the key;
	 * every other key returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			InShareApplication.getInstances().exit(this);
			consumed = true;
		}
		return consumed;
	}
	
	/**
	 * Static, so shared by every instance; true between onStart or onResume and onPause or onStop,
	 * and it gates the reload in packetArrived.
	 */
	static  boolean isActive = false;

	
	@Override
	protected void onStart() {
		super.onStart();
		isActive = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isActive = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		isActive = false;
	}
	
	/**
	 * A pushed message packet vibrates when shake is enabled, but reloads the list only while the
	 * activity is active; otherwise the refresh flag set by MainActivity triggers the reload in
	 * onResume.
	 */
	@Override
	public void packetArrived(InPacket in) {
		switch(in.GetServiceType()){
		case 1011:
			if(Constants.userinfo.getOpenshake() == 1)
			     startVibrator();
			if(isActive)
			    handler.sendEmptyMessage(MSG_REFRESH);
			break;
		}
	}

	/**
	 * Accepts every packet; packetArrived acts only on type 1011.
	 */
	@Override
	public boolean accept(InPacket in) {
		return true;
	}

}
