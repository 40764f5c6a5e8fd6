/*
 * Exercises the Messages tab against a running server: users are registered and made to invite,
 * befriend and upload through AppDriver calls, then the tab's pull-to-refresh list is read row by
 * row through its adapter. row() builds each row view with getView and joins its name and title
 * text, and rows() subtracts header and footer views, so assertions see only messages. Touch
 * gestures and a reflected refresh listener drive paging and reloads, while server pushes drive
 * automatic reloads. One test checks MsgAdapter alone for row recycling.
 */
package com.talbevel.inshare.jobs;

import static com.talbevel.inshare.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talbevel.inshare.AppDriver;
import com.talbevel.inshare.Constants;
import com.talbevel.inshare.R;
import com.talbevel.inshare.activitys.InformActivity;
import com.talbevel.inshare.activitys.MainActivity;
import com.talbevel.inshare.activitys.MsgActivity;
import com.talbevel.inshare.activitys.PhotoInfoActivity;
import com.talbevel.inshare.activitys.UserInfoActivity;
import com.talbevel.inshare.adapter.MsgAdapter;
import com.talbevel.inshare.beans.MsgJson;
import com.talbevel.inshare.http.httphandler.UploadHandler;
import com.talbevel.inshare.http.request.UploadRequest;
import com.talbevel.inshare.http.response.RegisterResponseData;
import com.talbevel.inshare.sockets.handler.ProtocalHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/** The Messages tab. */
@RunWith(RobolectricTestRunner.class)
public class MsgJobsTest {

