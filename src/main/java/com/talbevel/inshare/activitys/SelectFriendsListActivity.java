/*
 * Shows a paged list of the user's friends on one of two microblog services, chosen by an intent
 * extra, and posts an invite that mentions the friend tapped. getSnsUserData asks the base
 * activity for a page. OnFriendListComplete parses the JSON reply with Gson and posts message 100,
 * and the handler then copies the entries into datalist on the UI thread and advances page.
 * Pulling up at the list bottom requests the next page until a null parse sets noMorePages. Each
 * edit of the search box runs a SearchListTask that filters a copy of datalist and swaps the
 * list's adapter. Unbinding clears the stored login for the current service and closes the screen.
 */
package com.talbevel.inshare.activitys;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talbevel.inshare.R;
import com.talbevel.inshare.adapter.SnsUserSelectListAdapter;
import com.talbevel.inshare.beans.SnsUser;
import com.talbevel.inshare.beans.SnsUserList;
import com.talbevel.inshare.beans.TQQUserList;
import com.talbevel.inshare.keeper.AccessTokenKeeper;
import com.talbevel.inshare.util.StringUtils;
import com.tencent.weibo.sdk.android.api.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetching, sending, dialogs and toasts come from SnsBaseActivity. Results come back through the
 * overridden callbacks, which pass them to handler as messages.
 */
public class SelectFriendsListActivity extends SnsBaseActivity {

	/**
	 * Backs userAdapter and only grows, one page per message 100. Searches read a copy of it.
	 */
	ArrayList<SnsUser> datalist = new ArrayList<SnsUser>();

	private SnsUserSelectListAdapter userAdapter;

	private ListView listView;

	private PullToRefreshListView refreshListView;
	/**
	 * 分页的页码
	 */
	private int page = 0;
	/**
	 * 是否已加载完全部数据
	 */
	private boolean noMorePages;
	/**
	 * 判断下拉刷新
	 */
	private boolean isDown;

	/**
	 * 0为新浪微博 1为腾讯微博
	 */
	private int snstype = 0;
	/**
	 * 好友列表数据（新浪微博）
	 */
	private SnsUserList snsUserList;

	/**
	 * 好友列表数据（只包含腾讯微博）
	 */
	private TQQUserList tqqUserList;
	/** 腾讯微博好友的帐户名（@ 时使用），按列表项 */
	private Map<SnsUser, String> tqqNames = new HashMap<SnsUser, String>();
	/** 搜索框 */
	private EditText searchBox;
	/** 搜索结果集 */
	private List<SnsUser> filterList = new ArrayList<SnsUser>();
	/**
	 * Trimmed and upper-cased so it can be matched against upper-cased screen names; for example "
	 * ann" becomes "ANN" and matches "Joanna".
	 */
	private String searchString;
	/** 当前执行的搜索任务 */
	private SearchListTask curSearchTask = null;
	/** 当前是否处于查找模式 */
	boolean inSearchMode = false;

	private ImageView del;

