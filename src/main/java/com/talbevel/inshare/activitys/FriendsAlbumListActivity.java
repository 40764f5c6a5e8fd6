/*
 * Shows two swipeable pages: a paged, pull-to-refresh list of friends' albums and an alphabetised
 * friend list with letter jumping, search and delete on long press. Network replies and timed
 * events all arrive as messages on one Handler, which fills the lists and keeps the paging state
 * (page, isDown, hasNews, noMorePages) consistent. A pull-down or a resume reloads from page 0,
 * and a pull-up appends the next page. The friend page is built only when a page is first
 * selected. Socket packets of service type 1012 also trigger an album reload while the screen is
 * active.
 */
package com.talbevel.inshare.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talbevel.inshare.Constants;
import com.talbevel.inshare.InShareApplication;
import com.talbevel.inshare.R;
import com.talbevel.inshare.adapter.FriendsAlbumListAdapter;
import com.talbevel.inshare.adapter.ViewPagerAdapter;
import com.talbevel.inshare.contactlist.ContactItemInterface;
import com.talbevel.inshare.contactlist.ContactListAdapter;
import com.talbevel.inshare.contactlist.ExampleContactItem;
import com.talbevel.inshare.contactlist.MyLetterListView;
import com.talbevel.inshare.help.AppSetting;
import com.talbevel.inshare.http.httphandler.DelFriendHandler;
import com.talbevel.inshare.http.httphandler.FriendListHandler;
import com.talbevel.inshare.http.httphandler.FriendsAlbumListHandler;
import com.talbevel.inshare.http.request.BaseRequest;
import com.talbevel.inshare.http.request.DelFriendRequest;
import com.talbevel.inshare.http.request.FriendsAlbumListRequest;
import com.talbevel.inshare.http.response.FriendListResponseData;
import com.talbevel.inshare.http.response.FriendsAlbumListResponseData;
import com.talbevel.inshare.packets.InPacket;
import com.talbevel.inshare.sockets.handler.IPacketListener;
import com.talbevel.inshare.sockets.handler.ProtocalHandler;
import com.talbevel.inshare.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 朋友的相册列表
 */
public class FriendsAlbumListActivity extends BaseActivity implements  IPacketListener{
	/**
	 * Number of album pages loaded since the last reload. It grows by one for each non-empty album
	 * reply and is reset to 0 by MSG_REFRESH, so it is also the index of the next page to request.
	 */
	private int page = 0;
	/**
	 * Static, so it is shared by every instance. It is true from onStart or onResume until onPause
	 * or onStop, and packetArrived reloads only while it is true.
	 */
	static  boolean isActive = false;;
	private View albumListPage,friendListPage;
	private List<FriendsAlbumListResponseData> albumList ;
	private FriendsAlbumListAdapter adapter;
	private PullToRefreshListView refreshListView;
	private ListView listView,listView2;
	/**
	 * True when the next album reply should replace the list, false when it should be appended.
	 * Pull-down and MSG_REFRESH set it to true, and pull-up sets it to false.
	 */
	private boolean isDown;
	/**
	 * Whether any album with updates has been seen since the last MSG_REFRESH. It keeps the red
	 * point from being cleared by later pages that have no updates.
	 */
	private boolean hasNews;
	private Context context;
	/**
	 * Set by an empty album reply. Until MSG_REFRESH resets it, pull-ups send no request.
	 */
	private boolean noMorePages;
	private LinearLayout friendAlbumLayout,friendListLayout;
	// viewPager放置view
    private ViewPager viewPager;
    // viewPager放置view数组
    private ArrayList<View> views;
    private List<ContactItemInterface> contactList;
	private ContactListAdapter adapter2;
	private EditText searchBox;
	private MyLetterListView Letterview;
	/**
	 * isInitLetterview guards the one-time setup of the friend page. isHideKey limits hiding the
	 * keyboard to once per page change.
	 */
	private boolean isInitLetterview, isHideKey;
	private OverlayThread overlayThread; // 隐藏首字母提示框
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	private String[] sections;// 存放存在的汉语拼音首字母

