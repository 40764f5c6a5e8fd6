/*
 * Robolectric tests of the Friends tab and the add-friend screen, run against the server behind
 * AppDriver. Each test registers its own users and makes friendships or albums through direct
 * server calls. It then opens the app and waits with waitFor for the tab's asynchronous reloads
 * before reading rows. friendsTab gives the tab focus as TabHost would, and row and rows read the
 * list's own adapter beneath any pull-to-refresh header and footer.
 */
package com.talbevel.inshare.jobs;

import static com.talbevel.inshare.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talbevel.inshare.AppDriver;
import com.talbevel.inshare.Constants;
import com.talbevel.inshare.R;
import com.talbevel.inshare.activitys.AddFriendActivity;
import com.talbevel.inshare.activitys.ContactListActivity;
import com.talbevel.inshare.activitys.FriendsAlbumListActivity;
import com.talbevel.inshare.activitys.MainActivity;
import com.talbevel.inshare.activitys.UserInfoActivity;
import com.talbevel.inshare.help.AppSetting;
import com.talbevel.inshare.http.response.RegisterResponseData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The Friends tab and adding a friend. */
@RunWith(RobolectricTestRunner.class)
public class FriendsJobsTest {

	/**
	 * New for each test and stopped after it, so no users or friendships carry over.
	 */
	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	@Test
	public void friendsTabListsFriendsAlbumsAndFriends() throws Exception {
		RegisterResponseData me = app.register("13800000001", "我");
		int myid = me.getUserinfo().getUserid();
		int ming = id(app.register("13800000002", "阿明")), bob = id(app.register("13800000003", "Bob"));
		app.call(myid, Constants.host.add_friend_url, "to_userid", "" + ming);
		app.call(myid, Constants.host.add_friend_url, "to_userid", "" + bob);
		MainActivity main = app.start(me);
		AppDriver.tab(main, "HOME");// signs in to the push server
		// The push-driven reload further down needs this sign-in to have finished first.
		waitFor(() -> app.server.getPush().online(myid));

		FriendsAlbumListActivity friends = friendsTab(main);
		View empty = friends.findViewById(R.id.empty);
		// No friend has an album yet, so the empty view shows.
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		friends.findViewById(R.id.invite_tv).performClick();
		// The invite link on the empty view opens the contact list.
		assertEquals(ContactListActivity.class.getName(), next(friends).getComponent().getClassName());

		// a friend's new open album: 1012 reloads the list while the tab is active
		app.call(ming, Constants.host.create_album_url, "title", "老影集", "status", "1");
		ListView albums = ((PullToRefreshListView) friends.findViewById(R.id.listview)).getRefreshableView();
		waitFor(() -> rows(albums) == 1);
		assertEquals(View.GONE, empty.getVisibility());

		// a newer album already seen comes after the updated one
		String json = app.call(bob, Constants.host.create_album_url, "title", "新影集", "status", "1");
		// Fetching the new album's info as the signed-in user marks it seen. The regex lifts
		// albumsid out of the create reply.
		app.call(myid, Constants.host.album_info_url, "albumsid", json.replaceAll(".*\"albumsid\":(\\d+).*", "$1"));
		friends = friendsTab(main);
		ListView albums2 = ((PullToRefreshListView) friends.findViewById(R.id.listview)).getRefreshableView();
		waitFor(() -> rows(albums2) == 2);
		assertEquals("老影集", text(row(albums2, 0), R.id.album_name_tv));
		assertEquals(View.VISIBLE, row(albums2, 0).findViewById(R.id.new_icon_iv).getVisibility());
		assertEquals("新影集", text(row(albums2, 1), R.id.album_name_tv));
		assertEquals(View.GONE, row(albums2, 1).findViewById(R.id.new_icon_iv).getVisibility());
		// With an unseen album on the list, the red-point setting is on.
		assertTrue(AppSetting.isShowFriendAlbumRedPoint(friends));

		// the friend page: lettered, filtered, tap → user info, long press → delete
		friends.findViewById(R.id.friend_list_layout).performClick();
		ListView list = (ListView) friends.findViewById(R.id.listview2);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// Rows get letter headings from each name's initial: A, then B.
		assertEquals("A", text(row(list, 0), R.id.sectionTextView));
		assertEquals("阿明", text(row(list, 0), R.id.nameView));
		assertEquals("B", text(row(list, 1), R.id.sectionTextView));
		ListAdapter all = list.getAdapter();
		((EditText) friends.findViewById(R.id.edit)).setText("bo");
		waitFor(() -> list.getAdapter() != all);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Bob", text(row(list, 0), R.id.nameView));
		list.performItemClick(null, 0, 0);
		Intent user = next(friends);
		assertEquals(UserInfoActivity.class.getName(), user.getComponent().getClassName());
		// The started intent carries the tapped friend's id as the userid extra.
		assertEquals(bob, user.getIntExtra("userid", 0));
		((EditText) friends.findViewById(R.id.edit)).setText("");
		// Clearing the filter restores the same unfiltered adapter instance.
		waitFor(() -> list.getAdapter() == all);

		// Position 1 in the full list is bob. The long press asks for confirmation, and the
		// positive button deletes.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "成功删除好友!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, list.getAdapter().getCount());
		waitFor(() -> rows(albums2) == 1);// the albums reloaded without Bob's
		assertEquals("老影集", text(row(albums2, 0), R.id.album_name_tv));

		friends.findViewById(R.id.right_tv).performClick();
		assertEquals(AddFriendActivity.class.getName(), next(friends).getComponent().getClassName());
	}

