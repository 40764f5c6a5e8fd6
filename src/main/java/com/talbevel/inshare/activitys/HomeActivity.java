/*
 * Shows the user's albums in a pull-to-refresh list, first from a cached JSON reply and then from
 * paged server requests, and opens a dialog or other screens to create or join albums. Requests
 * are sent through handler objects that are given the activity's Handler, and handleMessage acts
 * on each message code: 101 carries a list of albums, 33 carries init data, and 1 and -1 carry
 * text to show. Pull-down and pull-up share the page, isDown and noMorePages fields. Pull-down
 * restarts from page 0 after a one-second wait, while pull-up asks for the next page. Socket
 * packets of service type 1010 trigger a refresh while the screen is in the foreground.
 */
package com.talbevel.inshare.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talbevel.inshare.Constants;
import com.talbevel.inshare.InShareApplication;
import com.talbevel.inshare.R;
import com.talbevel.inshare.adapter.AlbumListAdapter;
import com.talbevel.inshare.help.AppSetting;
import com.talbevel.inshare.http.httphandler.AlbumListHandler;
import com.talbevel.inshare.http.httphandler.InitHandler;
import com.talbevel.inshare.http.httphandler.JoinAlbumWithCodeHandler;
import com.talbevel.inshare.http.request.AlbumListRequest;
import com.talbevel.inshare.http.request.InitRequest;
import com.talbevel.inshare.http.request.JoinAlbumWithCodeRequest;
import com.talbevel.inshare.http.response.AlbumListResponse;
import com.talbevel.inshare.http.response.AlbumListResponseData;
import com.talbevel.inshare.http.response.InitResponseData;
import com.talbevel.inshare.packets.InPacket;
import com.talbevel.inshare.sockets.handler.IPacketListener;
import com.talbevel.inshare.sockets.handler.ProtocalHandler;
import com.talbevel.inshare.util.DatasCache;
import com.talbevel.inshare.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity implements IPacketListener {

	private PullToRefreshListView refreshListView;

	private ListView listView = null;

	private View footView;
	
	/**
	 * This is the adapter's backing list. Cached rows, refreshed pages and later pages all go into
	 * this one instance, which is cleared or added to in place until onDestroy nulls it.
	 */
	private List<AlbumListResponseData> albumList = new ArrayList<AlbumListResponseData>();
	
	private AlbumListAdapter adapter;

	private Dialog dialog;

	private EditText invitationCode;

	/**
	 * Stays 0 when no user info is set at creation. It is used in the cache key and in every album
	 * request.
	 */
	private int userid;

	/**
	 * True when the next album reply should replace the list instead of being appended to it.
	 * Refresh and pull-down set it, and pull-up clears it. GetDataTask also reads it on its
	 * background thread.
	 */
	private boolean isDown ;
	
	/**
	 * Set when an empty page comes back. It stops pull-up requests until a refresh resets it.
	 */
	private boolean noMorePages;
	
	/**
	 * Index of the next page to request; a refresh sets it back to 0.
	 */
	private int page = 0;
	
	private boolean hasNews;
	
	private Context context;
	
	/**
	 * Static, so it holds the foreground state of the latest instance. It is true from onStart or
	 * onResume until onPause, and packetArrived checks it before refreshing.
	 */
	static boolean isActive = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity);
		if (Constants.userinfo != null) {
			userid = Constants.userinfo.getUserid();
		}
		// Registers this screen for socket packets; onDestroy uninstalls it.
		ProtocalHandler.getInstance().installProcessor(this);
		initPage();
		// Messages run in order on the main thread, so the cached list (66) is drawn before the
		// refresh (MSG_REFRESH) starts; both are queued after initPage so the adapter already exists.
		handler.sendEmptyMessage(66);
		isDown = true;
		// This loading dialog is closed by the first handled message whose code is neither 66 nor
		// MSG_REFRESH.
		loadingDialog();
		handler.sendEmptyMessage(MSG_REFRESH);//刷新相册列表
		((InShareApplication)getApplication()).LoginOnChatServer();
		initAppReq();
	}
	
	/*******************获取相册列表缓存********************/
	protected void getAlbumListCache() {
		// The cache key is the list URL followed by the user id; for example, userid 7 appends
		// "7".
		String url = Constants.host.album_list_url+String.valueOf(userid);
		String content = DatasCache.getUrlCache(url);//从缓存中获取数据
		// Nothing changes when there is no cached content, or when the cached reply's code is not
		// 1. Cached rows are added without clearing, and the first 101 reply with isDown true
		// clears them.
		if(!StringUtils.isEmpty(content)){
			Gson gson = new Gson();
			AlbumListResponse albumsResponse = gson.fromJson(content, AlbumListResponse.class);//解析json实体
			int code = albumsResponse.getCode();
			if (code == 1 ) {
				List<AlbumListResponseData> responseData = albumsResponse.getDatas();
				if (responseData != null && responseData.size() > 0) {
					List<AlbumListResponseData> inviteList = new ArrayList<AlbumListResponseData>();
					for (AlbumListResponseData data : responseData) {//邀请中的相册置顶，有更新的相册排在前面
						if (data.getStatus() == 1) {
							inviteList.add(data);
						} else {
							if (data.getUpdate_count()>0) {
								albumList.add(0,data);
							} else {
								albumList.add(data);
							}
						}
					}
					// Example: cached [A invite, B updated, C plain, D updated] becomes [D, B, C]
					// in the loop, and the invites are then put in front, giving [A, D, B, C].
					// Updated albums therefore end up in reverse arrival order.
					albumList.addAll(0, inviteList);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Fields are nulled before the adapter is released and the packet processor removed.
		// handleMessage checks albumList for null, so messages that arrive later are dropped.
		context = null;
		refreshListView = null;
		listView = null;
		footView = null;
		albumList = null;
		dialog = null;
		invitationCode = null;
		super.onDestroy();
		adapter.release();
		ProtocalHandler.getInstance().UninstallProcessor(this);
	}
	
	private void initPage(){
		context = this;
		findViewById(R.id.left_tv).setOnClickListener(this);
		findViewById(R.id.right_tv).setOnClickListener(this);
		refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		refreshListView.setOnRefreshListener(refreshListener);//设置下拉刷新listener
		listView = refreshListView.getRefreshableView();
		listView.setDrawingCacheEnabled(true);
		footView = getLayoutInflater().inflate(R.layout.home_listview_foot,null);//列表底部布局
		// The footer is added before setAdapter, which older ListView versions require.
		listView.addFooterView(footView);
		findViewById(R.id.create_album_tv).setOnClickListener(this);
		adapter = new AlbumListAdapter(this, albumList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				AlbumListResponseData item = (AlbumListResponseData) parent.getItemAtPosition(position);
				int albumsid = item.getAlbumsid();
				Intent intent = new Intent(HomeActivity.this,AlbumInfoActivity.class);
				intent.putExtra("albumsid", albumsid);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		adapter.resume();
		isActive = true;
		// The flag is cleared before refreshing, so one request causes one refresh, and the album
		// message hint is hidden.
		if (AppSetting.isRefreshAlbumMsg(this)) {
			AppSetting.setRefreshAlbumMsg(this,false);
			handler.sendEmptyMessage(MSG_REFRESH);
			findViewById(R.id.album_msg_hint_iv).setVisibility(View.GONE);
		}
		// This broadcast goes out on every resume, whether or not a refresh was requested.
		Intent intent1 = new Intent("com.talbevel.inshare.intent.action.ACTION_REFRESH_BOTTOM_NEWS");
		sendBroadcast(intent1);
	}

	/**
	 * The Handler is created with the activity on the main thread. Messages posted from
	 * GetDataTask, from packetArrived or by request handlers are therefore all handled there, one
	 * at a time.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// After onDestroy the fields are null, so a late reply or delayed message is dropped.
			if (albumList == null) {
				return;
			}
			// Every message but the cache (66) and the refresh (MSG_REFRESH) that starts the request, unknown
			// ones included, closes the loading dialog opened in onCreate.
			if (msg.what != 66 && msg.what != MSG_REFRESH) {
				closeLoadingDialog();
			}
			switch (msg.what) {
			case 102:
			// 102 is handled like MSG_REFRESH: any open create dialog is dismissed and paging restarts
			// from page 0.
			case MSG_REFRESH:{/**刷新相册列表**/
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				page = 0;
				noMorePages = false;
				refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				isDown = true;
				getData(page);
			}
			break;
			case 66:{/**获取相册列表缓存数据**/
				getAlbumListCache();
			}
			break;
			case 101:{/**相册列表请求**/
				// A refresh drops the old rows, cached ones included, before the new page is
				// merged. Pull-up adds the page to the rows already shown.
				if (isDown)	{
					albumList.clear();
				}
				List<AlbumListResponseData> responseData = (List<AlbumListResponseData>) msg.obj;
				if (responseData != null && responseData.size() > 0) {
					List<AlbumListResponseData> inviteList = new ArrayList<AlbumListResponseData>();
					for (AlbumListResponseData data : responseData) {//邀请中的相册置顶，有更新的相册排在前面
						if (data.getStatus() == 1) {
							inviteList.add(data);
						} else {
							if (data.getUpdate_count() > 0) {
								// On a later page, updated albums and, below, invites go to the
								// very top of the whole list, above rows from earlier pages.
								albumList.add(0,data);
							} else {
								albumList.add(data);
							}
						}
					}
					albumList.addAll(0, inviteList);
					adapter.notifyDataSetChanged();
					// The page counter advances only when a non-empty page arrives, so an empty
					// reply asks for the same page again next time unless noMorePages stops it.
					page ++ ;
				} else {
					// An empty page marks the list as complete; DISABLE_REFRESH_FROMEND follows 200 ms later to end
					// the indicator and turn off pull-up.
					noMorePages = true;
					handler.sendEmptyMessageDelayed(DISABLE_REFRESH_FROMEND, 200);
				}
				// When nothing is left to show, the footer is removed and the empty layout is
				// shown instead. The first-install hint appears only once, because the flag is set
				// right away.
				if (albumList.size() == 0) {
					listView.removeFooterView(footView);
					// after the first inflation the id names the inflated view, no longer the ViewStub
					View stub = findViewById(R.id.empty);
					listView.setEmptyView(stub);
					if (AppSetting.isFirstInstall(context)) {
						AppSetting.setFirstInstallFlag(context);
						findViewById(R.id.home_hint_one_iv).setVisibility(View.VISIBLE);
					}
				}
				// The red point is on when any album has a pending request or an update; for
				// example, a single album with request_count 1 is enough. The broadcast is sent in
				// both cases.
				hasNews = false;
				for (AlbumListResponseData albumlist : albumList) {
					if (albumlist.getRequest_count() != 0 || albumlist.getUpdate_count() != 0) {
						hasNews = true;
						break;
					}
				}
				if (!hasNews) {
					AppSetting.setShowAlbumMsgRedPoint(context,false);
					Intent intent = new Intent("com.talbevel.inshare.intent.action.ACTION_REFRESH_BOTTOM_NEWS");
					HomeActivity.this.sendBroadcast(intent);
				} else {
					AppSetting.setShowAlbumMsgRedPoint(context,true);
					Intent intent = new Intent("com.talbevel.inshare.intent.action.ACTION_REFRESH_BOTTOM_NEWS");
					HomeActivity.this.sendBroadcast(intent);
				}
			}
			break;
			case -1:
			case 1:{
				// Codes 1 and -1 carry the text to show in msg.obj.
				toast(context, (String) msg.obj);
			}
			break;
			case 33:{/**初始化请求**/
				InitResponseData data = (InitResponseData) msg.obj;
				if (data != null) {
					// The update dialog is shown only when the reply marks the release as
					// important and the installed version string sorts before the server's.
					// String.compareTo compares character by character, so "1.2" against "1.3"
					// gives a negative result.
					if (data.getImportant() != 0 && InShareApplication.getInstances().getVersion().compareTo(data.getVersion()) < 0) {
						updateDialog(data);
					}
					// These settings are saved whatever the version comparison gives.
					AppSetting.saveAppVersion(context, data.getVersion());
					AppSetting.saveImageRemindDate(context, data.getImage_remind());
					AppSetting.saveImagesRemindCount(context, data.getRemind_count());
				}
			}
			break;

			case DISABLE_REFRESH_FROMEND:{/**数据已全部加载**/
				refreshListView.onRefreshComplete();
				// PULL_FROM_START leaves only pull-down enabled once all pages are loaded; MSG_REFRESH
				// restores BOTH.
				refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
			break;
			default:{
			}
			break;
			}
		}
	};



	PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The label shows the time of this pull.
			String label = DateUtils.formatDateTime(getApplicationContext(),System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			isDown = true;
			// The task waits a second off the main thread and then posts MSG_REFRESH, which
			// restarts paging at 0. The indicator ends when the task finishes.
			new GetDataTask().execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(getApplicationContext(),System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// isDown false keeps GetDataTask from posting MSG_REFRESH, so for pull-up it only ends the
			// indicator after the delay; getData loads the next page.
			isDown = false;
			new GetDataTask().execute();
			// Once noMorePages is set, pull-up sends no request and only ends the indicator.
			if (!noMorePages) {
				getData(page);
			}
		}
	};

	private class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// An interruption is ignored, and the task simply goes on sooner.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			// isDown is read after the sleep, so its value at that moment decides whether a
			// refresh is posted.
			if (isDown) {
				handler.sendEmptyMessage(MSG_REFRESH);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// onPostExecute runs on the UI thread, where the refresh view may be touched once the
			// screen has not been destroyed meanwhile.
			if (refreshListView != null) {
				refreshListView.onRefreshComplete();
			}
			super.onPostExecute(null);
		}
	}
	
	/**
	 * The page and user id go both into the request and into the response handler, which also gets
	 * the activity's Handler for delivering results.
	 */
	private void getData(int page) {
		AlbumListRequest albumListRequest = new AlbumListRequest();
		albumListRequest.setPage(page);
		albumListRequest.setUserid(userid);
		AlbumListHandler albumListHandler = new AlbumListHandler(handler, userid, page);
		albumListHandler.excute(albumListRequest);
	}
	
	/**
	 * The code dialog stays open here; handling message 102 or MSG_REFRESH dismisses it.
	 */
	private void getAddAlbumData(String invite_code){
		JoinAlbumWithCodeRequest joinAlbumWithCodeRequest = new JoinAlbumWithCodeRequest();
		joinAlbumWithCodeRequest.setInvite_code(invite_code);
		JoinAlbumWithCodeHandler addAlbumHander = new JoinAlbumWithCodeHandler(handler);
		addAlbumHander.excute(joinAlbumWithCodeRequest);
	}
	
	private void initAppReq(){
		InitRequest initRequest = new InitRequest();
		// The app version string is parsed as a float; for example, "1.5" becomes 1.5f.
		float versionCode =   Float.parseFloat(InShareApplication.getInstances().getVersion());
		initRequest.setApp_version(versionCode);
		initRequest.setOs_version(Constants.UserAgent.osversion);
		initRequest.setDevice(Constants.BasicInfo.device);
		InitHandler initHandler = new InitHandler(handler);
		initHandler.excute(initRequest);
	}

	@Override
	public void onClick(View v) {
		// One Intent serves the three cases that start another screen.
		Intent intent = new Intent();
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left_tv:/**头像**/
		break;
		case R.id.right_tv:{/**创建相册**/
			if (findViewById(R.id.home_hint_one_iv).isShown()) {
				findViewById(R.id.home_hint_one_iv).setVisibility(View.GONE);
			}
			// The dialog is built once and then reused. The close, type and create items get their
			// listeners only here, so the cases below that use dialog or invitationCode can fire
			// only after both exist.
			if (null == dialog) {
				dialog = new Dialog(this, R.style.animRightDialog);
				dialog.setCanceledOnTouchOutside(true);
				dialog.setContentView(R.layout.create_album_dialog);
				dialog.show();
				dialog.findViewById(R.id.dismiss_dialog_iv).setOnClickListener(this);
				dialog.findViewById(R.id.cteate_activity_album_layout).setOnClickListener(this);
				dialog.findViewById(R.id.cteate_theme_album_layout).setOnClickListener(this);
				dialog.findViewById(R.id.create_type_layout).setOnClickListener(this);
				invitationCode = (EditText) dialog.findViewById(R.id.invitation_code_et);
				dialog.findViewById(R.id.ok_btn_tv).setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						// An empty code shows a toast and sends no request.
						if (StringUtils.isEmpty(invitationCode.getText().toString())) {
							toast(HomeActivity.this, "邀请码不能为空");
						} else {
							getAddAlbumData(invitationCode.getText().toString());
						}
					}
				});
			} else {
				dialog.show();
			}
		}
		break;
		case R.id.dismiss_dialog_iv:
		case R.id.create_type_layout: {/**关闭创建相册对话框**/
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// When the input method is active, the keyboard is hidden, the panel slides out, and
			// the dialog is dismissed only when the animation ends. Otherwise it is dismissed at
			// once.
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(invitationCode.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				final Animation slide_right = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
				RelativeLayout layout = (RelativeLayout) dialog.findViewById(R.id.creat_album_layout);
				layout.startAnimation(slide_right);
				slide_right.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						dialog.dismiss();
					}
				});
			} else {
				dialog.dismiss();
			}
		}
		break;
		case R.id.cteate_activity_album_layout:{/**创建活动相册**/
			intent.setClass(this, SelectPhotosActivity.class);
			intent.putExtra("isSort", true);
			startActivity(intent);
			// The dialog is dismissed after the next screen is started, so it is closed when the
			// user comes back.
			dialog.dismiss();
		}
		break;
		case R.id.cteate_theme_album_layout:{/**创建主题相册**/
			intent.setClass(this, SelectPhotosActivity.class);
			intent.putExtra("isSort", false);
			startActivity(intent);
			dialog.dismiss();
		}
		break;
		case R.id.create_album_tv: {/**邀请码加入相册**/
			intent.setClass(this, InviteCodeJoinAlbumActivity.class);
			startActivity(intent);
		}
		break;
		default:
		break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event, with no repeats, exits the app. Every other key returns false
		// here.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			InShareApplication.getInstances().exit(this);
			return true;
		}
		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		isActive = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// This pause pairs with adapter.resume in onResume.
		adapter.pause();
		isActive = false;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		isActive = false;
	}

	/***************************服务器数据包回调*****************************/
	@Override
	public boolean accept(InPacket in) {
		// Every packet is accepted; packetArrived filters them by service type.
		return true;
	}

	@Override
	public void packetArrived(InPacket in) {

		switch (in.GetServiceType()) {
		case 1010:{//新消息
			// Vibration follows the user's shake setting even when the screen is in the
			// background. The list is refreshed only while isActive is true.
			if (Constants.userinfo.getOpenshake() == 1) {
				startVibrator();
			}
			if (isActive) {
				handler.sendEmptyMessage(MSG_REFRESH);
			}
		}
		break;
		default:
			break;
		}
	}
	
}