	/**
	 * Results of the last completed search. The click handler reads it by position while
	 * inSearchMode is true.
	 */
	List<ContactItemInterface> filterList;
	private TextView overlay;
	private String searchString;
	private SearchListTask curSearchTask = null;
	/**
	 * True while listView2 shows a search-result adapter instead of adapter2.
	 */
	boolean inSearchMode = false;
	private Object searchLock = new Object();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_pager_activity);
		// Registers for socket packets so packetArrived is called; onDestroy unregisters it.
		ProtocalHandler.getInstance().installProcessor(this);
		initPage();
		// The dialog stays up until the Handler receives its first message, whatever the message
		// code.
		loadingDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();
		adapter.resume();
		isActive = true;
		// Reloads from page 0 only when fewer than two pages are loaded. After one or more
		// pull-ups (page >= 2), returning here keeps the longer list as it is. The album refresh
		// flag is cleared first.
		if(page<2){
			AppSetting.setRefreshFriendAlbum(this, false);
			handler.sendEmptyMessage(MSG_REFRESH);
		}

		// contactList exists only once the friend page has been built. The friend reply (case 0)
		// appends, so the list is cleared before refetching to avoid duplicate entries.
		if(contactList != null){
			contactList.clear();
			getFriendsData();
		}

		Intent intent = new Intent("com.talbevel.inshare.intent.action.ACTION_REFRESH_BOTTOM_NEWS");
		this.sendBroadcast(intent);
	}

	@Override
	protected void onDestroy() {
		// Nulling albumList is what makes handleMessage drop any message that arrives after this
		// point.
		context = null;
		refreshListView=null;
		listView=null;
		albumList= null;
		filterList= null;
		searchBox = null;
		curSearchTask = null;
		searchLock= null;
		// The letter overlay's window, added once the friend tab was shown, and its pending hide go
		// with the screen.
		if(overlay != null){
			handler.removeCallbacks(overlayThread);
			((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(overlay);
		}
		overlay =null;
		albumListPage = null;
		friendListPage = null;
		views = null;
		super.onDestroy();
		adapter.release();
		ProtocalHandler.getInstance().UninstallProcessor(this);
	}

	/**
	 * Builds the two tab headers and the pager. It wires the album list to albumList through the
	 * adapter; the friend page is set up later in initLetterView.
	 */
	@SuppressWarnings("deprecation")
	private void initPage(){
		context=this;
		friendAlbumLayout=(LinearLayout)findViewById(R.id.friend_album_layout);
		friendListLayout=(LinearLayout)findViewById(R.id.friend_list_layout);
		friendAlbumLayout.setOnClickListener(this);
		friendListLayout.setOnClickListener(this);
		friendAlbumLayout.setSelected(true);
		friendListLayout.setSelected(false);
		findViewById(R.id.right_tv).setOnClickListener(this);
		
		viewPager= (ViewPager) findViewById(R.id.viewpager);
        LayoutInflater mLi = LayoutInflater.from(this);
        albumListPage = mLi.inflate(R.layout.friends_albumlist_activity, null);
        friendListPage = mLi.inflate(R.layout.friend_list_activity, null);
        
        views = new ArrayList<View>();
        views.add(albumListPage);
        views.add(friendListPage);
        // Page 0 is the album list and page 1 the friend list. onPageSelected and onClick rely on
        // this order.
        viewPager.setAdapter(new ViewPagerAdapter(views));

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Allows the next swipe to hide the keyboard again.
				isHideKey=false;
				// The first selection of either page builds the friend page. getFriendsData must
				// follow initLetterView, because its reply writes into contactList and adapter2,
				// which initLetterView creates.
				if(!isInitLetterview){
					isInitLetterview = true;
					initLetterView();
					getFriendsData();
				}
				
				if(position==0){
					friendAlbumLayout.setSelected(true);
					friendListLayout.setSelected(false);
				}else{
					friendAlbumLayout.setSelected(false);
					friendListLayout.setSelected(true);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// A positive offset means a swipe is in progress. The keyboard is hidden once,
				// using the window token of the focused view.
				if(!isHideKey && positionOffset>0){
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					isHideKey=true;
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
        
        
		refreshListView = (PullToRefreshListView)albumListPage.findViewById(R.id.listview);
		refreshListView.setOnRefreshListener(refreshListener);
		listView = refreshListView.getRefreshableView();
		listView.setDrawingCacheEnabled(true);
		albumList = new ArrayList<FriendsAlbumListResponseData>();
		// The adapter holds this same albumList instance. The Handler changes the list in place
		// and then calls notifyDataSetChanged.
		adapter = new FriendsAlbumListAdapter(this, albumList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FriendsAlbumListResponseData data=	(FriendsAlbumListResponseData) parent.getItemAtPosition(position);
				// Opening an album that has updates sets the refresh flag before AlbumInfoActivity
				// starts.
				if(data.getUpdate_count()>0){
					AppSetting.setRefreshFriendAlbum(context, true);
				}
				int albumsid  = data.getAlbumsid();
				Intent intent =new Intent(context,AlbumInfoActivity.class);
				intent.putExtra("albumsid", albumsid);
				startActivity(intent);
			}
		});

	}

	/**
	 * Wires the friend page: search box, contact list, letter bar and floating letter overlay. It
	 * runs once, guarded by isInitLetterview.
	 */
	protected void  initLetterView(){

		searchBox = (EditText)friendListPage.findViewById(R.id.edit);
		searchBox.addTextChangedListener(searchTextChanged);
		listView2 =(ListView)friendListPage.findViewById(R.id.listview2);
		contactList= new ArrayList<ContactItemInterface>();
		filterList= new ArrayList<ContactItemInterface>();

		adapter2 = new ContactListAdapter(this, R.layout.example_contact_item, contactList);
		listView2.setAdapter(adapter2);

        Letterview = (MyLetterListView)friendListPage.findViewById(R.id.myLetterListView);
        Letterview.setOnTouchingLetterChangedListener(new LetterListViewListener());
        alphaIndexer = new HashMap<String, Integer>();
        overlayThread = new OverlayThread();
        initOverlay();

        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int userid = -1;
				// In search mode the list's adapter wraps filterList, so the position indexes
				// filterList directly.
				if(inSearchMode){
					ExampleContactItem contactItem =  (ExampleContactItem)filterList.get(position);
					userid = contactItem.getUserid();
				}else{
					ExampleContactItem contactItem = (ExampleContactItem)parent.getItemAtPosition(position);
					userid =  contactItem.getUserid();
				}
				Intent intent = new Intent();
				intent.setClass(context, UserInfoActivity.class);
				intent.putExtra("userid", userid);
				startActivity(intent);;
			}
		});
		listView2.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item comes from whichever adapter is showing, so deleting also works on
				// search results. It is passed on to DelFriendHandler so the 103 reply can remove
				// it.
				final  ExampleContactItem item = (ExampleContactItem) parent.getItemAtPosition(position);
				new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage("是否确定删除好友"+item.getNickName()+"?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						delFriendReq(item.getUserid(),item);
						dialog.dismiss();
					}
				})
				.setNegativeButton("取消",null).show();
				return true;
			}
		});
	}


	/**
	 * The local handler shadows the field, so this.handler is the Handler that receives the reply
	 * as message 101 or an error code.
	 */
	private  void  getData(int page){
		FriendsAlbumListRequest   request = new FriendsAlbumListRequest();
		request.setPage(page);
		  FriendsAlbumListHandler   handler = new   FriendsAlbumListHandler(this.handler);
		  handler.excute(request);
	}
	
	/**
	 * The reply arrives on this.handler as message 0 carrying the friend list.
	 */
	private  void  getFriendsData(){
		BaseRequest request = new BaseRequest();
		FriendListHandler handler = new FriendListHandler(this.handler);
		handler.excute(request);
	}

	/**
	 * Message codes: -1 and 1 carry error text, 101 an album page, MSG_REFRESH restarts from page 0, DISABLE_REFRESH_FROMEND
	 * ends paging, 0 the friend list, and 103 a deleted friend. The loading dialog is closed for
	 * every code.
	 */
	private Handler handler = new Handler(){
		// Runs on the main thread, so the lists and views can be changed here directly.
		public void handleMessage(Message msg) {
			// After onDestroy the fields are null, so a late reply or delayed message is dropped.
			if(albumList == null){
				return;
			}
			closeLoadingDialog();
			switch (msg.what) {
			case -1:
			case 1:
				toast(context, (String)msg.obj);
				break;
			case 101 :
				// On a reload the old albums go only once the new page has arrived, so the list
				// never shows empty in between.
				if(isDown){
					albumList.clear();
				}
				List<FriendsAlbumListResponseData> responseData =  (List<FriendsAlbumListResponseData>) msg.obj;
				if(responseData!=null && responseData.size()>0){
					for(int i=0 ; i<responseData.size() ; i++){
						if(responseData.get(i).getUpdate_count()>0 ){
							// Albums with updates are inserted at the top, so among themselves
							// they end up in reverse reply order. For example, a fresh reply
							// [A(update), B, C(update)] gives [C, A, B].
							albumList.add(0, responseData.get(i));
							// The red point and the broadcast fire once per reload, because
							// hasNews is reset only by MSG_REFRESH.
							if(!hasNews){
								hasNews=true;
								AppSetting.setShowFriendAlbumRedPoint(context,true);
								Intent intent=new Intent("com.talbevel.inshare.intent.action.ACTION_REFRESH_BOTTOM_NEWS");
								sendBroadcast(intent);
							}
						}else{
							albumList.add(responseData.get(i));
						}
					}
					adapter.notifyDataSetChanged();
					// The page counter advances only on non-empty replies. An error reply does not
					// move paging on.
					page++;
					// Clears the red point only when no album with updates has appeared since the
					// last reload. If page 0 had one and page 1 has none, the point stays on.
					if(!hasNews){
						AppSetting.setShowFriendAlbumRedPoint(context,false);
						Intent intent=new Intent("com.talbevel.inshare.intent.action.ACTION_REFRESH_BOTTOM_NEWS");
						sendBroadcast(intent);
					}
				}else{
					// An empty reply ends paging. Later pull-ups skip the request, and DISABLE_REFRESH_FROMEND turns
					// off pull-from-end after 200 ms.
					noMorePages=true;
					handler.sendEmptyMessageDelayed(DISABLE_REFRESH_FROMEND, 200);
				}
				
				// With no albums at all, shows the empty view with its invite button and clears
				// the red point.
				if(albumList.size()==0){
					albumListPage.findViewById(R.id.empty).setVisibility(View.VISIBLE);
					albumListPage.findViewById(R.id.invite_tv).setOnClickListener(FriendsAlbumListActivity.this);
					AppSetting.setShowFriendAlbumRedPoint(context,false);
					Intent intent=new Intent("com.talbevel.inshare.intent.action.ACTION_REFRESH_BOTTOM_NEWS");
					sendBroadcast(intent);
				}else{
					albumListPage.findViewById(R.id.empty).setVisibility(View.GONE);
				}
				break;

			// Resets all paging state and turns pull-from-end back on, then requests page 0 as a
			// replacing load.
			case MSG_REFRESH:
				hasNews=false;
				page=0;
				noMorePages =false;
				refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				isDown = true;
				getData(page);
				break;
			// Ends the refresh animation and allows only pull-down from then on.
			case DISABLE_REFRESH_FROMEND:
				refreshListView.onRefreshComplete();
				refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				break;
				
			case 0:
			{
				List<FriendListResponseData> data = (List<FriendListResponseData>) msg.obj;
				if(data!= null){
					for(int i=0;i<data.size();i++){
						FriendListResponseData friend = data.get(i);
						// The alias is shown when it is non-empty, otherwise the nickname. Gender,
						// pinyin, user id and avatar are carried over either way.
						if(!StringUtils.isEmpty(friend.getAlias())){
							contactList.add(new ExampleContactItem(friend.getAlias(),
									friend.getGender(),friend.getPinyin(),friend.getUserid(),friend.getAvatar()));
						}else{
							contactList.add(new ExampleContactItem(friend.getNickname(),
									friend.getGender(),friend.getPinyin(),friend.getUserid(),friend.getAvatar()));
						}
					}
					// initData builds the letter indexes in the adapter. They are copied here so
					// the letter bar listener can use them.
					adapter2.initData(contactList);
					alphaIndexer = adapter2.alphaIndexer;
					sections = adapter2.sections;
					adapter2.notifyDataSetChanged();
				}
			}
				break;
			case 103:
			{
				
				toast(context,"成功删除好友!");
				ExampleContactItem item = (ExampleContactItem) msg.obj;
				if(item!=null){
					// Removes the item from the full list. The album list is then reloaded from
					// page 0 below.
					contactList.remove(item);
					adapter2.notifyDataSetChanged();
					// A search result on show loses the friend too.
					filterList.remove(item);
					((ContactListAdapter) listView2.getAdapter()).notifyDataSetChanged();
				}
				
				handler.sendEmptyMessage(MSG_REFRESH);
			}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * A pull-down sends no request itself: GetDataTask posts MSG_REFRESH after one second. A
	 * pull-up requests the next page at once, unless paging has ended, and GetDataTask only ends
	 * the animation.
	 */
	PullToRefreshBase.OnRefreshListener2<ListView>  refreshListener =new PullToRefreshBase.OnRefreshListener2<ListView>(){

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

			isDown = true;
			new GetDataTask().execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

			isDown = false;
			new GetDataTask().execute();
			if(!noMorePages){
				getData(page);
			}
		}

	};

	/**
	 * Waits one second off the UI thread. On a pull-down it then posts MSG_REFRESH to reload page 0, and
	 * in both directions it ends the refresh animation afterwards.
	 */
	private  class  GetDataTask extends AsyncTask<Void, Void, Void>{


		@Override
		protected Void doInBackground(Void... params) {
			try {
				// An interruption just shortens the wait.
				Thread.sleep(1000);
			} catch (InterruptedException e) {

			}
			// isDown is read after the sleep, so a pull-up made during the wait turns this into a
			// plain animation stop.
			if(isDown){

				handler.sendEmptyMessage(MSG_REFRESH);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Skipped once the screen has been destroyed meanwhile.
			if(refreshListView != null){
				refreshListView.onRefreshComplete();
			}

			super.onPostExecute(null);
		}
	}


	@Override
	public void onClick(View v) {
		Intent intent= new Intent();
		super.onClick(v);
		switch (v.getId()) {
		case R.id.right_tv:
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// Hides the keyboard before opening AddFriendActivity.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			intent.setClass(this, AddFriendActivity.class);
			startActivity(intent);
			break;
		case R.id.invite_tv:
			intent.setClass(this, ContactListActivity.class);
			startActivity(intent);
			break;
		case R.id.friend_album_layout:
			// Switches page directly; onPageSelected also updates the tab selection when the page
			// changes.
			viewPager.setCurrentItem(0);
			friendAlbumLayout.setSelected(true);
			friendListLayout.setSelected(false);
			break;
		case R.id.friend_list_layout:
			viewPager.setCurrentItem(1);

			friendListLayout.setSelected(true);
			friendAlbumLayout.setSelected(false);
			break;
		default:
			break;
		}
	};


	/**
	 * Adds the letter overlay as its own application window that cannot take focus or touches,
	 * starting invisible. onDestroy removes it.
	 */
	private void initOverlay(){
		overlay = (TextView) LayoutInflater.from(this).inflate(R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	private  class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener{

		@Override
		public void onTouchingLetterChanged(String s){

			// Letters with no friends are ignored. For a known letter the list jumps to its first
			// position and shows that position's section letter. Each touch cancels the pending
			// hide, so a continuous drag keeps the overlay visible until 1.5 s after the last
			// letter.
			if(alphaIndexer.get(s)!=null){
				int position =alphaIndexer.get(s);
				listView2.setSelection(position);
				overlay.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				handler.removeCallbacks(overlayThread);
				//延迟1.5秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread,1500);
			}
		}
	}

	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			// Runs on the Handler once the 1.5 s delay has passed.
			overlay.setVisibility(View.GONE);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean status=false;
		// Back, when not repeating, exits the whole application through InShareApplication. Other
		// keys return false without calling the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
			InShareApplication.getInstances().exit(this);
			status=true;
		}
		return status;
	}

	/**
	 * Sends the delete request, carrying item so the success reply (103) can remove that exact
	 * entry.
	 */
	private void delFriendReq(int to_userid,ExampleContactItem item){
		DelFriendRequest request = new DelFriendRequest();
		request.setTo_userid(to_userid);
		DelFriendHandler handler = new DelFriendHandler(this.handler,item);
		handler.excute(request);
	}
	
	/**
	 * Filters friends by nickname for one keyword; the watcher cancels the previous search when a
	 * new one starts.
	 */
	private class  SearchListTask extends AsyncTask<String, Void, String>{
		// Each search fills its own list off the UI thread; only onPostExecute, which a cancelled
		// search never reaches, makes it filterList and sets inSearchMode.
		private List<ContactItemInterface> found = new ArrayList<ContactItemInterface>();
		private boolean searching;

		@Override
		protected String doInBackground(String... params) {
			String keyword = params[0];
			// An empty keyword is not a search. onPostExecute then restores the full list on
			// adapter2.
			searching = (keyword.length() > 0);

			if(searching){
				ContactItemInterface item = null;
				ExampleContactItem contact = null;
				for(int i=0;i<contactList.size();i++){
					item = contactList.get(i);
					contact =(ExampleContactItem)item;
					// Substring match on the upper-cased nickname. The watcher already upper-cased
					// the keyword, so "an" becomes "AN" and matches "Dan".
					if(contact.getNickName().toUpperCase().indexOf(keyword)>-1){
						found.add(item);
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
				ContactListAdapter filterAdapter;
				// Each search gets a new adapter over its own result list, while adapter2 keeps
				// the full list.
				if (inSearchMode) {
					filterAdapter = new ContactListAdapter(FriendsAlbumListActivity.this, R.layout.example_contact_item, filterList);
					filterAdapter.setInSearchMode(true);
					listView2.setAdapter(filterAdapter);
				} else {
					adapter2.setInSearchMode(false);
					listView2.setAdapter(adapter2);
				}
			}
		}
	}
	
	private TextWatcher searchTextChanged = new TextWatcher(){

		@Override
		public void afterTextChanged(Editable s) {
			searchString = searchBox.getText().toString().trim().toUpperCase();
			// Cancels a search still running, so its results cannot replace the newer one.
			// Exceptions from cancel are ignored.
			if(curSearchTask != null && curSearchTask.getStatus() != AsyncTask.Status.FINISHED){
				try{
					curSearchTask.cancel(true);

				}catch(Exception e){
				}
			}
			// No search is started before the friend list has loaded or while it is empty.
			if(contactList != null && contactList.size() > 0){
				curSearchTask = new SearchListTask();
				curSearchTask.execute(searchString);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// Also set in onResume, and cleared again in onPause and onStop.
		isActive = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		adapter.pause();
		// Pauses the album adapter; onResume resumes it.
		isActive = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		isActive = false;
	}

	@Override
	public boolean accept(InPacket in) {
		// Accepts every packet; packetArrived filters by service type.
		return true;
	}

	@Override
	public void packetArrived(InPacket in) {
		switch (in.GetServiceType()) {
		case 1012:
			// Vibrates only when the user's openshake setting is 1. The album reload is posted
			// only while the screen is active.
			if(Constants.userinfo.getOpenshake() == 1){
				startVibrator();
			}
			if(isActive){
				handler.sendEmptyMessage(MSG_REFRESH);
			}
			break;

		default:
			break;
		}
	}
}
