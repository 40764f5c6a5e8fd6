/*
 * Drives the main tabbed screen end to end under Robolectric: an AppDriver registers users, calls
 * the server as them and starts the app, and each test then acts on real views and checks hints,
 * vibration, notifications and saved flags. The first test is one ordered story in which each push
 * depends on state left by the step before, such as the created album's invite code, the selected
 * tab and the process importance set by background(). The second test checks that the back key on
 * every tab asks before exiting. Every test gets a fresh driver in setUp and stops it in tearDown.
 */
package com.talbevel.inshare.jobs;

import static com.talbevel.inshare.AppDriver.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.CompoundButton;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talbevel.inshare.AppDriver;
import com.talbevel.inshare.Constants;
import com.talbevel.inshare.R;
import com.talbevel.inshare.activitys.MainActivity;
import com.talbevel.inshare.activitys.MsgActivity;
import com.talbevel.inshare.activitys.WelcomeActivity;
import com.talbevel.inshare.help.AppSetting;
import com.talbevel.inshare.http.response.RegisterResponseData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The main tabs and pushed news. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

	private AppDriver d;
	/**
	 * The application context used both for system services and for the AppSetting flags; it is
	 * the same application the started activities run in.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		d = new AppDriver();
	}

	@After
	public void tearDown() {
		d.stop();
	}

	@Test
	public void tabsHintsVibrationAndNotifications() throws Exception {
		RegisterResponseData me = d.register("13900000001", "阿明");
		RegisterResponseData hong = d.register("13900000002", "小红");
		int meId = me.getUserinfo().getUserid(), hongId = hong.getUserinfo().getUserid();
		// Reads the invite code from the reply's datas object; the second user joins with it
		// later, which raises the 1010 push.
		String code = JsonParser.parseString(d.call(meId, Constants.host.create_album_url, "title", "家", "status", "0"))
				.getAsJsonObject().getAsJsonObject("datas").get("invite_code").getAsString();

		MainActivity main = d.start(me);
		Activity home = AppDriver.tab(main, "HOME");
		ListView albums = ((PullToRefreshListView) home.findViewById(R.id.listview)).getRefreshableView();
		// Waits until the push server counts this user as online and the album list holds the one
		// album just created, so the pushes raised below have a connection to arrive on. The
		// list's adapter is a HeaderViewListAdapter, so the count comes from the wrapped adapter
		// and leaves out the pull-to-refresh headers.
		waitFor(() -> d.server.getPush().online(meId) && ((HeaderViewListAdapter) albums.getAdapter()).getWrappedAdapter().getCount() == 1);

		// the tab buttons switch tabs
		main.findViewById(R.id.contact_tab_button).performClick();
		assertEquals("CONTACT", main.getTabHost().getCurrentTabTag());
		main.findViewById(R.id.message_tab_button).performClick();
		assertEquals("MESSAGE", main.getTabHost().getCurrentTabTag());
		assertTrue(main.findViewById(R.id.message_tab_button).isSelected());
		assertFalse(main.findViewById(R.id.home_tab_button).isSelected());

		// 1010 (someone joined my album) off the Home tab: album hint and flags, a vibration, and
		// no notification while the app is in front
		d.call(hongId, Constants.host.join_album_with_code_url, "invite_code", code);
		// Polls the stored flags first because the push is handled off the main thread; idling the
		// main looper next runs the UI work it posted before any view is checked.
		waitFor(() -> AppSetting.isRefreshAlbumMsg(app) && AppSetting.isShowAlbumMsgRedPoint(app));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.findViewById(R.id.album_msg_hint_iv).isShown());
		// The vibrator shadow keeps the last pattern passed to it, so this pins the exact pattern
		// used for the 1010 push.
		assertArrayEquals(new long[] { 100, 400, 100, 400 }, shadowOf(vibrator()).getPattern());
		// Still null because the process has not been marked as background yet.
		assertNull(notification());

		// 1011 with the friendship phrase on the Home tab, app in the background: notice and
		// contact hints, and a notification that opens the app on the Messages tab
		main.findViewById(R.id.home_tab_button).performClick();
		// The process stays marked as background for the rest of the test, which is why the later
		// 1012 push also posts a notification.
		background();
		d.call(hongId, Constants.host.add_friend_url, "to_userid", "" + meId);
		waitFor(() -> notification() != null);
		waitFor(() -> main.findViewById(R.id.contact_tab_hint_iv).isShown());
		assertTrue(main.findViewById(R.id.new_msg_hint_iv).isShown());
		assertTrue(AppSetting.isRefreshNotice(app) && AppSetting.isRefreshFriendAlbum(app));
		// fromNotification builds a new activity chain from the notification's intent, so this
		// MainActivity is separate from main.
		assertEquals("MESSAGE", fromNotification().getTabHost().getCurrentTabTag());

		// shake off (Me → settings): 1012 (my friend's new open album) hints without vibrating,
		// and its notification opens the Friends tab with every stored red point shown
		Activity person = AppDriver.tab(main, "PERSON");
		person.findViewById(R.id.left_tv).performClick();
		Activity settings = AppDriver.next(person);
		((CompoundButton) settings.findViewById(R.id.shake_remind_arrow_iv)).setChecked(false);
		// Clears the vibration left by the 1010 push, so isVibrating below reflects the 1012 push
		// alone.
		vibrator().cancel();
		d.call(hongId, Constants.host.create_album_url, "title", "旅行", "status", "1");
		// Waits on the socket_type extra rather than on a non-null notification, because the 1011
		// notification already sits under the same id 2 and would pass a plain null check at once.
		waitFor(() -> shadowOf(notification().contentIntent).getSavedIntent().getIntExtra("socket_type", 0) == 1012);
		assertFalse(shadowOf(vibrator()).isVibrating());
		MainActivity friends = fromNotification();
		assertEquals("CONTACT", friends.getTabHost().getCurrentTabTag());
		assertTrue(friends.findViewById(R.id.contact_tab_button).isSelected());
		assertTrue(friends.findViewById(R.id.album_msg_hint_iv).isShown() && friends.findViewById(R.id.new_msg_hint_iv).isShown()
				&& friends.findViewById(R.id.contact_tab_hint_iv).isShown());

		// the Messages hint follows the refresh broadcast: notices read, the list pulled down
		MsgActivity msg = AppDriver.tab(friends, "MESSAGE");
		msg.findViewById(R.id.inform_layout).performClick();
		ListView notices = (ListView) AppDriver.next(msg).findViewById(R.id.listview);
		// Waiting for the one notice row lets the notice screen finish loading before the Messages
		// list is pulled down.
		waitFor(() -> notices.getAdapter().getCount() == 1);
		pullDown((PullToRefreshListView) msg.findViewById(R.id.listview));
		// Checked on friends, the screen opened from the notification, and backed by the stored
		// flag below, so both the view and AppSetting must be reset.
		waitFor(() -> !friends.findViewById(R.id.new_msg_hint_iv).isShown());
		assertFalse(AppSetting.isShowNoticeRedPoint(app));
	}

	@Test
	public void backOnEveryTabExitsTheApp() throws Exception {
		MainActivity main = d.start(d.register("13900000001", "阿明"));
		for (String tag : new String[] { "HOME", "MESSAGE", "CONTACT", "PERSON" }) {
			// Another tab is opened first (PERSON before HOME, HOME before the rest), so two tab
			// activities exist and the confirm must finish both, not only the one that got the
			// key.
			Activity other = AppDriver.tab(main, "HOME".equals(tag) ? "PERSON" : "HOME");
			Activity tab = AppDriver.tab(main, tag);
			tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("确定要退出影享吗？", shadowOf(dialog).getMessage().toString());
			// The back key alone only shows the dialog; nothing finishes until the positive button
			// is clicked.
			assertFalse(tab.isFinishing());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Runs the work posted by the click so isFinishing reflects it.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(tag, tab.isFinishing() && other.isFinishing());
		}
	}

	private Vibrator vibrator() {
		return (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
	}

	private Notification notification() {
		// Every notification check in this class reads id 2, so a later post under that id
		// replaces the earlier one here.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
	}

	/** The app's process no longer in front. */
	private void background() {
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		info.processName = app.getPackageName();
		info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		// The shadow now reports only this one process, so any lookup of this package's importance
		// sees IMPORTANCE_BACKGROUND.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
	}

	/** Taps the notification: the launcher it opens starts the main screen. */
	private MainActivity fromNotification() {
		Intent intent = shadowOf(notification().contentIntent).getSavedIntent();
		// The notification must start WelcomeActivity rather than MainActivity; next() then
		// follows the activity WelcomeActivity starts and returns it as the main screen.
		assertEquals(WelcomeActivity.class.getName(), intent.getComponent().getClassName());
		return AppDriver.next(Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get());
	}

	private static void pullDown(PullToRefreshListView ptr) {
		// A long drag: down at a quarter of the height, ten moves 40 px further down 10 ms apart,
		// and up 400 px below the start at 120 ms, so the pull goes well past the header before
		// release.
		long t = SystemClock.uptimeMillis();
		int x = ptr.getWidth() / 2, y = ptr.getHeight() / 4;
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * 40, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + 400, 0));
	}
}