	@Test
	public void addFriendFindsAUserAndMakesThemAFriend() throws Exception {
		RegisterResponseData me = app.register("13800000001", "我");
		int lily = id(app.register("13800000004", "小丽"));
		MainActivity main = app.start(me);
		FriendsAlbumListActivity friends = friendsTab(main);
		friends.findViewById(R.id.right_tv).performClick();
		AddFriendActivity add = AppDriver.next(friends);

		((EditText) add.findViewById(R.id.edit)).setText("13800000004");
		// right_tv runs the search for the typed phone number.
		add.findViewById(R.id.right_tv).performClick();
		ListView found = (ListView) add.findViewById(R.id.listview);
		waitFor(() -> found.getAdapter().getCount() == 1);
		View row = row(found, 0);
		assertEquals("小丽", text(row, R.id.nickname_tv));
		row.findViewById(R.id.add_friend_tv).performClick();
		// Adding waits for the success toast that follows the server's reply.
		waitFor(() -> "添加好友成功".equals(ShadowToast.getTextOfLatestToast()));

		friends = friendsTab(main);
		friends.findViewById(R.id.friend_list_layout).performClick();
		ListView list = (ListView) friends.findViewById(R.id.listview2);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("小丽", text(row(list, 0), R.id.nameView));
		// On becoming friends, the other user receives a notice from the server.
		assertTrue(app.call(lily, Constants.host.notice_list_url).contains("我和你成为了好友，可以相互查看对方加入的影集"));
	}

	/** Leaving the tab while its albums are loading: the late reply is dropped, the friend page's letter window goes. */
	@Test
	public void leavingWhileLoadingDropsTheReplyAndTheLetterWindow() throws Exception {
		MainActivity main = app.start(app.register("13800000001", "我"));
		ActivityController<FriendsAlbumListActivity> friends = Robolectric.buildActivity(FriendsAlbumListActivity.class,
				shadowOf(shadowOf(main.getTabHost()).getSpecByTag("CONTACT")).getContentAsIntent());
		app.withRepliesHeld(() -> {
			// Opening the friend page inside the held block shows its letter overlay before the
			// album reply arrives.
			friends.setup().get().findViewById(R.id.friend_list_layout).performClick();
			assertNotNull(AppDriver.overlay(friends.get()));
			friends.destroy();
		});
		assertNull(AppDriver.overlay(friends.get()));
		// Runs on so the held replies reach the destroyed activity within this test.
		AppDriver.settle(2000);
	}

	/** The Friends tab, its content focused as TabHost does when it shows a tab. */
	private static FriendsAlbumListActivity friendsTab(MainActivity main) {
		FriendsAlbumListActivity friends = AppDriver.tab(main, "CONTACT");
		View content = friends.getWindow().getDecorView();
		content.requestFocus();
		shadowOf(friends).setCurrentFocus(content.findFocus());// Robolectric's getCurrentFocus reads only this
		return friends;
	}

	private static int id(RegisterResponseData user) {
		return user.getUserinfo().getUserid();
	}

	private static Intent next(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	/** Rows of a list's own adapter, without the pull-to-refresh header and footer. */
	private static int rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// A list with one header, two albums and one footer reports 4 through
		// HeaderViewListAdapter but 2 here. A list without header wrapping is counted directly.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount() : adapter.getCount();
	}

	/** The row as the list draws it at data position i. */
	private static View row(ListView list, int i) {
		ListAdapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		// With the wrapper stripped, i is a data position, and a null convertView builds a fresh
		// row on each call.
		return adapter.getView(i, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
