/*
 * Shows the phone's contacts as a selectable list, filters it by name as the user types, and sends
 * an SMS invite to the numbers of the picked contacts. Contacts are read on a plain thread into
 * two index-parallel lists, names and phones, and a Handler message then builds the full-list
 * adapter, whose selection marks record what is picked. Each keystroke cancels any unfinished
 * SearchListTask and starts a new one; its result replaces the list with a filtered adapter, and
 * clicks there are mapped back to full-list positions by name. Invite reads the full adapter's
 * marks against the phone list.
 */
package com.talbevel.inshare.activitys;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.R;
import com.talbevel.inshare.adapter.SelectContactFriendsAdapter;
import com.talbevel.inshare.util.StringUtils;

import java.util.ArrayList;

public class SelectContactFriendsActivity extends BaseActivity {

	private EditText searchBox;
	private ImageView del;
	private ListView listView;
	private String searchString;
	private ArrayList<String> mContactsName = new ArrayList<String>();
	private ArrayList<String> mContactsPhone = new ArrayList<String>();// 与 mContactsName 同序，一人一个号码
	/**
	 * Holds the names shown while searching; each finished search replaces it wholesale, and it is
	 * never edited in place.
	 */
	private ArrayList<String> filterList = new ArrayList<String>();
	private ArrayList<String> selectPeople = new ArrayList<String>();// 已选择列表
	private SelectContactFriendsAdapter adapter;
	
	private SearchListTask curSearchTask = null;
	
	/**
	 * True while the shown adapter is a filtered one, so list positions must be mapped back to the
	 * full list.
	 */
	boolean inSearchMode = false;
	
