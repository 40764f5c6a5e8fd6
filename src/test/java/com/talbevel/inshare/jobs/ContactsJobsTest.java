/*
 * Robolectric tests that drive the app's contact screens end to end against the server behind
 * AppDriver. Phones acts as the contacts provider and serves whatever pairs a test stores in its
 * static array, so each test assigns it before opening a screen. setUp registers the signed-in
 * user and one friend. Each test then opens ContactListActivity or SelectContactFriendsActivity
 * from the personal tab or an album's add-member screen, waits for asynchronous replies with
 * waitFor, and checks rows, dialogs, server state and the SMS intents started. openInvite also
 * stores the new album's invite code in code, which the SMS assertions read.
 */
package com.talbevel.inshare.jobs;

import static com.talbevel.inshare.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talbevel.inshare.AppDriver;
import com.talbevel.inshare.Constants;
import com.talbevel.inshare.R;
import com.talbevel.inshare.activitys.AlbumInfoActivity;
import com.talbevel.inshare.activitys.ContactListActivity;
import com.talbevel.inshare.activitys.HomeActivity;
import com.talbevel.inshare.activitys.InviteJoinAlbumActivity;
import com.talbevel.inshare.activitys.MainActivity;
import com.talbevel.inshare.activitys.PersonalInfoActivity;
import com.talbevel.inshare.activitys.SelectContactFriendsActivity;
import com.talbevel.inshare.http.response.RegisterResponseData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The phone's contacts. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {

	/** The phone's contacts as the contacts provider serves them: name and number pairs. */
	public static class Phones extends ContentProvider {
		/**
		 * Flat name and number pairs: an even index i holds a name and i + 1 its number, and i
		 * doubles as the contact id. Being static, it keeps the previous test's value until
		 * reassigned, and an odd length would overrun at contacts[i + 1] in the number query.
		 */
		static String[] contacts = {};

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Only the Contacts table URI gets one row per contact with _id and display_name. Any
			// other URI is answered as the phone-number table, with display_name, data1 and
			// contact_id.
			boolean people = uri.equals(ContactsContract.Contacts.CONTENT_URI);
			MatrixCursor cursor = new MatrixCursor(people ? new String[] { "_id", "display_name" }
					: new String[] { "display_name", "data1", "contact_id" });
			// Steps over whole pairs, so ids run 0, 2, 4: four entries give contacts 0 and 2.
			for (int i = 0; i < contacts.length; i += 2) {
				if (people) {
					cursor.addRow(new Object[] { i, contacts[i] });
				} else if (selection == null || selection.equals("contact_id=" + i)) {
					cursor.addRow(new Object[] { contacts[i], contacts[i + 1], i });
				}
			}
			return cursor;
		}

		/**
		 * Writes are inert: nothing changes and no rows or URIs are reported.
		 */
		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private AppDriver app;
	private RegisterResponseData me;
	private int myid, ming;
	/**
	 * Invite code of the album made by openInvite; it stays unset until that helper runs.
	 */
	private String code;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver();
		// Registers Phones under the contacts authority so the app's ContentResolver queries reach
		// it.
		Robolectric.setupContentProvider(Phones.class, ContactsContract.AUTHORITY);
		me = app.register("13800000001", "我");
		myid = me.getUserinfo().getUserid();
		ming = app.register("13800000002", "阿明").getUserinfo().getUserid();
		// Makes ming a friend of the signed-in user before each test, which is why ming shows as a
		// friend on the contact list and appears among the invitable friends.
		app.call(myid, Constants.host.add_friend_url, "to_userid", "" + ming);
	}

	@After
	public void tearDown() {
		app.stop();
	}

	@Test
	public void phoneContactsShowAppUsersAndInviteTheRest() throws Exception {
		int hong = app.register("13800000003", "小红").getUserinfo().getUserid();
		// The last pair is the signed-in user's own number. hong's number is written with a
		// country code and spaces, yet the test still expects it matched to hong's account.
		Phones.contacts = new String[] { "阿明", "13800000002", "小红", "+86 138 0000 0003", "张三", "13900000009",
				"我", "13800000001" };
		MainActivity main = app.start(me);
		PersonalInfoActivity person = AppDriver.tab(main, "PERSON");
		person.findViewById(R.id.binding_tel_list_layout).performClick();
		ContactListActivity contacts = AppDriver.next(person);

		ListView list = (ListView) contacts.findViewById(R.id.listview);
		// Four contacts give three rows: the user's own entry is dropped, app users come first
		// under one heading, and the rest follow under letter headings.
		waitFor(() -> list.getAdapter().getCount() == 3);// oneself left out
		assertEquals("影享用户", text(row(list, 0), R.id.sectionTextView));
		assertEquals("阿明", text(row(list, 0), R.id.nameView));
		// ming carries the mutual-friend label because setUp already added the friendship.
		assertEquals("互为好友", text(row(list, 0), R.id.add_friend_tv));
		assertEquals("小红", text(row(list, 1), R.id.nameView));
		row(list, 1).findViewById(R.id.add_friend_tv).performClick();
		// After add is tapped on hong's row, the wait ends when the dialog reports the invite
		// sent, and the server's friend list must then contain hong.
		waitFor(() -> "邀请已经发送".equals(dialogMessage()));// the adapter's reply to an added friend too
		assertTrue(app.call(myid, Constants.host.friend_list_url).contains("\"userid\":" + hong));
		View recycled = list.getAdapter().getView(0, row(list, 1), list);// 小红's row recycled for the friend 阿明
		// performClick returns false when no click listener is set, so rebinding a recycled row
		// for an existing friend must clear the add handler that hong's row had.
		assertFalse(recycled.findViewById(R.id.add_friend_tv).performClick());
		// The contact who is not an app user is grouped under the initial letter of the name.
		assertEquals("Z", text(row(list, 2), R.id.sectionTextView));
		row(list, 2).findViewById(R.id.invite_iv).performClick();
		// The invite on a non-user opens an smsto intent addressed to that contact's number, with
		// a download line in the body.
		Intent sms = shadowOf(contacts).getNextStartedActivity();
		assertEquals("smsto:13900000009", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("下载地址"));

		EditText search = (EditText) contacts.findViewById(R.id.edit);
		ListAdapter all = list.getAdapter();
		search.setText("张");
		// Filtering installs a new adapter, so the wait watches for the reference to change.
		// Clearing with del puts back the very same unfiltered adapter instance.
		waitFor(() -> list.getAdapter() != all);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("张三", text(row(list, 0), R.id.nameView));
		assertEquals(View.VISIBLE, contacts.findViewById(R.id.del).getVisibility());
		contacts.findViewById(R.id.del).performClick();
		waitFor(() -> list.getAdapter() == all);
		assertEquals("", search.getText().toString());
		assertEquals(View.GONE, contacts.findViewById(R.id.del).getVisibility());

		View letters = contacts.findViewById(R.id.myLetterListView);
		// A strip 540px high shared by 27 letters gives 20px per letter. The touch at y=530 falls
		// in slot 26 (530 / 20 = 26.5), the last one, so the overlay shows Z.
		letters.layout(0, 0, 30, 540);// 27 letters, 20px each: "Z" is the last
		long now = SystemClock.uptimeMillis();
		letters.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 530, 0));
		TextView overlay = AppDriver.overlay(contacts);
		assertEquals("Z", overlay.getText().toString());
		assertEquals(View.VISIBLE, overlay.getVisibility());

		person = AppDriver.tab(main, "PERSON");
		// Reopening the personal tab after the contacts were loaded shows the bound label.
		assertEquals("已绑定", ((TextView) person.findViewById(R.id.bind_contact_tv)).getText().toString());
	}

	@Test
	public void inviteIntoAlbumByServerAndBySms() throws Exception {
		Phones.contacts = new String[] { "张三", "13900000009" };
		InviteJoinAlbumActivity invite = openInvite();
		invite.findViewById(R.id.friend_list_layout).performClick();
		ContactListActivity contacts = AppDriver.next(invite);

		ListView list = (ListView) contacts.findViewById(R.id.listview);
		// Two rows: the friend made in setUp and the one phone contact.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("阿明", text(row(list, 0), R.id.nameView));
		row(list, 0).findViewById(R.id.invite_iv).performClick();
		waitFor(() -> "邀请已经发送".equals(dialogMessage()));
		// Inviting an app friend goes through the server, so ming's album list now holds the
		// album.
		assertTrue(app.call(ming, Constants.host.album_list_url, "page", "0").contains("\"title\":\"春游\""));

		ListAdapter all = list.getAdapter();
		((EditText) contacts.findViewById(R.id.edit)).setText("张");// the contact found by search
		waitFor(() -> list.getAdapter() != all);
		row(list, 0).findViewById(R.id.invite_iv).performClick();
		// A contact who is not a user gets an SMS whose body names the album and its invite code.
		Intent sms = shadowOf(contacts).getNextStartedActivity();
		assertEquals("smsto:13900000009", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("来自春游(影集代码：" + code + ")"));
	}

	@Test
	public void pickedContactsGetTheSms() throws Exception {
		Phones.contacts = new String[] { "张三", "13900000009", "李四", "13900000008", "Anna", "13900000007" };
		InviteJoinAlbumActivity invite = openInvite();
		invite.findViewById(R.id.add_tel_list_friend_layout).performClick();
		SelectContactFriendsActivity pick = AppDriver.next(invite);

		ListView list = (ListView) pick.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		for (int i : new int[] { 0, 0, 1 }) {// 张三 picked and unpicked again
			list.performItemClick(null, i, i);
		}
		// check_icon marks an unpicked row and check_press_icon a picked one: the first contact
		// ended unpicked and the second picked.
		assertEquals(R.drawable.check_icon, picked(list, 0));
		assertEquals(R.drawable.check_press_icon, picked(list, 1));
		EditText search = (EditText) pick.findViewById(R.id.edit);
		ListAdapter all = list.getAdapter();
		// The filter ignores case, because the one matching name contains the letters only with a
		// capital A.
		search.setText("an");
		waitFor(() -> list.getAdapter() != all);
		assertEquals("Anna", text(row(list, 0), R.id.name_tv));
		list.performItemClick(null, 0, 0);// Anna, picked in the filtered list
		assertEquals(R.drawable.check_press_icon, picked(list, 0));
		pick.findViewById(R.id.del).performClick();
		// The pick made while the list was filtered survives the return to the full list.
		waitFor(() -> list.getAdapter() == all);

		pick.findViewById(R.id.right_tv).performClick();
		Intent sms = shadowOf(pick).getNextStartedActivity();
		// Picked numbers are joined with semicolons in full-list order, and the number of the
		// unpicked first contact is absent.
		assertEquals("smsto:13900000008;13900000007", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("来自春游(影集代码：" + code + ")"));
	}

	/** Without numbers on the phone no check is sent, and the loading dialog closes all the same. */
	@Test
	public void noPhoneNumbersCloseTheLoadingDialog() throws Exception {
		Phones.contacts = new String[] {};
		PersonalInfoActivity person = AppDriver.tab(app.start(me), "PERSON");
		person.findViewById(R.id.binding_tel_list_layout).performClick();
		// The loading dialog is read from the activity's private progressDialog field right after
		// the screen starts. The wait requires it to close even though no check is sent.
		ProgressDialog loading = ReflectionHelpers.getField(AppDriver.next(person), "progressDialog");
		waitFor(() -> !loading.isShowing());
		assertFalse(loading.isShowing());
	}

	/** Leaving while the contacts and their check are loading: late replies are dropped, the letter window goes. */
	@Test
	public void leavingWhileLoadingDropsTheRepliesAndTheLetterWindow() throws Exception {
		Phones.contacts = new String[] { "张三", "13900000009" };
		PersonalInfoActivity person = AppDriver.tab(app.start(me), "PERSON");
		person.findViewById(R.id.binding_tel_list_layout).performClick();
		// Built through a controller rather than next, so the test can destroy it while replies
		// are held.
		ActivityController<ContactListActivity> contacts = Robolectric
				.buildActivity(ContactListActivity.class, shadowOf(person).getNextStartedActivity());
		app.withRepliesHeld(() -> {
			// setup runs the full lifecycle, and the letter overlay exists once the screen is up.
			assertNotNull(AppDriver.overlay(contacts.setup().get()));
			contacts.destroy();
		});
		assertNull(AppDriver.overlay(contacts.get()));
		// Runs on past the held replies, so any late callback reaches the destroyed screen within
		// this test.
		AppDriver.settle(2000);
	}

	/** From the start: the album on Home, its info screen, add-member. */
	private InviteJoinAlbumActivity openInvite() throws Exception {
		String album = app.call(myid, Constants.host.create_album_url, "title", "春游", "status", "0");
		// The greedy pattern keeps only the invite_code value of the single-line reply, so
		// {"invite_code":"ab12"} becomes ab12. Without such a field, replaceAll returns the reply
		// unchanged.
		code = album.replaceAll(".*\"invite_code\":\"(\\w+)\".*", "$1");
		MainActivity main = app.start(me);
		HomeActivity home = AppDriver.tab(main, "HOME");
		ListView albums = ((PullToRefreshListView) home.findViewById(R.id.listview)).getRefreshableView();
		waitFor(() -> ((HeaderViewListAdapter) albums.getAdapter()).getWrappedAdapter().getCount() == 1);
		// List positions count the pull-to-refresh header, so the first album sits at
		// getHeaderViewsCount().
		albums.performItemClick(null, albums.getHeaderViewsCount(), 0);
		AlbumInfoActivity info = AppDriver.next(home);
		// The info screen fills in its name from a reply, so the click has to wait for it.
		waitFor(() -> "春游".equals(((TextView) info.findViewById(R.id.album_name_tv)).getText().toString()));
		info.findViewById(R.id.add_member_iv).performClick();
		return AppDriver.next(info);
	}

	private static int picked(ListView list, int i) {
		// Returns the resource id that the row's select icon drawable was created from, which
		// tells picked rows from unpicked ones.
		return shadowOf(((ImageView) row(list, i).findViewById(R.id.select_iv)).getDrawable()).getCreatedFromResId();
	}

	private static View row(ListView list, int i) {
		// A null convertView makes the adapter build a fresh row from its current data on every
		// call, so each check reads the adapter rather than what the list last drew.
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String dialogMessage() {
		// String.valueOf turns the shadow's message into a comparable String, giving "null" when
		// the dialog has no message.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
