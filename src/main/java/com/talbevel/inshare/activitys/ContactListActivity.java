/*
 * Shows the phone's contacts merged with the user's app friends as a letter-indexed, searchable
 * list. onCreate sends the friend-list request and starts a thread that reads phone numbers; that
 * thread posts message 10, which joins all numbers into one request whose reply (message 11) tells
 * which numbers belong to app users and builds contactList. All replies reach the one Handler on
 * the main thread, keyed by msg.what, and the friend list is used only if its reply (0) arrives
 * before 11. Each search edit runs an AsyncTask that swaps the list's adapter. onDestroy nulls the
 * fields, which the handler checks to drop late replies.
 */
package com.talbevel.inshare.activitys;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.R;
import com.talbevel.inshare.contactlist.ContactItemInterface;
import com.talbevel.inshare.contactlist.ContactListAdapter;
import com.talbevel.inshare.contactlist.ExampleContactItem;
import com.talbevel.inshare.contactlist.MyLetterListView;
import com.talbevel.inshare.help.AppSetting;
import com.talbevel.inshare.http.httphandler.CheckThirdpartUserHandler;
import com.talbevel.inshare.http.httphandler.FriendListHandler;
import com.talbevel.inshare.http.request.BaseRequest;
import com.talbevel.inshare.http.request.CheckThirdpartUserRequest;
import com.talbevel.inshare.http.response.FriendListResponseData;
import com.talbevel.inshare.util.CNtoPinyin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContactListActivity extends BaseActivity {
	private Context context = this;
	private ListView listView;
	private ContactListAdapter adapter;
	/**
	 * Filled only on the main thread in message 11; the search task reads it from its worker
	 * thread.
	 */
	List<ContactItemInterface> contactList;
	List<ContactItemInterface> filterList;
	/**
	 * mContactsName and mContactsPhone are parallel: entry i of each comes from the same cursor
	 * row, and rows with an empty number add to neither.
	 */
	private ArrayList<String> mContactsName = new ArrayList<String>();
	private ArrayList<String> mContactsPhone = new ArrayList<String>();
	/**
	 * Parallel lists from the reply map in its iteration order: a phone number and the user id at
	 * the same index.
	 */
	private ArrayList<String> inshareUserPhone = new ArrayList<String>();
	private ArrayList<String> inshareUserid = new ArrayList<String>();
	private LinkedHashMap<String, String> linkedMap;
	private List<FriendListResponseData> friendList;

	// 引入索引对象
	private MyLetterListView Letterview;
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	private TextView overlay;// 对话框首字母TextView
	private OverlayThread overlayThread; // 显示首字母对话框
	private String[] sections;// 存放存在的汉语拼音首字母

	private EditText searchBox;
	private ImageView del;
	private String searchString;
	/**
	 * The latest search; a new edit cancels it if it has not finished.
	 */
	private SearchListTask curSearchTask = null;
	boolean inSearchMode = false;
	private Object searchLock = new Object();

	/**
	 * Set from intent extras; when true, the adapter gets the album details and friends are listed
	 * first.
	 */
	private boolean isJoinAlbum = false;
	private int albumsid;
	private String albumCode;
	private String albumName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_list_activity);
		setTitle("手机通讯录");
		// Missing extras fall back to false, 0 and null.
		isJoinAlbum = getIntent().getBooleanExtra("isJoinAlbum", false);
		albumsid = getIntent().getIntExtra("albumsid", 0);
		albumCode = getIntent().getStringExtra("albumCode");
		albumName = getIntent().getStringExtra("albumName");
		initPage();
		// Stays up until a request fails, the contact list turns out empty, or reply 11 arrives.
		loadingDialog();

		getData();

		// The contacts query runs off the main thread, and its results reach the UI only through
		// message 10.
		new Thread(new Runnable() {
			@Override
			public void run() {
				getPhoneContacts();
			}
		}).start();
	}

	/**
	 * 初始化界面
	 */
	private void initPage() {
		((Button) findViewById(R.id.left_tv)).setText("返回");
		findViewById(R.id.left_tv).setOnClickListener(this);
		findViewById(R.id.right_tv).setVisibility(View.GONE);

		listView = (ListView) findViewById(R.id.listview);
		searchBox = (EditText) findViewById(R.id.edit);
		searchBox.addTextChangedListener(searchTextChanged);
		del = (ImageView) findViewById(R.id.del);
		del.setOnClickListener(this);
		contactList = new ArrayList<ContactItemInterface>();
		filterList = new ArrayList<ContactItemInterface>();
		adapter = new ContactListAdapter(this, R.layout.example_contact_item, contactList);
		if (isJoinAlbum) {
			((TextView) findViewById(R.id.right_tv)).setVisibility(View.VISIBLE);
			adapter.setJoinAlbum(isJoinAlbum);
			adapter.setAlbumCode(albumCode);
			adapter.setAlbumName(albumName);
			adapter.setAlbumsid(albumsid);
		} else {
			((TextView) findViewById(R.id.right_tv)).setVisibility(View.GONE);
		}
		adapter.isInshareFlag = true;
		adapter.editFlag = true;
		listView.setAdapter(adapter);
		Letterview = (MyLetterListView) findViewById(R.id.myLetterListView);
		Letterview.setOnTouchingLetterChangedListener(new LetterListViewListener());
		// Empty until reply 11 replaces it with the adapter's index, so letter touches before then
		// find nothing.
		alphaIndexer = new HashMap<String, Integer>();
		overlayThread = new OverlayThread();
		initOverlay();

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left_tv:
			finish();
			break;
		case R.id.del:
			searchBox.setText("");
			break;
		default:
			break;
		}

	}

	/************************************************* 读取手机联系人 ***************************************************/
	private void getPhoneContacts() {
		// The lists are held here, since onDestroy may clear the fields while this thread reads.
		ArrayList<String> mContactsPhone = this.mContactsPhone, mContactsName = this.mContactsName;
		// Only name and number are read; a contact with several numbers yields one row per number.
		String[] PHONES_PROJECTION = new String[] { Phone.DISPLAY_NAME, Phone.NUMBER };
		ContentResolver cr = getContentResolver();
		// 查询联系人数据
		Cursor cursor = cr.query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);
		if (cursor != null) {
			int nameColumnIndex = cursor.getColumnIndex(Phone.DISPLAY_NAME);
			int numberColumnIndex = cursor.getColumnIndex(Phone.NUMBER);
			while (cursor.moveToNext()) {
				// 得到手机号码
				String phoneNumber = cursor.getString(numberColumnIndex);
				if (TextUtils.isEmpty(phoneNumber)) {
					continue;
				}
				// Normalises numbers so they match the server's form, e.g. "+86 12 34" becomes
				// "1234"; "+86" is removed wherever it appears.
				phoneNumber = phoneNumber.replace("+86", "");
				phoneNumber = phoneNumber.replaceAll(" ", "");
				mContactsPhone.add(phoneNumber);
				// 得到联系人名称
				String contactName = cursor.getString(nameColumnIndex);
				mContactsName.add(contactName);
			}
			cursor.close();
			handler.sendEmptyMessage(10);
		} else {
			// With no cursor no message is sent and the list stays empty.
			closeLoadingDialog();
		}
	}

	/************************************** 绑定手机通讯录联系人 **********************************************/
	private void postData(final String acounts) {
		// The dialog is usually still showing from onCreate; the reused instance is shown again.
		loadingDialog();
		CheckThirdpartUserRequest request = new CheckThirdpartUserRequest();
		request.setAcounts(acounts);
		request.setFrom_type(0);
		new CheckThirdpartUserHandler(handler).excute(request);
	}

	/******************************************* 获取INShare好友列表 ******************************************/
	private void getData() {
		// The reply is message 0 with the friend list, or -1 or 1 with an error text.
		BaseRequest request = new BaseRequest();
		new FriendListHandler(handler).excute(request);
	}

	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// After onDestroy the fields are null, so a late reply is dropped.
			if (contactList == null) {
				return;
			}

			switch (msg.what) {
			// Both failure codes carry a displayable message string in msg.obj.
			case -1:
			case 1:
				closeLoadingDialog();
				String failmsg = (String) msg.obj;
				toast(ContactListActivity.this, failmsg);
				break;
			case 0:
				// Only stored; it takes effect if it arrives before reply 11 builds the list.
				friendList = (List<FriendListResponseData>) msg.obj;
				break;
			case 10:

				StringBuilder builder = new StringBuilder();
				for (int i = 0; i < mContactsPhone.size(); i++) {
					builder.append(mContactsPhone.get(i)).append(",");
				}
				// Drops the trailing comma; no request is sent if there are no contacts, and the
				// loading dialog is closed.
				if (builder.length() > 0) {
					builder.deleteCharAt(builder.length() - 1);
					postData(builder.toString());
				} else {
					closeLoadingDialog();
				}

				break;
			case 11:
				AppSetting.setBindContact(context, true);
				closeLoadingDialog();
				linkedMap = (LinkedHashMap<String, String>) msg.obj;
				if (linkedMap != null) {
					// Keys are phone numbers and values are user ids as strings, parsed to int
					// below.
					for (Map.Entry<String, String> ent : linkedMap.entrySet()) {
						inshareUserPhone.add(ent.getKey());
						inshareUserid.add(ent.getValue());
					}
				}
				if (isJoinAlbum) {
					if (friendList != null) {
						// The "!" section groups app users and friends apart from the pinyin
						// letters; in join-album mode friends come first and carry no phone.
						String sectionLetter = "!";
						for (int k = 0; k < friendList.size(); k++) {
							FriendListResponseData friendInfo = friendList.get(k);
							ExampleContactItem item = new ExampleContactItem(friendInfo.getNickname(), 0, sectionLetter, 0, "");
							item.setUserid(friendInfo.getUserid());
							contactList.add(item);
						}
					}
				}
				for (int i = 0; i < mContactsName.size(); i++) {
					String sectionLetter;
					String friendName;
					boolean isFriend = false;
					int userid = 0;
					// The section is the first letter of the name's pinyin, upper-cased, e.g.
					// pinyin "zhang" gives "Z".
					sectionLetter = CNtoPinyin.cn2py(mContactsName.get(i)).toUpperCase().substring(0, 1);
					friendName = mContactsName.get(i);
					// Matching happens only outside join-album mode: a number found among app
					// users moves to "!" with its user id, the user's own entry is skipped, and a
					// friend's nickname replaces the contact name.
					if (!isJoinAlbum) {
						if (inshareUserPhone.contains(mContactsPhone.get(i))) {
							sectionLetter = "!";
							// indexOf takes the first match, so a number listed twice in the reply
							// uses its first user id.
							int idIndex = inshareUserPhone.indexOf(mContactsPhone.get(i));
							String id = inshareUserid.get(idIndex);
							userid = Integer.parseInt(id);
							if (userid == Constants.userinfo.getUserid()) {
								continue;
							}
							if (friendList != null) {
								for (int k = 0; k < friendList.size(); k++) {
									FriendListResponseData friendInfo = friendList.get(k);
									if (id.equals(String.valueOf(friendInfo.getUserid()))) {
										friendName = friendInfo.getNickname();
										isFriend = true;
										break;
									}
								}
							}
						}
					}
					ExampleContactItem item = new ExampleContactItem(friendName, 0, sectionLetter, 0, "");
					item.setFriend(isFriend);
					item.setPhone(mContactsPhone.get(i));
					item.setUserid(userid);
					contactList.add(item);
				}

				// initData builds the letter index and sections, which are copied here for the
				// letter bar.
				adapter.initData(contactList);
				alphaIndexer = adapter.alphaIndexer;
				sections = adapter.sections;
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}

		}
	};

	private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// Letters with no entries are ignored; otherwise the list jumps to the first row of
			// that letter.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				listView.setSelection(position);
				overlay.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				// Removing the pending hide first restarts the 1.5 second timer, so quick
				// successive touches keep the overlay visible.
				handler.removeCallbacks(overlayThread);
				// 延迟1.5秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1500);
			}
		}

	}

	// 设置overlay不可见
	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			// Posted on the handler, so despite the name it runs on the main thread, not a thread
			// of its own.
			overlay.setVisibility(View.GONE);
		}

	}

	// 初始化汉语拼音首字母弹出提示框
	private void initOverlay() {
		LayoutInflater inflater = LayoutInflater.from(this);
		overlay = (TextView) inflater.inflate(R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		// A separate window above the activity, not focusable and not touchable so touches pass
		// through; it starts invisible and is removed in onDestroy.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	// 搜索框输入监听
	private TextWatcher searchTextChanged = new TextWatcher() {

		// Tracks whether the box was empty, so the delete icon's visibility changes only when the
		// text switches between empty and non-empty.
		private boolean isnull = true;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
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

			// Trimmed and upper-cased to match the upper-cased nicknames, e.g. typing "an"
			// searches "AN" and matches "Dan".
			searchString = searchBox.getText().toString().trim().toUpperCase();

			if (curSearchTask != null && curSearchTask.getStatus() != AsyncTask.Status.FINISHED) {
				try {
					curSearchTask.cancel(true);
				} catch (Exception e) {
					Log.i("mobaiContact", "Fail to cancel running search task");
				}

			}
			// No search runs until reply 11 has filled contactList, so typing earlier has no
			// effect.
			if (contactList != null && contactList.size() > 0) {
				curSearchTask = new SearchListTask();
				curSearchTask.execute(searchString);
			}
		}

	};

	private class SearchListTask extends AsyncTask<String, Void, String> {

		// Each search fills its own list from the worker thread; only onPostExecute, which a
		// cancelled search never reaches, makes it filterList and sets inSearchMode.
		private List<ContactItemInterface> found = new ArrayList<ContactItemInterface>();
		private boolean searching;

		@Override
		protected String doInBackground(String... params) {

			String keyword = params[0];

			// An empty keyword finds nothing and marks the search as off, so onPostExecute brings
			// back the full list.
			searching = (keyword.length() > 0);

			if (searching) {
				ExampleContactItem contact = null;
				for (ContactItemInterface contactItem : contactList) {
					contact = (ExampleContactItem) contactItem;
					// Substring match on the shown name only; phone numbers are not searched.
					if (contact.getNickName().toUpperCase().indexOf(keyword) > -1) {
						found.add(contactItem);
					}
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Replacing filterList and inSearchMode runs under searchLock.
			synchronized (searchLock) {
				filterList = found;
				inSearchMode = searching;
				if (inSearchMode) {
					// A new adapter per search carries the same flags and album details as the
					// main one, so filtered rows behave the same.
					ContactListAdapter filterAdapter = new ContactListAdapter(ContactListActivity.this, R.layout.example_contact_item, filterList);
					filterAdapter.setInSearchMode(true);
					filterAdapter.isInshareFlag = true;
					filterAdapter.editFlag = true;
					filterAdapter.setJoinAlbum(isJoinAlbum);
					filterAdapter.setAlbumCode(albumCode);
					filterAdapter.setAlbumName(albumName);
					filterAdapter.setAlbumsid(albumsid);
					listView.setAdapter(filterAdapter);
				} else {
					// An empty search puts the main adapter back instead of building a new one.
					adapter.setInSearchMode(false);
					listView.setAdapter(adapter);
				}
			}

		}
	}

	@Override
	protected void onDestroy() {
		// Nulling contactList makes the handler drop any reply that arrives after this point.
		context = null;
		listView = null;
		adapter = null;
		contactList = null;
		filterList = null;
		mContactsName = null;
		mContactsPhone = null;
		inshareUserPhone = null;
		inshareUserid = null;
		linkedMap = null;
		friendList = null;

		Letterview = null;
		alphaIndexer = null;
		// The letter overlay's window and its pending hide go with the screen.
		handler.removeCallbacks(overlayThread);
		((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(overlay);
		overlay = null;

		searchBox = null;
		del = null;

		curSearchTask = null;
		// Called last, so BaseActivity pops this screen from the stack after the overlay window
		// has been removed.
		super.onDestroy();
	}
}
