/*
 * Hosts the four bottom tabs and reacts to pushed socket packets. onCreate builds the tabs and
 * wires the image buttons that switch them. It also registers with ProtocalHandler, which
 * onDestroy undoes, and opens the tab named by the socket_type extra. For service types 1010, 1011
 * and 1012, packetArrived raises a red dot through the handler and stores flags in AppSetting.
 * Unless the app is in the foreground with the screen unlocked, it also posts a notification whose
 * intent carries the same type back. The dots are redrawn from those stored flags on each resume
 * and on each ACTION_REFRESH_BOTTOM_NEWS broadcast.
 */
package com.talbevel.inshare.activitys;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.R;
import com.talbevel.inshare.beans.socket.PushMsgInBean;
import com.talbevel.inshare.help.AppSetting;
import com.talbevel.inshare.packets.InPacket;
import com.talbevel.inshare.packets.in.PushMsgInPacket;
import com.talbevel.inshare.sockets.handler.IPacketListener;
import com.talbevel.inshare.sockets.handler.ProtocalHandler;

import java.util.List;

public class MainActivity extends TabActivity implements IPacketListener,
		View.OnClickListener {

	private TabHost mTabHost;
	private Intent homeIntent;
	private Intent messageIntent;
	private Intent contactIntent;
	private Intent personIntent;
	private ImageView homeBtn, messageBtn, contactBtn, personBtn;
	protected ImageView album_msg_hint_iv, new_msg_hint_iv, contact_tab_hint_iv;
	/**
	 * Created and registered in onResume and unregistered in onPause, so a receiver is live only
	 * while the activity is resumed.
	 */
	myBroadcastReceiver mBroadcastReceiver;
	
	protected Vibrator vibrator;

	public static final int MSG_REFRESH = 999;
	/**
	 * Built on the thread that constructs the activity, so packetArrived can post here from
	 * whatever thread delivers packets and the dots change on that thread. 1000, 1001 and 1002
	 * show the album, message and contact dots; nothing here hides them, which
	 * showBottomItemRedPoint does from the stored flags.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				album_msg_hint_iv.setVisibility(View.VISIBLE);
				break;
			case 1001:
				new_msg_hint_iv.setVisibility(View.VISIBLE);
				break;
			case 1002:
				contact_tab_hint_iv.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(null);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.main_activity);

		mTabHost = getTabHost();
		homeIntent = new Intent(this, HomeActivity.class);
		messageIntent = new Intent(this, MsgActivity.class);
		contactIntent = new Intent(this, FriendsAlbumListActivity.class);
		personIntent = new Intent(this, PersonalInfoActivity.class);
		// Must run after the four intents exist, since each tab spec takes one as its content.
		setupIntent();

		homeBtn = (ImageView) findViewById(R.id.home_tab_button);
		messageBtn = (ImageView) findViewById(R.id.message_tab_button);
		contactBtn = (ImageView) findViewById(R.id.contact_tab_button);
		personBtn = (ImageView) findViewById(R.id.person_tab_button);

		// Home is the tab shown first, so its button starts selected; the selected state of the
		// four buttons is kept in step with the tab by hand, not by TabHost.
		homeBtn.setSelected(true);

		homeBtn.setOnClickListener(this);
		messageBtn.setOnClickListener(this);
		contactBtn.setOnClickListener(this);
		personBtn.setOnClickListener(this);

		album_msg_hint_iv = (ImageView) findViewById(R.id.album_msg_hint_iv);
		new_msg_hint_iv = (ImageView) findViewById(R.id.new_msg_hint_iv);
		contact_tab_hint_iv = (ImageView) findViewById(R.id.contact_tab_hint_iv);

		// Paired with UninstallProcessor in onDestroy; from here on packetArrived gets every
		// packet, since accept returns true.
		ProtocalHandler.getInstance().installProcessor(this);

		// Example: a value of 1011 opens MESSAGE and 1012 opens CONTACT; 0 when the extra is
		// absent, 1010 or any other value leaves HOME showing.
		int socketType = getIntent().getIntExtra("socket_type", 0);
		switch (socketType) {
		case 1011:
			mTabHost.setCurrentTabByTag("MESSAGE");
			setTabUnselected();
			messageBtn.setSelected(true);
			break;
		case 1012:
			mTabHost.setCurrentTabByTag("CONTACT");
			setTabUnselected();
			contactBtn.setSelected(true);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ProtocalHandler.getInstance().UninstallProcessor(this);
	}

	/**
	 * The order of addTab fixes the tab indices HOME 0, MESSAGE 1, CONTACT 2, PERSON 3, which
	 * packetArrived compares against getCurrentTab; the tags must match the ones passed to
	 * setCurrentTabByTag.
	 */
	private void setupIntent() {
		mTabHost.addTab(mTabHost.newTabSpec("HOME").setIndicator("HOME", null)
				.setContent(homeIntent));
		mTabHost.addTab(mTabHost.newTabSpec("MESSAGE")
				.setIndicator("MESSAGE", null).setContent(messageIntent));
		mTabHost.addTab(mTabHost.newTabSpec("CONTACT")
				.setIndicator("CONTACT", null).setContent(contactIntent));
		mTabHost.addTab(mTabHost.newTabSpec("PERSON")
				.setIndicator("PERSON", null).setContent(personIntent));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the dots from flags that may have changed while the activity was paused.
		showBottomItemRedPoint();
		IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.talbevel.inshare.intent.action.ACTION_REFRESH_BOTTOM_NEWS");
        //注册广播 
        mBroadcastReceiver = new myBroadcastReceiver();
        registerReceiver(mBroadcastReceiver, myIntentFilter); 
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mBroadcastReceiver);
	}
	
	/**
	 * Fired by MsgActivity after it changes the notice flag, so the tab bar dots follow without
	 * waiting for a resume.
	 */
	public class myBroadcastReceiver extends BroadcastReceiver{  
        @Override  
        public void onReceive(Context context, Intent intent) {        	  
            showBottomItemRedPoint();
        }    
	}
	
	/**
	 * Each branch switches the tab, clears all four buttons and selects the tapped one, so exactly
	 * one button shows as selected.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_tab_button:
			mTabHost.setCurrentTabByTag("HOME");
			setTabUnselected();
			homeBtn.setSelected(true);
			break;
		case R.id.message_tab_button:
			mTabHost.setCurrentTabByTag("MESSAGE");
			setTabUnselected();
			messageBtn.setSelected(true);
			break;
		case R.id.contact_tab_button:
			mTabHost.setCurrentTabByTag("CONTACT");
			setTabUnselected();
			contactBtn.setSelected(true);
			break;
		case R.id.person_tab_button:
			mTabHost.setCurrentTabByTag("PERSON");
			setTabUnselected();
			personBtn.setSelected(true);
			break;
		}
	}

	private void setTabUnselected() {
		homeBtn.setSelected(false);
		messageBtn.setSelected(false);
		contactBtn.setSelected(false);
		personBtn.setSelected(false);
	}

	/**
	 * Reads each of the three stored flags and shows or hides the matching dot, so it can also
	 * undo what the handler showed.
	 */
	protected void showBottomItemRedPoint() {
		if (!AppSetting.isShowAlbumMsgRedPoint(this)) {
			findViewById(R.id.album_msg_hint_iv).setVisibility(View.GONE);
		} else {			
			findViewById(R.id.album_msg_hint_iv).setVisibility(View.VISIBLE);
		}

		if (!AppSetting.isShowNoticeRedPoint(this)) {
			findViewById(R.id.new_msg_hint_iv).setVisibility(View.GONE);
		} else {
			findViewById(R.id.new_msg_hint_iv).setVisibility(View.VISIBLE);
		}
		
		if (!AppSetting.isShowFriendAlbumRedPoint(this)) {
			findViewById(R.id.contact_tab_hint_iv).setVisibility(View.GONE);
		} else {
			findViewById(R.id.contact_tab_hint_iv).setVisibility(View.VISIBLE);
		}		
	}

	/**
	 * whichActivity 1, 2 or 3 maps to socket_type 1010, 1011 or 1012 in the extras; any other
	 * value leaves the bundle empty.
	 */
	protected void showNotificationMsg(String msg, int whichActivity) {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		int icon = R.drawable.icon;
		CharSequence tickerText = msg;
		long when = System.currentTimeMillis();

		Notification mNotification = new Notification(icon, tickerText, when);

		// Sound, lights and vibration only when voice is enabled and the ringer is normal;
		// otherwise vibration if shake is enabled, else no defaults at all.
		if (Constants.userinfo.getOpenvoice() == 1 && isAudioNormal()) {
			mNotification.defaults = Notification.DEFAULT_ALL;
		} else {
			if(Constants.userinfo.getOpenshake() == 1)
			    mNotification.defaults = Notification.DEFAULT_VIBRATE;
		}

		CharSequence contentTitle = getString(R.string.app_name);
		CharSequence contentText = msg;

		Intent notificationIntent = new Intent();
		notificationIntent.setClass(this, WelcomeActivity.class);
		Bundle b = new Bundle();
		switch (whichActivity) {
		case 1:
			b.putInt("socket_type", 1010);
			break;
		case 2:
			b.putInt("socket_type", 1011);
			break;
		case 3:
			b.putInt("socket_type", 1012);
			break;
		}
		notificationIntent.putExtras(b);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, replacing its extras
		// with the newest socket_type.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		mNotification.setLatestEventInfo(this, contentTitle, contentText,
				contentIntent);
		// Assigning replaces any other flags, leaving only auto-cancel, so tapping the
		// notification dismisses it.
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		// A fixed id means each new notification replaces the previous one instead of stacking.
		int HELLO_ID = 2;
		mNotificationManager.notify(HELLO_ID, mNotification);
	}

	public boolean isAudioNormal() {
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		return mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
	}

	/**
	 * Looks for a running process named after the package with foreground importance; a null
	 * process list counts as not in the foreground.
	 */
	public boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device

		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		boolean appOnForeground = false;
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return appOnForeground;

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				appOnForeground = true;
				break;
			}
		}
		return appOnForeground;
	}

	/**
	 * True while the lock screen restricts input, in which case packetArrived still notifies even
	 * with the app in the foreground.
	 */
	public boolean isKeyguard() {
		KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		return mKeyguardManager.inKeyguardRestrictedInputMode();
	}
	
	/**
	 * Gets the service once and reuses it. The pattern waits 100 ms, vibrates 400 ms, waits 100 ms
	 * and vibrates 400 ms; a repeat index of -1 plays it once.
	 */
	protected void startVibrator(){
		if(vibrator == null)
		   vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	    long [] pattern = {100,400,100,400};   // 停止 开启 停止 开启  
	    vibrator.vibrate(pattern,-1);  
	}

	/**
	 * The three cases follow one pattern. If the related tab is not current, vibrate when shake is
	 * on, show its dot, and set its refresh and red-point flags. Then skip the notification when
	 * the app is in the foreground and unlocked. Example: a 1010 packet while HOME is shown, with
	 * the phone unlocked and the app in the foreground, does nothing visible.
	 */
	@Override
	public void packetArrived(InPacket in) {
		switch (in.GetServiceType()) {
		case 1010:

			if (mTabHost.getCurrentTab() != 0) {
				System.out.println("main_IN____home______");
				if(Constants.userinfo.getOpenshake() == 1)
					startVibrator();
				handler.sendEmptyMessage(1000);
				AppSetting.setRefreshAlbumMsg(this, true);
				AppSetting.setShowAlbumMsgRedPoint(this, true);
			}

			if (isAppOnForeground() && !isKeyguard()) 
				break;

			// The cast assumes every 1010 packet is a PushMsgInPacket; the same holds for 1011 and
			// 1012 below.
			PushMsgInPacket packet = (PushMsgInPacket) in;
			PushMsgInBean message = packet.pushMsgInBean;
			showNotificationMsg(message.getContent(), 1);

			break;

		case 1011:

			if (mTabHost.getCurrentTab() != 1) {

				System.out.println("main_IN______msg____");
				if(Constants.userinfo.getOpenshake() == 1)
					startVibrator();
				handler.sendEmptyMessage(1001);

				AppSetting.setRefreshNotice(this, true);
				AppSetting.setShowNoticeRedPoint(this, true);
			}

			PushMsgInPacket packet2 = (PushMsgInPacket) in;
			PushMsgInBean message2 = packet2.pushMsgInBean;
			// Content containing this fixed phrase also raises the contact dot and the friend
			// album flags, whichever tab is shown.
			if(message2.getContent().contains("可以相互查看对方加入的影集")){
				handler.sendEmptyMessage(1002);
				AppSetting.setRefreshFriendAlbum(this, true);
				AppSetting.setShowFriendAlbumRedPoint(this, true);
			}

			if (isAppOnForeground() && !isKeyguard())
				break;

			showNotificationMsg(message2.getContent(), 2);

			break;
		case 1012:

			if (mTabHost.getCurrentTab() != 2) {
				System.out.println("main_朋友圈---------");
				if(Constants.userinfo.getOpenshake() == 1)
					startVibrator();
				handler.sendEmptyMessage(1002);
				AppSetting.setRefreshFriendAlbum(this, true);
				AppSetting.setShowFriendAlbumRedPoint(this, true);
			}

			if (isAppOnForeground() && !isKeyguard()) 
				break;
			
			PushMsgInPacket packet3 = (PushMsgInPacket) in;
			PushMsgInBean message3 = packet3.pushMsgInBean;

			showNotificationMsg(message3.getContent(), 3);

			break;
		}
	}

	/**
	 * Accepting every packet leaves filtering to packetArrived, which ignores types other than the
	 * three it handles.
	 */
	@Override
	public boolean accept(InPacket in) {
		return true;
	}
	
}
