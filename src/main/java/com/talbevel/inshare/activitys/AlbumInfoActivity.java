/*
 * Shows one album's details and photo list, loaded by two requests whose replies come back through
 * one shared Handler and are told apart by msg.what. onCreate wires the click listeners, then asks
 * for the album info and for the photos sorted by upload time. The info reply fills the header and
 * sets the membership flag, which decides which controls show and what taps do. Each photo reply
 * rebuilds the list adapter, either as a flat grid of three per row or as one section per uploader
 * with rows of two. Sharing takes a cropped screenshot, saves it as a JPEG, and either opens the
 * weibo share screen or uploads it and finishes in the reply handler.
 */
package com.talbevel.inshare.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talbevel.inshare.Constants;
import com.talbevel.inshare.R;
import com.talbevel.inshare.adapter.AlbumInfoPhotosListAdapter;
import com.talbevel.inshare.adapter.AlbumInfoPhotosListOtherAdapter;
import com.talbevel.inshare.beans.ImageJson;
import com.talbevel.inshare.beans.Photos;
import com.talbevel.inshare.beans.User;
import com.talbevel.inshare.beans.Users;
import com.talbevel.inshare.help.AppSetting;
import com.talbevel.inshare.http.httphandler.AlbumInfoHandler;
import com.talbevel.inshare.http.httphandler.AlbumPhotosListHandler;
import com.talbevel.inshare.http.httphandler.ApplyJoinAlbumHandler;
import com.talbevel.inshare.http.httphandler.UpdateSameImageHandler;
import com.talbevel.inshare.http.httphandler.WXshareHandler;
import com.talbevel.inshare.http.request.AlbumInfoRequest;
import com.talbevel.inshare.http.request.AlbumPhotosListRequest;
import com.talbevel.inshare.http.request.ApplyJoinAlbumRequest;
import com.talbevel.inshare.http.request.UpdateSameImageRequest;
import com.talbevel.inshare.http.request.WXshareRequest;
import com.talbevel.inshare.http.response.AlbumInfoResponseData;
import com.talbevel.inshare.http.response.AlbumPhotosListResponseData;
import com.talbevel.inshare.http.response.WXshareResponseData;
import com.talbevel.inshare.keeper.AccessTokenKeeper;
import com.talbevel.inshare.lib.sdk.BitmapUtils;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;
import com.talbevel.inshare.util.FileUtil;
import com.talbevel.inshare.util.StringUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlbumInfoActivity extends SnsBaseActivity{
	
	/**
	 * Alias of the activity so anonymous listeners and the handler can pass a Context without
	 * writing AlbumInfoActivity.this.
	 */
	private Context context = this;
	/**
	 * albumsid comes from the launching intent (0 if absent) and keys every request; userid is
	 * filled from the album info reply and forwarded to the members screen.
	 */
	private int albumsid,userid;
	/**
	 * albumCodeUp is the text shown on code_tv; same_image_json keeps the raw JSON and is only
	 * parsed into ImageJson when same_image_layout is tapped.
	 */
	private String albumCodeUp,same_image_json;
	
	static AlbumInfoActivity instance = null;
	/**
	 * False until an album info reply reports in_album == 1; until then taps behave as for a
	 * non-member.
	 */
	private boolean isMember;
	public BitmapUtils bitmapUtils;
	private ListView listView;
	private Dialog sortDialog,shareDialog;
	private ImageView coverIv;
	
	/**
	 * Latest album info reply; share titles read getTitle() from it, so sharing relies on that
	 * reply having arrived.
	 */
	private AlbumInfoResponseData data;
	/**
	 * Photos currently shown; refilled or replaced by each list reply and handed to the adapters
	 * and to AlbumMsgActivity.
	 */
	private List<Photos> photosList;
	private int msg_count;
	private String albumName;
	private String albumCode;
	/**
	 * Sort keys sent to the server; the index order matches the sort dialog: 0 upload time, 1
	 * shoot time, 2 uploader (the only grouped request), 3 liked.
	 */
	private String[] sorts = { "upload_time", "shoot_time", "userid", "collections" };
	
	/**
	 * screenShotPath and isTimeline are stored before wxShareReq because the reply arrives later
	 * in handleMessage case 21, which reads both.
	 */
	private String screenShotPath;
	private boolean isTimeline;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_info_activity);
		albumsid = getIntent().getIntExtra("albumsid", 0);
		// initPage must run first: replies use listView, photosList and bitmapUtils, which it
		// creates.
		initPage();
		getData();
		// Upload-time order matches upload_time_tv being preselected when the sort dialog is
		// built.
		getPhotosData(sorts[0],false);
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(bitmapUtils != null)
			bitmapUtils.resumeTasks();
		// Other screens set this AppSetting flag; clearing it after reloading makes each set flag
		// cause exactly one refresh.
		if(AppSetting.isRefreshAlbumInfo(context)){
			getData();
			getPhotosData(sorts[0],false);
			AppSetting.setRefreshAlbumInfo(context,false);
		}
			
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(bitmapUtils != null)
			bitmapUtils.pauseTasks();
		System.gc();
	}
	@Override
	protected void onDestroy() {
		// Nulling photosList is what handleMessage checks to drop replies that arrive after
		// destroy.
		photosList = null;
		data = null;
		sorts = null;
		bitmapUtils = null;
		coverIv = null;
		System.gc();
		super.onDestroy();
	}
	
	private void initPage() {
		instance = this;
		findViewById(R.id.left_tv).setOnClickListener(this);
		findViewById(R.id.right_tv).setOnClickListener(this);
		findViewById(R.id.upload_img_tv).setOnClickListener(this);
		coverIv = (ImageView) findViewById(R.id.album_cover_iv);
		coverIv.setOnClickListener(this);

		photosList = new ArrayList<Photos>();
		listView = (ListView) findViewById(R.id.listview);
		listView.addHeaderView(getLayoutInflater().inflate(R.layout.album_info_head, null));
		findViewById(R.id.album_info_layout).setOnClickListener(this);
		findViewById(R.id.add_member_iv).setOnClickListener(this);
		findViewById(R.id.sort_tv).setOnClickListener(this);
		findViewById(R.id.share_tv).setOnClickListener(this);
		findViewById(R.id.code_tv).setOnClickListener(this);
		findViewById(R.id.new_msg_count_tv).setOnClickListener(this);
		bitmapUtils = new BitmapUtils(context);
		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving the memory of
		// decoded images.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
	}
	
	/**
	 * Created during construction on the main thread, so replies are handled there and may touch
	 * views. Codes: -1 and 1 carry error text, 0 album info, 10 per-uploader groups, 11 a flat
	 * photo list, 21 the share reply, 103 join applied, 109 same-image update done.
	 */
	private Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// After onDestroy the fields are null, so a late reply is dropped.
			if(photosList == null){
				return;
			}
			// Every reply closes the loading dialog, whichever request it answers.
			closeLoadingDialog();
			switch (msg.what) {
			case -1:
			case 1:
				toast(context,(String)msg.obj);
				break;
			case 11:
				List<Photos> _photosList = (List<Photos>) msg.obj;
				if(_photosList != null)
					initPhotoList(_photosList);
				break;
			case 10:
				List<AlbumPhotosListResponseData> responseDataList = (List<AlbumPhotosListResponseData>) msg.obj;
				if(responseDataList != null)
					initPhotoListOther(responseDataList);
				break;
			case 109:
				// The server has recorded the same-image update, so the banner is hidden.
				findViewById(R.id.same_image_layout).setVisibility(View.GONE);
				break;
			case 103:
				toast(context,"申请成功！");
				break;
			case 0:
				data = (AlbumInfoResponseData) msg.obj;
				if(data!=null){
					userid = data.getUserid();
					albumName = data.getTitle();
					albumCode = data.getInvite_code();
					albumCodeUp = data.getInvite_code_up();
					initData();
				}
				break;
			case 21:
				//微信朋友圈好友分享
				WXshareResponseData wxData = (WXshareResponseData) msg.obj;
				if(wxData != null){
					// Title joins the album title with sSharePicText from the base class.
					String title = "我和好友在影享影集：" + data.getTitle() + "." + sSharePicText;
					String share_url = wxData.getShare_url();
					// isValidUrl rejects a null or malformed URL, so only a usable link reaches
					// the share call.
					if(URLUtil.isValidUrl(share_url)){
						SendToWeiXinWebpage(isTimeline,share_url,title,screenShotPath);
					}else{
						toast(context,"服务器错误，请稍后再试！");
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	private void getData() {
		loadingDialog();
		AlbumInfoRequest request = new AlbumInfoRequest();
		request.setAlbumsid(albumsid);
		// The reply is handled in handleMessage case 0, which casts it to AlbumInfoResponseData.
		new AlbumInfoHandler(handler).excute(request);
	}
	
	private void getPhotosData(String sort,boolean hasUser) {
		loadingDialog();
		AlbumPhotosListRequest request = new AlbumPhotosListRequest();
		// Always page 0, so only the first page of photos is requested.
		request.setAlbumsid(albumsid);request.setPage(0);request.setSort(sort);
		// hasUser is true only for the uploader sort; grouped replies are handled in case 10, flat
		// ones in case 11.
		new AlbumPhotosListHandler(handler,hasUser).excute(request);
	}
	
	private void initData() {
		BitmapDisplayConfig coverDisplayConfig = new BitmapDisplayConfig();
		coverDisplayConfig.setShowOriginal(false);
		coverDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		((TextView)findViewById(R.id.create_date_tv)).setText(data.getCreated_time());
		if(data.getLocation_status() == 1) {
			findViewById(R.id.location_tv).setVisibility(View.VISIBLE);
			if(!StringUtils.isEmpty(data.getLocation()))
				((TextView)findViewById(R.id.location_tv)).setText("来自  " + data.getLocation());
		}else{
			findViewById(R.id.location_tv).setVisibility(View.GONE);
		}
		((TextView)findViewById(R.id.album_name_tv)).setText(data.getTitle());
		((TextView)findViewById(R.id.photo_count_tv)).setText(data.getImage_count() + "");
		String imgUrl = data.getCover();
		if (!StringUtils.isEmpty(imgUrl)) {
			// Swaps the thumbnail for the full image, e.g. ".../abc_thumb.jpg" becomes
			// ".../abc_origin.jpg"; replace changes every occurrence in the URL.
			imgUrl = imgUrl.replace("_thumb", "_origin");
			bitmapUtils.display(coverIv, imgUrl, coverDisplayConfig);
		}
		
		List<Users> users = data.getUsers();
		initUsersLayout(users);
		// E.g. 2 join requests plus 1 update gives 3, shown on the badge instead of right_tv.
		msg_count = data.getRequest_count() + data.getUpdate_count();
		if(msg_count != 0){
			findViewById(R.id.right_tv).setVisibility(View.GONE);
			findViewById(R.id.new_msg_count_tv).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.new_msg_count_tv)).setText(msg_count + "");
		}
		if(data.getIn_album() == 1){
			isMember = true;
			findViewById(R.id.right_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.share_tv).setVisibility(View.VISIBLE);
			// Status 1 shows albumCodeUp on code_tv; the copy action in the code dialog copies
			// albumCode.
			if(data.getInvite_code_status() == 1){
				findViewById(R.id.code_tv).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.code_tv)).setText(albumCodeUp);
			}else{
				findViewById(R.id.code_tv).setVisibility(View.GONE);
			}
		}else{
			// 非影集成员：只能申请加入该影集——>申请加入成功提示
			((ImageView)findViewById(R.id.add_member_iv)).setImageResource(R.drawable.apply_join_album_icon);
			findViewById(R.id.right_layout).setVisibility(View.GONE);
			findViewById(R.id.share_tv).setVisibility(View.GONE);
			findViewById(R.id.code_tv).setVisibility(View.GONE);
		}
		same_image_json = data.getSame_image_json();
		// The listener is attached only here, so same_image_layout taps reach onClick only once a
		// non-empty JSON has arrived.
		if(!StringUtils.isEmpty(same_image_json)){
			findViewById(R.id.same_image_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.same_image_layout).setOnClickListener(this);
			
		}
	}
	
	
	
	private void initUsersLayout(List<Users> users) {
		BitmapDisplayConfig avatarDisplayConfig = new BitmapDisplayConfig();
		avatarDisplayConfig.setShowOriginal(false);
		avatarDisplayConfig.setRoundStyle(true);
		avatarDisplayConfig.setLoadFailedDrawable(getResources().getDrawable(R.drawable.photo_default));
		avatarDisplayConfig.setLoadingDrawable(getResources().getDrawable(R.drawable.photo_default));
		avatarDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		LinearLayout listLayout = (LinearLayout)findViewById(R.id.users_layout);
		// Clears avatars from an earlier reply so a reload does not duplicate members.
		listLayout.removeAllViewsInLayout();
		LayoutInflater inflater = LayoutInflater.from(this);
		// A null users list or a failing item ends the loop silently; members added before the
		// failure stay.
		try{
			for(int i=0;i<users.size();i++){
				View layout = inflater.inflate(R.layout.album_member_item, null);
				ImageView avatarIv = (ImageView)layout.findViewById(R.id.member_cover_iv);
				TextView nameTv = (TextView)layout.findViewById(R.id.user_name_tv);
				// With an avatar URL a round image is loaded; without one the nickname is shown
				// over the default round background.
				if(!StringUtils.isEmpty(users.get(i).getAvatar()))
					bitmapUtils.display(avatarIv, users.get(i).getAvatar(),avatarDisplayConfig);
				else
				{
					nameTv.setVisibility(View.VISIBLE);
					avatarIv.setBackgroundResource(R.drawable.photo_round_default);
					nameTv.setText(users.get(i).getNickname());
				}
				listLayout.addView(layout);
			}
		}catch(Exception e){}
		
		// Tapping anywhere on the member row opens the full member list.
		listLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,AlbumMembersActivity.class);
				intent.putExtra("albumsid", albumsid);
				intent.putExtra("isMember", isMember);
				intent.putExtra("userid", userid);
				startActivity(intent);
			}
		});
	}

	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Shared intent for the cases that call setClass; other cases build their own.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.left_tv:
			finish();
			break;
		case R.id.new_msg_count_tv:
		case R.id.right_tv:
			Intent intent4 = new Intent(this,AlbumMsgActivity.class);
			intent4.putExtra("albumsid", albumsid);
			intent4.putExtra("data", (Serializable)photosList);
			intent4.putExtra("isMembers", isMember);
			startActivity(intent4);
			// Opening the messages hides the badge and flags the message screen to refresh.
			if(msg_count != 0){
				findViewById(R.id.right_tv).setVisibility(View.VISIBLE);
				findViewById(R.id.new_msg_count_tv).setVisibility(View.GONE);
				AppSetting.setRefreshAlbumMsg(this, true);
			}
			break;
		case R.id.album_cover_iv:
		case R.id.album_info_layout:
			if(isMember){
				intent.setClass(AlbumInfoActivity.this, AlbumSettingActivity.class);
				intent.putExtra("data", data);
				startActivity(intent);
			}
			break;
		case R.id.upload_img_tv:
			intent.setClass(AlbumInfoActivity.this, SelectPhotosActivity.class);
			intent.putExtra("isSort", true);
			intent.putExtra("isUpload", true);
			intent.putExtra("albumsid", albumsid);
			startActivity(intent);
			System.gc();
			break;
		case R.id.sort_tv:
			// Built once and reused, so the selected sort stays marked between openings.
			if (sortDialog == null) {
				sortDialog = new Dialog(this, R.style.AnimBottomStyle);
				sortDialog.setCanceledOnTouchOutside(false);
				sortDialog.getWindow().setGravity(Gravity.BOTTOM);
				sortDialog.show();
				sortDialog.setContentView(R.layout.dialog_sort);
				sortDialog.findViewById(R.id.upload_time_tv).setOnClickListener(this);
				sortDialog.findViewById(R.id.shoot_time_tv).setOnClickListener(this);
				sortDialog.findViewById(R.id.upload_name_tv).setOnClickListener(this);
				sortDialog.findViewById(R.id.liked_tv).setOnClickListener(this);
				sortDialog.findViewById(R.id.cancel_tv).setOnClickListener(this);
				sortDialog.findViewById(R.id.upload_time_tv).setSelected(true);
				sortDialog.show();
			}else
				sortDialog.show();
			
			break;
		case R.id.code_tv:
			// Built anew on each tap; its cancel_tv gets its own listener, so it never reaches the
			// cancel_tv case below.
			final Dialog codeDialog = new Dialog(this, R.style.AnimBottomStyle);
			codeDialog.setCanceledOnTouchOutside(false);
			codeDialog.getWindow().setGravity(Gravity.BOTTOM);
			codeDialog.show();
			codeDialog.setContentView(R.layout.dialog_copy_code);
			codeDialog.findViewById(R.id.copy_album_code_tv).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					copy(albumCode, context);
					codeDialog.dismiss();
				}
			});
			codeDialog.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					codeDialog.dismiss();
				}
			});
			break;
		case R.id.share_tv:
			if(shareDialog == null){
				shareDialog = new Dialog(this, R.style.AnimBottomStyle);
				shareDialog.setCanceledOnTouchOutside(false);
				shareDialog.getWindow().setGravity(Gravity.BOTTOM);
				shareDialog.show();
				shareDialog.setContentView(R.layout.dialog_share);
				shareDialog.findViewById(R.id.sina_web_layout).setOnClickListener(this);
				shareDialog.findViewById(R.id.qq_web_layout).setOnClickListener(this);
				shareDialog.findViewById(R.id.friend_circle_layout).setOnClickListener(this);
				shareDialog.findViewById(R.id.weixin_layout).setOnClickListener(this);
				shareDialog.findViewById(R.id.cancel_layout).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						shareDialog.dismiss();
					}
				});
			}else
				shareDialog.show();
			break;
		case R.id.add_member_iv:
			// Members go to the invite screen; others confirm a join request, and the confirm
			// button is routed to the confirm case.
			if(isMember){
				Intent intent3 = new Intent(this, InviteJoinAlbumActivity.class);
				intent3.putExtra("albumsid", albumsid);
				intent3.putExtra("albumName", albumName);
				intent3.putExtra("albumCode", albumCode);
				startActivity(intent3);
			} else {
				msgDialog("", "你确定要申请加入该影集？");
				getMsgDialog().findViewById(R.id.confirm).setOnClickListener(this);
			}
			break;
		case R.id.same_image_layout:
			intent.setClass(AlbumInfoActivity.this, SelectPhotosActivity.class);
			intent.putExtra("isSort", true);
			intent.putExtra("isUpload", true);
			intent.putExtra("albumsid", albumsid);
			Gson gson = new Gson();
			// Parses the stored JSON so the photo picker receives it as an ImageJson extra.
			ImageJson imageJson = gson.fromJson(same_image_json,ImageJson.class);
			intent.putExtra("imageJson", imageJson);
			startActivity(intent);
			System.gc();
			
			// Tells the server the same-image prompt was handled; reply 109 hides the banner.
			updateSameImageReq();
			break;
		case R.id.cancel_tv:
			// Only the sort dialog routes cancel_tv here.
			sortDialog.dismiss();
			break;
		case R.id.confirm:
			getMsgDialog().dismiss();
			applyReq();
			break;
		case R.id.sina_web_layout:
			accessToken = AccessTokenKeeper.readAccessToken(this);
			// With a valid token the share screen opens at once; otherwise authorization starts
			// and OnAuthComplete continues the share.
			if (accessToken.isSessionValid()) {
				String path = takeScreenShot();
				intent.putExtra("path", path);
				intent.setClass(AlbumInfoActivity.this, ShareToWeiboActivity.class);
				intent.putExtra("title", "我和好友在影享影集：" + data.getTitle() + "。");
				intent.putExtra("weibo", "sina");
				startActivity(intent);
			} else {
				WeiboAuthor();
			}
			shareDialog.dismiss();
			break;
		case R.id.qq_web_layout:
			if (isTQQTokenValid()) {
				String path = takeScreenShot();
				intent.putExtra("path", path);
				intent.setClass(AlbumInfoActivity.this, ShareToWeiboActivity.class);
				intent.putExtra("title", "我和好友在影享影集：" + data.getTitle() + "。");
				intent.putExtra("weibo", "qq");
				startActivity(intent);
			} else {
				TQQAuth();
			}
			shareDialog.dismiss();
			break;
		case R.id.friend_circle_layout:
			// Scrolls to the top so the screenshot shows the album header.
			listView.setSelection(0);
			screenShotPath = takeScreenShot();
			isTimeline = true;
			wxShareReq(screenShotPath);
			shareDialog.dismiss();
			break;
		case R.id.weixin_layout:
			listView.setSelection(0);
			isTimeline = false;
			screenShotPath = takeScreenShot();
			wxShareReq(screenShotPath);
			shareDialog.dismiss();
			break;
		case R.id.upload_time_tv:
			// initSelect clears all four options before marking the chosen one, keeping a single
			// selection.
			initSelect();
			sortDialog.findViewById(R.id.upload_time_tv).setSelected(true);
			sortDialog.dismiss();
			getPhotosData(sorts[0],false);
			break;
		case R.id.shoot_time_tv:
			initSelect();
			sortDialog.findViewById(R.id.shoot_time_tv).setSelected(true);
			sortDialog.dismiss();
			getPhotosData(sorts[1],false);
			break;
		case R.id.upload_name_tv:
			initSelect();
			sortDialog.findViewById(R.id.upload_name_tv).setSelected(true);
			sortDialog.dismiss();
			getPhotosData(sorts[2],true);
			break;
		case R.id.liked_tv:
			initSelect();
			sortDialog.findViewById(R.id.liked_tv).setSelected(true);
			sortDialog.dismiss();
			getPhotosData(sorts[3],false);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Crops the window drawing cache below the status bar and a 44dp bar, and cuts 44dp off the
	 * bottom too. E.g. density 2, height 1280, status bar 50: marginH 88, drawH 1280-50-176 =
	 * 1054, starting at y 138. Returns the JPEG path, or "" when saving fails.
	 */
	private String takeScreenShot(){
		View view = getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap screen = view.getDrawingCache();
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		int marginH = (int)(44 * Constants.DENSITY);
		int width = Constants.WIDTH_PIXELS;
		int height = Constants.HEIGHT_PIXELS;
		// Caps the height at the cache bitmap's height so the crop stays inside it.
		if(height > screen.getHeight()){
			height = screen.getHeight();
		}
		
		int drawH = height - statusBarHeight - marginH*2;
		Bitmap cropped = Bitmap.createBitmap(screen, 0, statusBarHeight + marginH, width, drawH);
		view.destroyDrawingCache();
		String path = Constants.MX_FILE_PATH_IMAGECACHE + System.currentTimeMillis() + ".jpg";
		boolean result = FileUtil.getInstance().storeImageToFile(cropped, path, Bitmap.CompressFormat.JPEG, 80);
		// Only the file is needed afterwards, so the cropped bitmap is recycled.
		if(!cropped.isRecycled()){
			cropped.recycle();
		}
		if(!result){
			path = "";
		}
		return path;
	}
	
	/**
	 * A null path makes new File throw; the catch swallows it and the request goes without an
	 * image file. The reply comes back as case 21.
	 */
	private void wxShareReq(String path){
		WXshareRequest request = new WXshareRequest();
		request.setTitle("我和好友在影享影集：" + data.getTitle() + "." + sSharePicText);
		try{
			File image_file = new File(path);
			request.setImage_file(image_file);
		}catch(Exception e){}
		new WXshareHandler(handler).excute(request);
	}
	
	/**
	 * Shows the loading dialog; success comes back as code 103.
	 */
	private void applyReq(){
		loadingDialog();
		ApplyJoinAlbumRequest request = new ApplyJoinAlbumRequest();
		request.setAlbumsid(albumsid);
		new ApplyJoinAlbumHandler(handler).excute(request);
	}
	
	private void updateSameImageReq(){
		UpdateSameImageRequest request = new UpdateSameImageRequest();
		request.setAlbumsid(albumsid);
		new UpdateSameImageHandler(handler).excute(request);
	}

	private void initSelect() {
		sortDialog.findViewById(R.id.upload_time_tv).setSelected(false);
		sortDialog.findViewById(R.id.shoot_time_tv).setSelected(false);
		sortDialog.findViewById(R.id.upload_name_tv).setSelected(false);
		sortDialog.findViewById(R.id.liked_tv).setSelected(false);
	}
	
	/**
	 * Builds one title row per uploader (a Photos carrying avatar, nickname and date) followed by
	 * rows of two. E.g. uploader A with 3 photos and B with 2 give keys 0 title A, 1 [A0,A1], 2
	 * [A2], 3 title B, 4 [B0,B1]. photosList gets only the 5 real photos, not the title rows.
	 */
	protected void initPhotoListOther(List<AlbumPhotosListResponseData> responseDataList) {
		photosList.clear();
		
		HashMap<Integer, ArrayList<Photos>> data = new HashMap<Integer, ArrayList<Photos>>();
		int listItemNum = -1;
		for (int i = 0; i < responseDataList.size(); i++) {
			AlbumPhotosListResponseData responsedata = responseDataList.get(i);
			ArrayList<Photos> photosTemp = (ArrayList<Photos>) responsedata.getPhotos();
			photosList.addAll(photosTemp);
			User user = responsedata.getUser();
			ArrayList<Photos> tempList = new ArrayList<Photos>();
			Photos photoTitle = new Photos();
			photoTitle.setImage(user.getAvatar());
			photoTitle.setNickname(user.getNickname());
			photoTitle.setDate(user.getDate());
			tempList.add(photoTitle);
			// Keys run from 0 without gaps because listItemNum starts at -1 and is incremented
			// before each put.
			listItemNum++;
			data.put(listItemNum, tempList);

			int size = photosTemp.size();
			int div = size / 2;
			for (int j = 0; j < div; j++) {
				ArrayList<Photos> tempList1 = new ArrayList<Photos>();
				tempList1.add(photosTemp.get(j * 2));
				tempList1.add(photosTemp.get(j * 2 + 1));
				listItemNum++;
				data.put(listItemNum, tempList1);
			}

			int mode = size % 2;
			if (mode == 1) {
				ArrayList<Photos> tempList1 = new ArrayList<Photos>();
				tempList1.add(photosTemp.get(size - 1));
				listItemNum++;
				data.put(listItemNum, tempList1);
			}
		}
		AlbumInfoPhotosListOtherAdapter adapter = new AlbumInfoPhotosListOtherAdapter(this, data);
		adapter.setMember(isMember);
		adapter.setPhotosList(photosList);
		listView.setAdapter(adapter);
	}
	
	/**
	 * Groups the flat list into rows of three keyed 0, 1, 2 and so on. E.g. 7 photos give [0,1,2],
	 * [3,4,5], [6]; 8 give a last row [6,7]; an empty list gives an empty map.
	 */
	private void initPhotoList(List<Photos>  _photosList){
		photosList.clear();
		// From here photosList is the reply's own list object.
		photosList = _photosList;
		HashMap<Integer, ArrayList<Photos>> data = new HashMap<Integer, ArrayList<Photos>>();
		int listItemNum = -1;
		int size = photosList.size();
		int div = size / 3;
		for (int j = 0; j < div; j++) {
			ArrayList<Photos> tempList = new ArrayList<Photos>();
			tempList.add(photosList.get(j * 3));
			tempList.add(photosList.get(j * 3 + 1));
			tempList.add(photosList.get(j * 3 + 2));
			listItemNum++;
			data.put(listItemNum, tempList);
		}
		int mode = size % 3;
		switch (mode) {
		case 1:
			ArrayList<Photos> tempList1 = new ArrayList<Photos>();
			tempList1.add(photosList.get(size - 1));
			listItemNum++;
			data.put(listItemNum, tempList1);
			break;
		case 2:
			ArrayList<Photos> tempList2 = new ArrayList<Photos>();
			tempList2.add(photosList.get(size - 2));
			tempList2.add(photosList.get(size - 1));
			listItemNum++;
			data.put(listItemNum, tempList2);
			break;
		default:
			break;
		}
		
		AlbumInfoPhotosListAdapter adapter = new AlbumInfoPhotosListAdapter(this, data);
		adapter.setMember(isMember);
		adapter.setPhotosList(photosList);
		listView.setAdapter(adapter);
		
	}
	@Override
	protected void OnAuthComplete(SnsType snsType) {
		Intent intent = new Intent();
		switch (snsType) {
		case SINAWEIBO:
			String path = takeScreenShot();
			intent.putExtra("path", path);
			intent.setClass(this, ShareToWeiboActivity.class);
			intent.putExtra("title", "我和好友在影享影集：" + data.getTitle() + "。");
			intent.putExtra("weibo", "sina");
			startActivity(intent);
			break;
		case QQWEIBO:
		case QQ:
			String path2 = takeScreenShot();
			intent.putExtra("path", path2);
			intent.setClass(this, ShareToWeiboActivity.class);
			intent.putExtra("title", "我和好友在影享影集：" + data.getTitle() + "。");
			intent.putExtra("weibo", "qq");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Uses the older android.text.ClipboardManager; leading and trailing whitespace is trimmed
	 * before copying, and a null content would throw.
	 */
	public static void copy(String content, Context context) {
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(content.trim());
	}

}