	private AppDriver d;
	/**
	 * Kept in a field so tearDown can remove it from ProtocalHandler; it stays null in the
	 * adapter-only test.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		d = new AppDriver();
	}

	@After
	public void tearDown() {
		// Removes main from the shared ProtocalHandler instance before the driver stops, since
		// that singleton outlives each test.
		ProtocalHandler.getInstance().UninstallProcessor(main);
		d.stop();
	}

	@Test
	public void messagesListedOpenedAndDeleted() throws Exception {
		RegisterResponseData me = d.register("13900000001", "阿明");
		RegisterResponseData hong = d.register("13900000002", "小红");
		RegisterResponseData gang = d.register("13900000003", "小刚");
		int hongId = hong.getUserinfo().getUserid(), meId = me.getUserinfo().getUserid();
		int album = JsonParser.parseString(d.call(hongId, Constants.host.create_album_url, "title", "小红的西湖", "status", "0"))
				.getAsJsonObject().getAsJsonObject("datas").get("albumsid").getAsInt();
		// The uploaded photo is what the invite message opens later, with its description checked
		// on the photo screen.
		uploadAs(hong, album, "断桥");
		d.call(hongId, Constants.host.invite_add_album_url, "albumsid", "" + album, "userids", "" + meId);
		d.call(gang.getUserinfo().getUserid(), Constants.host.add_friend_url, "to_userid", "" + meId);

		main = d.start(me);
		AppDriver.tab(main, "HOME");
		MsgActivity msg = AppDriver.tab(main, "MESSAGE");
		ListView list = listOf(msg);
		// Newest first: the friendship was made after the invite, so it is row 0.
		waitFor(() -> rows(list) == 2 && msg.findViewById(R.id.new_notice_hint_iv).isShown());
		assertEquals("小刚 和你成为了好友", row(list, 0));
		assertEquals("小红 邀请你加入影集《小红的西湖》", row(list, 1));// the name in the title stays
		assertTrue(main.findViewById(R.id.new_msg_hint_iv).isShown());

		// a message opens its photo, an avatar its user
		list.performItemClick(null, 3, 3);
		PhotoInfoActivity photo = AppDriver.next(msg);
		waitFor(() -> "断桥".contentEquals(((TextView) photo.findViewById(R.id.description_tv)).getText()));
		assertEquals("小红", ((TextView) photo.findViewById(R.id.nickname_tv)).getText().toString());
		list.getAdapter().getView(2, null, list).findViewById(R.id.avatar_iv).performClick();
		UserInfoActivity user = AppDriver.next(msg);
		waitFor(() -> "小刚".contentEquals(((TextView) user.findViewById(R.id.nickname_tv)).getText()));
		assertEquals(gang.getUserinfo().getUserid(), user.getIntent().getIntExtra("userid", 0));

		// the notice dot opens the notices, which the server then marks read
		msg.findViewById(R.id.inform_layout).performClick();
		InformActivity inform = AppDriver.next(msg);
		ListView notices = (ListView) inform.findViewById(R.id.listview);
		waitFor(() -> notices.getAdapter().getCount() == 2);
		// Opening the notices must also tell the server they were read; the unread count is read
		// back through the same API the app uses.
		assertTrue(d.call(meId, Constants.host.unread_notice_msg_url).contains("\"unread_notice\":0"));
		assertEquals(View.GONE, msg.findViewById(R.id.new_notice_hint_iv).getVisibility());

		// long press on the second message deletes that one
		list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 3);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, rows(list));
		assertEquals("小刚 和你成为了好友", row(list, 0));
		// The first page as the server now has it confirms the deletion and supplies the remaining
		// message's id.
		String left = d.call(meId, Constants.host.msg_list_url, "page", "0");
		assertTrue(left.contains("小刚") && !left.contains("小红"));

		// gone on the server too: a pull-down's empty first page empties the list
		d.call(meId, Constants.host.del_notice_url, "noticeid", left.replaceAll(".*\"datas_id\":\\[(\\d+)\\].*", "$1"));
		// The refresh listener is a private field of PullToRefreshBase, so it is read by
		// reflection and called directly instead of through a gesture.
		PullToRefreshBase.OnRefreshListener2<ListView> pull = ReflectionHelpers.getField(msg.findViewById(R.id.listview), "mOnRefreshListener2");
		pull.onPullDownToRefresh((PullToRefreshListView) msg.findViewById(R.id.listview));
		waitFor(() -> rows(list) == 0);
		assertEquals(list.getHeaderViewsCount() + list.getFooterViewsCount(), list.getCount());// the list was told
	}

	@Test
	public void pagesEndAndReloadOnPush() throws Exception {
		RegisterResponseData me = d.register("13900000001", "阿明");
		int meId = me.getUserinfo().getUserid();
		// Twenty-one friends, numbers ending 110 to 130, give one message each; with 20 per page,
		// 友20 down to 友1 fill page one and 友0 is left for page two.
		for (int i = 0; i < 21; i++) {
			d.call(d.register("139000001" + (10 + i), "友" + i).getUserinfo().getUserid(),
					Constants.host.add_friend_url, "to_userid", "" + meId);
		}
		main = d.start(me);
		AppDriver.tab(main, "HOME");
		MsgActivity msg = AppDriver.tab(main, "MESSAGE");
		ListView list = listOf(msg);
		waitFor(() -> rows(list) == 20);
		assertEquals("友20 和你成为了好友", row(list, 0));
		// pull-up loads the next page; an empty page ends the list, leaving only pull-down
		PullToRefreshListView ptr = (PullToRefreshListView) msg.findViewById(R.id.listview);
		pullUp(ptr, list);
		waitFor(() -> rows(list) == 21 && !ptr.isRefreshing());
		assertEquals("友0 和你成为了好友", row(list, 20));
		pullUp(ptr, list);
		// The second pull-up gets an empty page; after the refresh ends, 200 ms of looper time
		// lets the mode change settle before it is read.
		waitFor(() -> !ptr.isRefreshing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ptr.getMode());

		// a new friendship's push (1011) reloads the list from its first page while it is shown
		d.call(d.register("13900000200", "新朋友").getUserinfo().getUserid(), Constants.host.add_friend_url,
				"to_userid", "" + meId);
		// The reload replaces the list rather than appending to it, so the count falls back to one
		// page of 20 with the newcomer first.
		waitFor(() -> rows(list) == 20 && row(list, 0).startsWith("新朋友"));
		assertEquals(PullToRefreshBase.Mode.BOTH, ptr.getMode());
	}

	/** A title without nickname marks is shown as it is, also on a row recycled from a named one. */
	@Test
	public void titleWithoutNamesReplacesTheRecycledTitle() {
		MsgJson named = new MsgJson(), plain = new MsgJson();
		named.setTitle("|nickname|小刚|/nickname| 和你成为了好友");
		plain.setTitle("系统维护通知");
		MsgAdapter adapter = new MsgAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(named, plain));
		// The row view built for the named title is handed back as the convertView for the plain
		// one, so any name text left from position 0 would show in the joined string.
		View row = adapter.getView(0, null, null);
		adapter.getView(1, row, null);
		assertEquals("系统维护通知", ((TextView) row.findViewById(R.id.title_name_tv)).getText() + ""
				+ ((TextView) row.findViewById(R.id.title_tv)).getText());
	}

	/** Scrolls to the end and drags the list up. */
	private static void pullUp(PullToRefreshListView ptr, ListView list) {
		// Selecting the second-to-last adapter position scrolls the list to its end, where a
		// pull-up can start; the 100 ms idle lets that scroll lay out.
		list.setSelection(list.getAdapter().getCount() - 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		// Drags from mid-height 400 px upward in ten 40 px moves 10 ms apart, releasing at 120 ms.
		int x = ptr.getWidth() / 2, y = ptr.getHeight() / 2;
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 400, 0));
	}

	private static ListView listOf(MsgActivity msg) {
		return ((PullToRefreshListView) msg.findViewById(R.id.listview)).getRefreshableView();
	}

	private static int rows(ListView list) {
		// For example, an adapter count of 23 with two headers and one footer gives 20 rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The row's name and title as MsgAdapter shows them; position counts the list's two headers. */
	private static String row(ListView list, int index) {
		// index + 2 skips the two header positions; the view is built fresh with no convertView,
		// so it shows the adapter's current data rather than what is on screen.
		View row = list.getAdapter().getView(index + 2, null, list);
		return ((TextView) row.findViewById(R.id.title_name_tv)).getText() + ""
				+ ((TextView) row.findViewById(R.id.title_tv)).getText();
	}

	/** The other user uploads a photo through the app's own upload request. */
	private static void uploadAs(RegisterResponseData user, int albumsid, String description) throws Exception {
		File jpeg = File.createTempFile("photo", ".jpg");
		// A tiny temporary file with a .jpg name serves as the image.
		Files.write(jpeg.toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9 });
		// Constants.userinfo points at the uploader for the request and is set back to null before
		// the assertion, so a failed upload does not leave it set for later steps.
		Constants.userinfo = user.getUserinfo();
		UploadRequest request = new UploadRequest();
		request.setAlbumsid(albumsid);
		request.setDescription(description);
		request.setImage(jpeg);
		request.setStatus(1);
		// A one-element array lets the anonymous Handler write the message code; -2 marks that no
		// reply has come yet.
		final int[] what = { -2 };
		new UploadHandler(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message m) {
				what[0] = m.what;
			}
		}, 0).excute(request);
		// Waits for the handler's reply; the assertion below expects message code 0.
		waitFor(() -> what[0] != -2);
		Constants.userinfo = null;
		jpeg.delete();
		assertEquals(0, what[0]);
	}
}