	private Object searchLock = new Object();
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			closeLoadingDialog();
			switch(msg.what) {
				case 0://获取联系人信息
					// Built only after the contact thread has filled both lists, so the full
					// adapter and mContactsName share indices.
					adapter = new SelectContactFriendsAdapter(SelectContactFriendsActivity.this, mContactsName);
					listView.setAdapter(adapter);
					break;
				default:
					break;
			}
		}
	};
	
	private TextWatcher searchTextChanged = new TextWatcher() {
		// Tracks the clear icon's last shown state, so its visibility only changes when the box
		// turns empty or non-empty.
		private boolean isnull = true;
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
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
			// Trimmed and upper-cased here so the task can match case-insensitively against
			// upper-cased names; for example, " ann " becomes "ANN".
			searchString = searchBox.getText().toString().trim().toUpperCase();
			if (curSearchTask != null
					&& curSearchTask.getStatus() != AsyncTask.Status.FINISHED) {
				try {
					curSearchTask.cancel(true);
				} catch (Exception e) {
					Log.i("mobaiContact", "Fail to cancel running search task");
				}

			}
			// No search starts before the contacts are loaded, so typing early leaves the list
			// unchanged.
			if (mContactsName != null && mContactsName.size() > 0) {

				curSearchTask = new SearchListTask();
				curSearchTask.execute(searchString);

			}
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_contact_friends_activity);
		setTitle("选择好友");
		initPage();
		loadingDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				getPhoneContacts();
			}
		}).start();
	}
	
	private void initPage() {
		findViewById(R.id.left_tv).setOnClickListener(this);
		((Button)findViewById(R.id.left_tv)).setText("取消");
		findViewById(R.id.right_tv).setOnClickListener(this);
		((Button)findViewById(R.id.right_tv)).setText("邀请");
		((Button)findViewById(R.id.right_tv)).setTextColor(getResources().getColor(R.color.blue_one));
		searchBox = (EditText) findViewById(R.id.edit);
		searchBox.addTextChangedListener(searchTextChanged);
		del = (ImageView)findViewById(R.id.del);
		del.setOnClickListener(this);
		listView = (ListView)findViewById(R.id.listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (inSearchMode) {
					// The shown result marks its row too; position then names the contact in the full list.
					SelectContactFriendsAdapter shown = (SelectContactFriendsAdapter) listView.getAdapter();
					shown.isSelected.put(position, !shown.isSelected.get(position));
					shown.notifyDataSetChanged();
					// indexOf returns the first contact with that name, so two contacts with the
					// same name map to the first one.
					position = mContactsName.indexOf(filterList.get(position));
				}
				if (adapter.isSelected.get(position)) {
					adapter.isSelected.put(position, false);
					selectPeople.remove(mContactsName.get(position));

				} else {
					adapter.isSelected.put(position, true);
					selectPeople.add(mContactsName.get(position));
				}
				adapter.notifyDataSetChanged();
			}

		});
		
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			
			case R.id.left_tv://返回
				finish();
				break;
			
			case R.id.del:
				// Clearing the text fires the watcher with an empty keyword, which puts the full
				// list back.
				searchBox.setText("");
				break;

			case R.id.right_tv://邀请：给选中的联系人发短信
				String numbers = "";
				// adapter is null until contacts load; in that case the loop does not run and the
				// empty-selection toast appears.
				for (int i = 0; adapter != null && i < mContactsPhone.size(); i++) {
					if (adapter.isSelected.get(i) && !StringUtils.isEmpty(mContactsPhone.get(i))) {
						// Numbers are joined with ';', so picked rows with 123 and 456 give
						// "smsto:123;456". Picked contacts without a number are skipped.
						numbers += (numbers.length() > 0 ? ";" : "") + mContactsPhone.get(i);
					}
				}
				if (numbers.length() == 0) {
					toast(this, "请选择联系人");
					break;
				}
				// The invite screens pass the album; without one the plain download text is sent.
				String albumName = getIntent().getStringExtra("albumName");
				String text = albumName == null
						? "我在用影享，它可以让我们共享一段美妙的回忆，一起来吧，你的相册里也许就藏有我的片段。下载地址：\nhttp://www.app-download.example/"
						: "一起共享精彩，" + Constants.userinfo.getNickname() + "邀请你成为Ta的影集成员，来自" + albumName
								+ "(影集代码：" + getIntent().getStringExtra("albumCode") + ")下载地址：\nhttp://www.app-download.example/";
				// ACTION_SENDTO with an smsto: URI opens an SMS app with the recipients and
				// sms_body filled in; the screen closes right after.
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + numbers));
				intent.putExtra("sms_body", text);
				startActivity(intent);
				finish();
				break;
			
			default:
				break;
		}
	}
	
	private void getPhoneContacts() {
		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
				null, null, null);
		// Runs off the UI thread, and both lists get exactly one entry per contact row, which
		// keeps their indices aligned.
		while (cursor.moveToNext()) {
			int nameFieldColumnIndex = cursor
					.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
			String contact = cursor.getString(nameFieldColumnIndex);
			mContactsName.add(contact);
			String ContactId = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts._ID));
			Cursor phone = cr
					.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID
									+ "=" + ContactId, null, null);

			String number = "";
			// When a contact has several numbers, each overwrites the last, so only the final one
			// is kept; with none, the entry is the empty string.
			while (phone.moveToNext()) {
				number = phone.getString(phone
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			}
			phone.close();
			mContactsPhone.add(number);
			
		}
		cursor.close();
		// Posting to the handler moves adapter setup back onto the UI thread.
		handler.sendEmptyMessage(0);
	}
	
	private class SearchListTask extends
			AsyncTask<String, Void, String> {

		// Each search fills its own list off the UI thread; only onPostExecute, which a cancelled
		// search never reaches, makes it filterList, so the shown list never changes under its adapter.
		private ArrayList<String> found = new ArrayList<String>();
		private boolean searching;

		@Override
		protected String doInBackground(String... params) {
			String keyword = params[0];
			// An empty keyword finds nothing and marks the result as not searching, which
			// onPostExecute turns into restoring the full adapter.
			searching = (keyword.length() > 0);
			if (searching) {

				for (String generalItem : mContactsName) {
					// A contact without a display name has a null name, which no keyword matches.
					int comparingresult = generalItem == null ? -1 : generalItem.toUpperCase().indexOf(
							keyword);
					if (comparingresult > -1) {
						found.add(generalItem);
					}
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
					SelectContactFriendsAdapter adapter = new SelectContactFriendsAdapter(SelectContactFriendsActivity.this, filterList);
					// Contacts already picked keep their mark in the result.
					for (int i = 0; i < filterList.size(); i++) {
						// Each result row takes its mark from the full adapter at that row's index
						// in mContactsName.
						adapter.isSelected.put(i, SelectContactFriendsActivity.this.adapter.isSelected.get(mContactsName.indexOf(filterList.get(i))));
					}
					listView.setAdapter(adapter);
				} else {
					listView.setAdapter(adapter);
				}
			}

		}
	}
	
}