	/**
	 * Held by onPostExecute while it swaps filterList, inSearchMode and the adapter.
	 */
	private Object searchLock = new Object();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_friends_activity);
		initPage();
		// Without extras the screen closes at once. If the key is missing, Bundle.getInt returns
		// 0, so the service defaults to Sina.
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			snstype = bundle.getInt("com.talbevel.inshare.intent.extra.EXTRA_STRING");
			// Only types 0 and 1 set a title and load; any other value leaves an empty, untitled
			// list.
			if (0 == snstype) {
				setTitle("新浪微博");
				getSnsUserData(page);
			}
			if (1 == snstype) {
				setTitle("腾讯微博");
				getSnsUserData(page);
			}
		} else {
			finish();
		}

	}

	private void initPage() {
		findViewById(R.id.left_tv).setOnClickListener(this);
		findViewById(R.id.right_tv).setOnClickListener(this);
		((TextView) findViewById(R.id.right_tv)).setText("解绑");

		refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		refreshListView.setOnRefreshListener(refreshListener);
		// Only pulling up from the bottom is enabled; that gesture is what loads the next page.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView = refreshListView.getRefreshableView();
		userAdapter = new SnsUserSelectListAdapter(this, datalist);
		listView.setAdapter(userAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item comes from whichever adapter is set, so in search mode it is read from
				// filterList. That list holds the same SnsUser objects as datalist, so the
				// tqqNames lookup below still finds them.
				SnsUser userdata = (SnsUser) parent.getItemAtPosition(position);
				if (snstype == 0) {
					SendToWeiBo(sInviteText + " @" + userdata.getScreen_name(), "","");
				} else if (1 == snstype) {
					// The SnsUser copies built for Tencent keep only the avatar and the nickname;
					// the account name is kept beside each in tqqNames.
					SendToQQWeibo(sInviteText + " @" + tqqNames.get(userdata),"","");
				}

			}
		});
		searchBox = (EditText) findViewById(R.id.edit);
		// Every edit, including clearing through del, starts a new search.
		searchBox.addTextChangedListener(searchTextChanged);
		del = (ImageView) findViewById(R.id.del);
		del.setOnClickListener(this);
	}

	/**
	 * 获取用户好友列表
	 */
	private void getSnsUserData(int page) {
		if (snstype == 0) {
			loadingDialog();
			// The Sina request needs the uid saved with the access token.
			GetWeiboFriends(AccessTokenKeeper.readUid(this), page);
		} else if (1 == snstype) {
			loadingDialog();
			GetTQQFriends(page);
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
			// The confirm button of the message dialog is routed back into this method as
			// R.id.confirm.
			msgDialog("", "您确定要解除微博的绑定吗？");
			getMsgDialog().findViewById(R.id.confirm).setOnClickListener(this);
			break;
		case R.id.confirm:
			getMsgDialog().dismiss();
			if (snstype == 0) {
				// Only the login of the service this screen was opened for is cleared.
				AccessTokenKeeper.clear(this);
			} else if (1 == snstype) {
				Util.clearSharePersistent(this);
			}
			finish();
			break;
		case R.id.del:
			// Clearing the text fires the watcher, which hides del and, through a search with an
			// empty keyword, restores userAdapter.
			searchBox.setText("");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Nulling userAdapter is what makes handler ignore messages that arrive later.
		snsUserList = null;
		tqqUserList = null;
		userAdapter = null;
		super.onDestroy();
	}

	/**
	 * 分页
	 */

	PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// Tells GetDataTask to post MSG_REFRESH, which only closes the loading dialog.
			isDown = true;
			new GetDataTask().execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			isDown = false;
			// GetDataTask only ends the pull animation after a delay; the real page request is the
			// getSnsUserData call below, made with the current page.
			new GetDataTask().execute();
			if (!noMorePages) {
				getSnsUserData(page);
			}

		}
	};

	// 分页加载动画
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			// MSG_REFRESH has no case in the handler. Its only effect is the closeLoadingDialog call that
			// runs before the switch.
			if (isDown) {
				handler.sendEmptyMessage(MSG_REFRESH);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Hides the pull indicator on the UI thread once the one-second delay has passed.
			refreshListView.onRefreshComplete();
			super.onPostExecute(null);
		}

	}

	@Override
	protected void OnFriendListComplete(String json, int type) {
		Gson gson = new Gson();
		if (type == 0) {
			// If the parse yields null, which Gson gives for empty input, the handler treats the
			// list as finished.
			snsUserList = gson.fromJson(json, SnsUserList.class);
			handler.sendEmptyMessage(100);
		} else if (1 == type) {
			tqqUserList = gson.fromJson(json, TQQUserList.class);
			handler.sendEmptyMessage(100);
		}

	}

	@Override
	protected void DoGetFriendsFailure(String message, String detail) {
		super.DoGetFriendsFailure(message, detail);
		Message msg = handler.obtainMessage();
		// A what of -1 means failure; when the base class gives no message, a default text is
		// shown.
		msg.what = -1;
		if (StringUtils.isEmpty(message)) {
			msg.obj = "获取好友列表失败";
		} else {
			msg.obj = message;
		}
		handler.sendMessage(msg);
	}

	@Override
	protected void SendResult(String text, boolean success, String detail) {
		Message msg = handler.obtainMessage();
		// A what of 1 is used for both outcomes; only the toast text differs.
		msg.what = 1;
		if (success) {
			msg.obj = "已成功发送邀请!";
		} else {
			msg.obj = "发送邀请失败,请稍后再试";
		}
		handler.sendMessage(msg);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// After onDestroy the adapter is null, so a late reply or delayed message is dropped.
			if (userAdapter == null) {
				return;
			}
			// Every message closes the loading dialog first, including toasts, DISABLE_REFRESH_FROMEND and MSG_REFRESH.
			closeLoadingDialog();
			switch (msg.what) {
			case -1:
			case 1:
				toast(SelectFriendsListActivity.this, (String) msg.obj);
				break;
			case 100:
				if (snstype == 0) {
					if (snsUserList != null) {
						// Only the id, the avatar and the screen name are copied into new SnsUser
						// objects.
						int userCount = snsUserList.getUsers().length;
						for (int i = 0; i < userCount; i++) {
							SnsUser user = new SnsUser();
							user.setId(snsUserList.getUsers()[i].getId());
							user.setProfile_image_url(snsUserList.getUsers()[i].getProfile_image_url());
							user.setScreen_name(snsUserList.getUsers()[i].getScreen_name());
							datalist.add(user);
						}
						userAdapter.notifyDataSetChanged();
						// The page advances only after a non-null response has been appended. A
						// null parse marks the list finished and schedules DISABLE_REFRESH_FROMEND instead.
						page++;
					} else {
						noMorePages = true;
						handler.sendEmptyMessageDelayed(DISABLE_REFRESH_FROMEND, 200);
					}
				} else if (1 == snstype) {
					if (tqqUserList != null) {
						int userCount = tqqUserList.getData().getInfo().length;
						for (int i = 0; i < userCount; i++) {
							// Tencent entries get no id; the nick is used as the screen name and
							// the head as the avatar.
							SnsUser user = new SnsUser();
							user.setProfile_image_url(tqqUserList.getData().getInfo()[i].getHead());
							user.setScreen_name(tqqUserList.getData().getInfo()[i].getNick());
							// Keyed by this new object, which is the one later returned by
							// getItemAtPosition.
							tqqNames.put(user, tqqUserList.getData().getInfo()[i].getName());
							datalist.add(user);
						}
						userAdapter.notifyDataSetChanged();
						page++;
					} else {
						noMorePages = true;
						handler.sendEmptyMessageDelayed(DISABLE_REFRESH_FROMEND, 200);
					}
				}
				break;
			case DISABLE_REFRESH_FROMEND:
				refreshListView.onRefreshComplete();
				// Pull-up paging starts PULL_FROM_END and is switched to PULL_FROM_START here, once
				// a page comes back null, so no more pages are requested after that.
				refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				break;
			default:
				break;
			}
		}
	};

	private TextWatcher searchTextChanged = new TextWatcher() {
		private boolean isnull = true;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// isnull mirrors the visibility of del, so setVisibility is called only when the text
			// moves between empty and non-empty.
			if (TextUtils.isEmpty(s)) {
				if (!isnull) {
					del.setVisibility(View.GONE);
					isnull = true;
				}
			} else {
				if (isnull) {
					del.setVisibility(View.VISIBLE);
					isnull = false;
				}
			}
			searchString = searchBox.getText().toString().trim().toUpperCase();
			// An unfinished earlier search is cancelled with interruption, so its onPostExecute
			// never runs and it cannot overwrite a newer result.
			if (curSearchTask != null && curSearchTask.getStatus() != SearchListTask.Status.FINISHED) {
				try {
					curSearchTask.cancel(true);
				} catch (Exception e) {
					Log.i("mobaiContact", "Fail to cancel running search task");
				}

			}
			// Before the first page arrives there is nothing to search, so typing only toggles
			// del.
			if (datalist != null && datalist.size() > 0) {
				curSearchTask = new SearchListTask();
				curSearchTask.execute(searchString);
			}
		}
	};

	/**
	 * 搜索任务
	 */
	private class SearchListTask extends AsyncTask<String, Void, String> {
		// Each search reads a copy of datalist taken on the UI thread and fills its own list; only
		// onPostExecute, which a cancelled search never reaches, makes it filterList.
		private List<SnsUser> friends = new ArrayList<SnsUser>(datalist);
		private List<SnsUser> found = new ArrayList<SnsUser>();
		private boolean searching;

		@Override
		protected String doInBackground(String... params) {
			String keyword = params[0];
			// An empty keyword finds nothing and leaves searching false, so onPostExecute puts
			// back the full userAdapter.
			searching = (keyword.length() > 0);
			if (searching) {
				for (SnsUser item : friends) {
					// Matching is a case-insensitive substring test, because the keyword was
					// upper-cased in afterTextChanged.
					if (item.getScreen_name().toUpperCase().indexOf(keyword) > -1)
						found.add(item);
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			synchronized (searchLock) {
				filterList = found;
				inSearchMode = searching;
				if (inSearchMode) {
					// Each result gets a fresh adapter, while userAdapter is kept for the return
					// to the full list. Pages loaded during a search appear in the results only
					// after the next edit.
					SnsUserSelectListAdapter adapter = new SnsUserSelectListAdapter(SelectFriendsListActivity.this,
							filterList);
					listView.setAdapter(adapter);
				} else {
					listView.setAdapter(userAdapter);
				}
			}
		}
	}
}
