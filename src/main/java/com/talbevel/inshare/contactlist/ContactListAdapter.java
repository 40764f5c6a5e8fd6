/*
 * Shows a sorted, sectioned contact list in which a row may offer adding a friend or inviting the
 * contact, either into an album through the server or by a prefilled SMS. Items are sorted with
 * ContactItemComparator and indexed by ContactsSectionIndexer, which getView uses to show a
 * section header only above the first row of each group. Flags set from outside (editFlag,
 * isInshareFlag, isJoinAlbum and the album setters) decide which controls a row shows and what an
 * invite tap does. Network actions open a shared progress dialog, and the Handler closes it and
 * reports the result when a request handler posts back.
 */
package com.talbevel.inshare.contactlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.R;
import com.talbevel.inshare.http.httphandler.AddFriendHandler;
import com.talbevel.inshare.http.httphandler.InviteAddAlbumHandler;
import com.talbevel.inshare.http.request.AddFriendRequest;
import com.talbevel.inshare.http.request.InviteAddAlbumRequest;
import com.talbevel.inshare.lib.sdk.BitmapUtils;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;
import com.talbevel.inshare.util.StringUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ContactListAdapter extends ArrayAdapter<ContactItemInterface> {

	private boolean inSearchMode = false;
	private Context context;
	private int resource;
	private LayoutInflater inflater = null;
	public HashMap<String, Integer> alphaIndexer;
	private ContactsSectionIndexer indexer = null;
	public String[] sections;
	private int grayColor;
	private int blueColor;
	public BitmapUtils bitmapUtils;
	BitmapDisplayConfig bmBitmapDisplayConfig;
	
	/**
	 * When true, rows switch to the edit layout: avatar and gender are hidden and an add-friend or
	 * invite control is shown instead.
	 */
	public boolean editFlag;
	
	/**
	 * When true, the section whose title is "!" gets a fixed heading in place of the bare symbol.
	 */
	public boolean isInshareFlag;
	
	ProgressDialog progressDialog;
	/**
	 * Default SMS body, used for invites outside join-album mode.
	 */
	private String sShareText = "我在用影享，它可以让我们共享一段美妙的回忆，一起来吧，你的相册里也许就藏有我的片段。下载地址：\nhttp://www.app-download.example/";

	private String albumName;
	private String albumCode;
	/**
	 * Join-album mode turns the invite icon into an album invite and forces that icon visible on
	 * every row, whether or not edit mode is on.
	 */
	private boolean isJoinAlbum = false;
	private int albumsid;
	
	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public void setAlbumCode(String albumCode) {
		this.albumCode = albumCode;
	}

	public void setJoinAlbum(boolean isJoinAlbum) {
		this.isJoinAlbum = isJoinAlbum;
	}

	public void setAlbumsid(int albumsid) {
		this.albumsid = albumsid;
	}

	/**
	 * The list is handed to ArrayAdapter and then sorted in place, so the indexer, which is built
	 * from that same list, sees positions in comparator order. sections is only sized here;
	 * initData is what fills it.
	 */
	public ContactListAdapter(Context _context, int _resource,
			List<ContactItemInterface> _items) {
		super(_context, _resource, _items);
		this.context = _context;
		this.inflater = LayoutInflater.from(_context);
		this.resource = _resource;
		this.alphaIndexer = new HashMap<String, Integer>();
		this.sections = new String[_items.size()];
		this.grayColor = _context.getResources().getColor(R.color.separator);
		this.blueColor = _context.getResources().getColor(R.color.blue_four);
		Collections.sort(_items, new ContactItemComparator());
		setIndexer(new ContactsSectionIndexer(_items));

		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.photo_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.photo_default);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);

		bmBitmapDisplayConfig = new BitmapDisplayConfig();
		bmBitmapDisplayConfig.setLoadFailedDrawable(context.getResources()
				.getDrawable(R.drawable.photo_default));
		bmBitmapDisplayConfig.setLoadingDrawable(context.getResources()
				.getDrawable(R.drawable.photo_default));
		bmBitmapDisplayConfig.setShowOriginal(false);
		bmBitmapDisplayConfig.setRoundStyle(true);
		bmBitmapDisplayConfig.setRound(Constants.ROUND_RADIUS);
		bmBitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
	}
	
	protected void toast(Context context, String string) {
		Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Re-sorts and re-indexes a list, then records where each index key first appears. The first
	 * item always opens a section because previous starts as a space, and any key that differs
	 * from the one before it opens the next section. For example, keys A, A, B give alphaIndexer
	 * {A=0, B=2}, sections[0]="A" and sections[2]="B", with null elsewhere.
	 */
	public void initData(List<ContactItemInterface> _items)
	{
		Collections.sort(_items, new ContactItemComparator());
		setIndexer(new ContactsSectionIndexer(_items));
		this.sections = new String[_items.size()];
		  for (int i = 0; i < _items.size(); i++)
		    {
		      String previous = " ";
		      if (i - 1 >= 0){
		        previous = _items.get(i - 1).getItemForIndex();
		      }
		      String currentStr = _items.get(i).getItemForIndex();
		      if (!previous.equals(currentStr))
		      {    
		        this.alphaIndexer.put(currentStr, i);
		        this.sections[i] = currentStr;
		      }
		    }		
	}

	public TextView getSectionTextView(View rowView) {
		return (TextView) rowView
				.findViewById(R.id.sectionTextView);
	}

	/**
	 * In search mode every header is hidden. Otherwise only the row the indexer reports as first
	 * in its section shows the title. Other rows are reset to GONE because recycled views may
	 * still show an old header.
	 */
	public void showSectionViewIfFirstItem(View rowView,
			ContactItemInterface item, int position) {
		TextView sectionTextView = getSectionTextView(rowView);

		if (inSearchMode) {
			sectionTextView.setVisibility(View.GONE);
		} else if (indexer.isFirstItemInSection(position)) {

			String sectionTitle = indexer.getSectionTitle(item
					.getItemForIndex());
			
			if(isInshareFlag && sectionTitle.equals("!"))
				sectionTitle = "影享用户";
			
			
			sectionTextView.getPaint().setFakeBoldText(true);
			sectionTextView.setText(sectionTitle);
			sectionTextView.setVisibility(View.VISIBLE);
		} else {
			sectionTextView.setVisibility(View.GONE);
		}
	}

	public void populateDataForRow(View parentView, ContactItemInterface item,
			int position) {
		RelativeLayout infoRowContainer = (RelativeLayout) parentView
				.findViewById(R.id.infoRowContainer);

		TextView nameView = (TextView) infoRowContainer
				.findViewById(R.id.nameView);

		// Casts to ExampleContactItem, so every item in the list must be of that type or a
		// ClassCastException is thrown.
		nameView.setText(((ExampleContactItem) item).getNickName());
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		final ContactItemInterface item = getItem(position);
		final ExampleContactItem contact = (ExampleContactItem) getItem(position);
		
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			// The inflated layout is attached to a new LinearLayout, and that wrapper becomes the
			// row view. The holder therefore sits on the wrapper's tag, and recycled views are
			// cast back to LinearLayout.
			LinearLayout parentView = new LinearLayout(getContext());
			View view = this.inflater.inflate(resource, parentView, true);
			
			holder.avatar = (ImageView) view.findViewById(R.id.userImg);
			holder.gender = (ImageView) view.findViewById(R.id.gender_iv);
			holder.invite_iv = (ImageView) view.findViewById(R.id.invite_iv);
			holder.add_friend_tv = (TextView) view.findViewById(R.id.add_friend_tv);
			holder.infoRowContainer = (RelativeLayout) view.findViewById(R.id.infoRowContainer);
			
			
			convertView = parentView;
			parentView.setTag(holder);

		} else {
			holder = (Holder) ((LinearLayout)convertView).getTag();
		}
		LinearLayout parentView = (LinearLayout)convertView;
		
		// The header and name views are looked up by findViewById on every bind rather than taken
		// from the holder.
		showSectionViewIfFirstItem(parentView, item, position);
		populateDataForRow(parentView, item, position);

		
		String   imgUrl  = contact.getAvatar();
			
		bitmapUtils.display(holder.avatar, imgUrl, bmBitmapDisplayConfig);
		 
		int gender = contact.getGender();
		if(!StringUtils.isEmpty(String.valueOf(gender)))
		{
			// Gender 1 picks the men icon; any other value, 0 included, picks the women icon.
			if(gender == 1) 
			{
				holder.gender.setImageResource(R.drawable.gender_men_icon);
			}else{
				holder.gender.setImageResource(R.drawable.gender_women_icon);
			}
		}
	
		//显示编辑状态下的布局
		if(this.editFlag)
		{
			holder.avatar.setVisibility(View.GONE);
			holder.gender.setVisibility(View.GONE);

			// Contacts whose index key is "!" get the add-friend text. All other contacts in edit
			// mode get the invite icon.
			if("!".equals(contact.getItemForIndex()))
			{
				holder.add_friend_tv.setVisibility(View.VISIBLE);
				holder.invite_iv.setVisibility(View.GONE);
				
				// In join-album mode the invite icon replaces the add-friend text even for these
				// contacts.
				if(this.isJoinAlbum)
				{
					holder.invite_iv.setVisibility(View.VISIBLE);
					holder.add_friend_tv.setVisibility(View.GONE);
				}else{
					// Existing friends get gray text with no action. Everyone else gets blue text
					// whose listener sends an add-friend request for this row's userid.
					if(contact.isFriend())
					{
						holder.add_friend_tv.setText("互为好友");
						holder.add_friend_tv.setTextColor(this.grayColor);
						// A recycled row's add-friend listener would befriend its former contact.
						holder.add_friend_tv.setOnClickListener(null);
					}else{
						holder.add_friend_tv.setText("添加好友");
						holder.add_friend_tv.setTextColor(this.blueColor);
						holder.add_friend_tv.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								addFriend(contact.getUserid());	
							}
						});
					}		
				}

			}else
			{
				holder.add_friend_tv.setVisibility(View.GONE);
				holder.invite_iv.setVisibility(View.VISIBLE);
			}
			
		}else
		{
			holder.avatar.setVisibility(View.VISIBLE);
			holder.gender.setVisibility(View.VISIBLE);
			holder.invite_iv.setVisibility(View.GONE);
			holder.add_friend_tv.setVisibility(View.GONE);
			
		}
		// Set in both modes: join-album mode shows the invite icon with edit mode off too.
		holder.invite_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Album invites go by SMS for contacts with userid 0 and through the server for
				// everyone else. Outside join-album mode every tap opens an SMS with the general
				// share text. The album SMS reads the nickname from Constants.userinfo, so that
				// must be set before a tap. startActivity throws if no app handles smsto.
				if(isJoinAlbum)
				{
					if(contact.getUserid() == 0)
					{
						String sShareText = "一起共享精彩，"+ Constants.userinfo.getNickname() +
								"邀请你成为Ta的影集成员，来自"+albumName+"(影集代码："+albumCode+")下载地址：\nhttp://www.app-download.example/";
						
						Uri smsToUri = Uri.parse("smsto:"+contact.getPhone());
						Intent intent = new Intent(Intent.ACTION_VIEW, smsToUri);
						intent.putExtra("sms_body", sShareText);
						context.startActivity(intent);	
					}else
					{	
						inviteReq(contact.getUserid());	
					}						
				}else
				{
					Uri smsToUri = Uri.parse("smsto:"+contact.getPhone());
					Intent intent = new Intent(Intent.ACTION_VIEW, smsToUri);
					intent.putExtra("sms_body", sShareText);
					context.startActivity(intent);
				}

			        
			}
		});
		// This runs after both branches so that join-album mode shows the invite icon even when
		// edit mode hid it.
		if(this.isJoinAlbum)
		{
			holder.invite_iv.setVisibility(View.VISIBLE);
			holder.add_friend_tv.setVisibility(View.GONE);
		}
		
		
		return parentView;
	}

	public boolean isInSearchMode() {
		return inSearchMode;
	}

	public void setInSearchMode(boolean inSearchMode) {
		this.inSearchMode = inSearchMode;
	}

	public ContactsSectionIndexer getIndexer() {
		return indexer;
	}

	public void setIndexer(ContactsSectionIndexer indexer) {
		this.indexer = indexer;
	}

	class Holder {

		
		RelativeLayout infoRowContainer;
		
		ImageView avatar;
		ImageView gender;
		ImageView invite_iv;
		TextView add_friend_tv;

	}

	
	/**
	 * The dialog is shown before the request is sent, so the handler's closeLoadingDialog has
	 * something to dismiss when the reply arrives.
	 */
	private void addFriend(int userid) {
			
		loadingDialog();
		
		AddFriendRequest request = new AddFriendRequest();
		request.setTo_userid(userid );

		new AddFriendHandler(handler).excute(request);
		
	}
	
	/**
	 * Invites one user into the album set through setAlbumsid; albumsid stays 0 if that setter is
	 * never called.
	 */
	protected void inviteReq(int userid ) {

		loadingDialog();
		
		InviteAddAlbumRequest request = new InviteAddAlbumRequest();
		
		request.setAlbumsid(this.albumsid );
		request.setUserids(userid);
		new InviteAddAlbumHandler(handler).excute(request);
		
		
	}
	
	

	/**
	 * One dialog is created lazily and reused for every request, so a second request while one is
	 * running shows the same dialog again rather than stacking another.
	 */
	public void loadingDialog() {
		if(progressDialog == null){
			progressDialog = new ProgressDialog(context);
		}
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("请稍等...");
		progressDialog.show();

	}

	
	/**
	 * Every reply first closes the progress dialog. Codes -1 and 1 show msg.obj as a toast, so it
	 * must be a String. Code 111 asks whether to keep inviting, and its negative button finishes
	 * the host, which requires context to be an Activity. Any other code only closes the dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			closeLoadingDialog();
			switch (msg.what) {

			case -1: {
						toast(context, (String) msg.obj);
						break;
					}
			case 1: {
				
						toast(context, (String) msg.obj);
						break;
					}			

			case 111: {

						new AlertDialog.Builder(context)
						.setTitle("温馨提示")
						.setMessage("邀请已经发送")
						.setPositiveButton("继续邀请", new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								
							}
						}).setNegativeButton("完成", new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								
										((Activity) context).finish();		
							}
						}).show();						
						
						break;
						
					 }					
			}

		}

		
	};
	
	
	/**
	 * Any exception from dismiss is ignored, so a reply that arrives after the screen has closed
	 * does not crash the handler.
	 */
	protected void closeLoadingDialog() {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception ex) {
			}
		}
	}	
}
