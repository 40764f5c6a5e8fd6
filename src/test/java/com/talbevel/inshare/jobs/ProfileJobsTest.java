/*
 * Covers the Me tab, profile editing, settings and the Sina and Tencent Weibo friend lists. Each
 * test registers its own user through the AppDriver held in app and starts the app on it; profile
 * data flows from the server and the local DBHelper cache into the Me tab's text views. Weibo
 * friends are seeded into the static lists FriendshipsAPI.friends and FriendAPI.friends before
 * binding, and sent invites are read back from the static StatusesAPI and WeiboAPI lists. The edit
 * screen's result is handed back to the Me tab by hand through peekNextStartedActivity and
 * receiveResult. tearDown clears the static friend lists so one test's friends never reach the
 * next.
 */
package com.talbevel.inshare.jobs;

import static com.talbevel.inshare.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sina.weibo.sdk.openapi.legacy.FriendshipsAPI;
import com.sina.weibo.sdk.openapi.legacy.StatusesAPI;
import com.talbevel.inshare.AppDriver;
import com.talbevel.inshare.Constants;
import com.talbevel.inshare.R;
import com.talbevel.inshare.activitys.ContactListActivity;
import com.talbevel.inshare.activitys.PersonalInfoActivity;
import com.talbevel.inshare.activitys.SelectFriendsListActivity;
import com.talbevel.inshare.activitys.SystemSettingActivity;
import com.talbevel.inshare.activitys.UpdateUserInfoActivity;
import com.talbevel.inshare.activitys.ZoomActivity;
import com.talbevel.inshare.help.DBHelper;
import com.talbevel.inshare.http.response.RegisterResponseData;
import com.talbevel.inshare.keeper.AccessTokenKeeper;
import com.tencent.weibo.sdk.android.api.FriendAPI;
import com.tencent.weibo.sdk.android.api.WeiboAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** The Me tab and the Weibo friends. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

	/**
	 * Named app here, but it is the AppDriver, not the Android application.
	 */
	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver();
	}

	@After
	public void tearDown() {
		app.stop();
		FriendshipsAPI.friends.clear();
		FriendAPI.friends.clear();
	}

	@Test
	public void meTabShowsEditsSetsAndBinds() throws Exception {
		RegisterResponseData me = app.register("13800000023", "小红");
		// The server profile is changed after registration, so the Me tab first shows the cached
		// profile and must then switch to the server's values.
		app.call(me.getUserinfo().getUserid(), Constants.host.update_user_info_url, "nickname", "红红", "address", "杭州");
		PersonalInfoActivity person = AppDriver.tab(app.start(me), "PERSON");
		waitFor(() -> "红红".equals(text(person, R.id.nick_name_tv)));// the server's profile after the cached one
		assertEquals("杭州", text(person, R.id.address_tv));
		assertEquals(R.drawable.gender_women_icon, icon(person));

		// edit: nickname, gender, avatar picked from a file → saved, reloaded
		person.findViewById(R.id.right_tv).performClick();
		// Peeked, not taken, so next() below can still open the edit screen; the intent is kept to
		// answer it later through receiveResult.
		Intent editIntent = shadowOf(person).peekNextStartedActivity();
		UpdateUserInfoActivity edit = AppDriver.next(person);
		((EditText) edit.findViewById(R.id.nike_name_et)).setText("小明");
		edit.findViewById(R.id.gender_layout).performClick();
		// Picks the first item of the gender dialog; after saving, the icon is expected to be the
		// men's one.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		edit.findViewById(R.id.avatar_layout).performClick();
		File jpeg = File.createTempFile("avatar", ".jpg");
		// A real 64 by 48 JPEG, so the zoomed picture's width can later be checked against 64.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		// Answers the picker that the avatar tap started with the temp file's Uri, as if the user
		// had chosen it.
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(jpeg)));
		edit.findViewById(R.id.right_tv).performClick();
		waitFor(edit::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// Feeds the edit screen's result code and intent to the Me tab as the answer to
		// editIntent, which is what makes it reload.
		shadowOf(person).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		waitFor(() -> "小明".equals(text(person, R.id.nick_name_tv)));
		assertEquals(R.drawable.gender_men_icon, icon(person));
		// The new nickname must also reach the local database cache, not only the screen.
		assertEquals("小明", DBHelper.getInstance().getUserInfo().getNickname());

		// avatar → the full-size picture
		person.findViewById(R.id.avatar_iv).performClick();
		ZoomActivity zoom = AppDriver.next(person);
		assertTrue(zoom.getIntent().getStringExtra("imageUrl").endsWith("_origin.jpg"));
		ImageView picture = (ImageView) zoom.findViewById(R.id.imageView);
		waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
		// A width of 64 shows the picture reached the zoom screen at its uploaded size.
		assertEquals(64, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

		// settings: shake (on from registration) turned off, kept for the push handling
		person.findViewById(R.id.left_tv).performClick();
		SystemSettingActivity settings = AppDriver.next(person);
		CompoundButton shake = (CompoundButton) settings.findViewById(R.id.shake_remind_arrow_iv);
		// On at first because registration leaves shake on.
		assertTrue(shake.isChecked());
		shake.performClick();
		assertFalse(shake.isChecked());
		assertEquals(0, Constants.userinfo.getOpenshake());
		// Both the in-memory user and the stored copy must hold 0.
		assertEquals(0, DBHelper.getInstance().getUserInfo().getOpenshake());

		// Weibo binding through the stand-ins; a bound row opens its friends
		assertEquals("未绑定", text(person, R.id.bind_sina_tv));
		person.findViewById(R.id.binding_sina_web_layout).performClick();
		waitFor(() -> "已绑定".equals(text(person, R.id.bind_sina_tv)));
		assertEquals("新浪微博绑定成功！", ShadowToast.getTextOfLatestToast());
		person.findViewById(R.id.binding_qq_web_layout).performClick();
		waitFor(() -> "已绑定".equals(text(person, R.id.bind_qqweibo_tv)));
		assertEquals("腾讯微博绑定成功！", ShadowToast.getTextOfLatestToast());
		// A second tap on a row already bound opens its friend list instead of binding again; the
		// Tencent row passes the extra value 1.
		person.findViewById(R.id.binding_qq_web_layout).performClick();
		Intent friends = shadowOf(person).getNextStartedActivity();
		assertEquals(SelectFriendsListActivity.class.getName(), friends.getComponent().getClassName());
		assertEquals(1, friends.getIntExtra("com.talbevel.inshare.intent.extra.EXTRA_STRING", -1));
		person.findViewById(R.id.binding_tel_list_layout).performClick();
		assertTrue(AppDriver.next(person) instanceof ContactListActivity);
	}

	@Test
	public void meTabShowsTheCachedProfileWhenTheServerIsDown() throws Exception {
		RegisterResponseData me = app.register("13800000025", "小红");
		// Stopping the server after registration leaves only the profile cached at registration to
		// show.
		app.server.stop();
		PersonalInfoActivity person = AppDriver.tab(app.start(me), "PERSON");
		waitFor(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
		assertEquals("小红", text(person, R.id.nick_name_tv));
		assertEquals("未知地址", text(person, R.id.address_tv));
		person.findViewById(R.id.avatar_iv).performClick();// the cached avatar, before any profile came
		assertEquals(ZoomActivity.class.getName(), shadowOf(person).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sinaFriendsPageSearchInviteAndUnbind() throws Exception {
		// Fifty-five Sina friends make a first page of 50 and a second of 5, matching the two
		// waits below.
		for (int i = 1; i <= 55; i++) {
			JsonObject user = new JsonObject();
			user.addProperty("id", i);
			user.addProperty("screen_name", "sina" + i);
			FriendshipsAPI.friends.add(user);
		}
		SelectFriendsListActivity select = boundFriends(R.id.binding_sina_web_layout, R.id.bind_sina_tv);
		assertEquals("新浪微博", text(select, R.id.title_tv));
		PullToRefreshListView pull = (PullToRefreshListView) select.findViewById(R.id.listview);
		ListView list = pull.getRefreshableView();
		waitFor(() -> rows(list) == 50);
		assertEquals(50, rows(list));
		list.setSelection(list.getCount() - 2);// scrolled to the last friend, then pulled up
		shadowOf(Looper.getMainLooper()).idle();
		pullUp(pull);
		waitFor(() -> rows(list) == 55);
		assertEquals(55, rows(list));

		((EditText) select.findViewById(R.id.edit)).setText("a5");// matches sina5, sina50..sina55
		waitFor(() -> rows(list) == 7);
		assertEquals(7, rows(list));
		assertEquals(View.VISIBLE, select.findViewById(R.id.del).getVisibility());
		// Position 1 after the headers is the second filtered row; friends keep the order they
		// were added in, so it is sina50, after sina5.
		list.performItemClick(null, 1 + list.getHeaderViewsCount(), 0);
		waitFor(() -> "已成功发送邀请!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(StatusesAPI.sent.get(StatusesAPI.sent.size() - 1).endsWith(" @sina50"));
		assertNull(StatusesAPI.pictures.get(StatusesAPI.pictures.size() - 1));// an invite is text only
		// The del button clears the search text, and the full list of 55 comes back.
		select.findViewById(R.id.del).performClick();
		assertEquals("", text(select, R.id.edit));
		waitFor(() -> rows(list) == 55);
		assertEquals(55, rows(list));

		select.findViewById(R.id.right_tv).performClick();
		// Confirming the unbind closes the screen and leaves a stored token that is no longer
		// valid.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		assertTrue(select.isFinishing());
		assertFalse(AccessTokenKeeper.readAccessToken(select).isSessionValid());
	}

	@Test
	public void qqFriendTapInvitesThatAccount() throws Exception {
		for (String name : new String[] { "lao_wang", "xiao_li" }) {
			JsonObject account = new JsonObject();
			account.addProperty("name", name);
			account.addProperty("nick", name.toUpperCase());
			FriendAPI.friends.add(account);
		}
		SelectFriendsListActivity select = boundFriends(R.id.binding_qq_web_layout, R.id.bind_qqweibo_tv);
		ListView list = ((PullToRefreshListView) select.findViewById(R.id.listview)).getRefreshableView();
		// Two Tencent friends fit on one page.
		waitFor(() -> rows(list) == 2);
		assertEquals(2, rows(list));
		// The first data position, just after the headers, is lao_wang.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		waitFor(() -> "已成功发送邀请!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(WeiboAPI.sent.get(WeiboAPI.sent.size() - 1).endsWith(" @lao_wang"));
	}

	@Test
	public void friendsScreenWithoutExtrasCloses() {
		// Built with no intent extras, the screen finishes itself during setup.
		assertTrue(Robolectric.buildActivity(SelectFriendsListActivity.class).setup().get().isFinishing());
	}

	/** Binds on the Me tab, then opens that bound row's friends. */
	private SelectFriendsListActivity boundFriends(int row, int label) throws Exception {
		// Each call registers and starts a separate user; the first tap binds and the second, once
		// the label reads bound, opens the friends list.
		PersonalInfoActivity person = AppDriver.tab(app.start(app.register("13800000024", "小蓝")), "PERSON");
		person.findViewById(row).performClick();
		waitFor(() -> "已绑定".equals(text(person, label)));
		person.findViewById(row).performClick();
		return AppDriver.next(person);
	}

	/** A finger dragged up from near the list's bottom. */
	private static void pullUp(PullToRefreshListView pull) {
		// Starts 10 px above the bottom and drags 400 px up in ten 40 px moves, with every event
		// time 0; the caller scrolls the list to its end first.
		int x = pull.getWidth() / 2, y = pull.getHeight() - 10;
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y - 400, 0));
	}

	private static int rows(ListView list) {
		// For example, an adapter count of 53 with two headers and one footer gives 50 rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static int icon(Activity a) {
		// Compares the gender image's background by the resource id it was created from, such as
		// R.drawable.gender_women_icon.
		return shadowOf(a.findViewById(R.id.gender_iv).getBackground()).getCreatedFromResId();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
