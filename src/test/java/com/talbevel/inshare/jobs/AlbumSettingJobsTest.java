/*
 * Drives the app end to end under Robolectric, from a signed-in user's first screen through album
 * sharing, settings, members, messages and quitting. Each test first builds server state through
 * driver.register and driver.call, then starts the UI with driver.start and picks the Home tab.
 * Screens are reached by clicking a view and taking the activity that the click started with next.
 * Asynchronous results are awaited with waitFor before they are asserted. Each test gets a fresh
 * AppDriver from setUp that tearDown stops, and each test registers users under its own phone
 * numbers, so tests share no users or albums.
 */
package com.talbevel.inshare.jobs;

import static com.talbevel.inshare.AppDriver.next;
import static com.talbevel.inshare.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sina.weibo.sdk.openapi.legacy.StatusesAPI;
import com.talbevel.inshare.AppDriver;
import com.talbevel.inshare.Constants;
import com.talbevel.inshare.R;
import com.talbevel.inshare.activitys.AlbumInfoActivity;
import com.talbevel.inshare.activitys.AlbumMembersActivity;
import com.talbevel.inshare.activitys.AlbumMsgActivity;
import com.talbevel.inshare.activitys.AlbumSettingActivity;
import com.talbevel.inshare.activitys.HomeActivity;
import com.talbevel.inshare.activitys.MainActivity;
import com.talbevel.inshare.activitys.PhotoDescribeActivity;
import com.talbevel.inshare.activitys.SelectPhotosActivity;
import com.talbevel.inshare.activitys.ShareToWeiboActivity;
import com.talbevel.inshare.activitys.UserInfoActivity;
import com.talbevel.inshare.help.AppSetting;
import com.talbevel.inshare.http.response.RegisterResponseData;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.weibo.sdk.android.api.WeiboAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Sharing an album, its settings, members and messages, from the app's start against the stub server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumSettingJobsTest {

	/**
	 * Set anew before every test; every helper that talks to the server or starts screens goes
	 * through it.
	 */
	private AppDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
	}

	@After
	public void tearDown() {
		// Runs after failing tests too, so a driver from one test never carries into the next.
		driver.stop();
	}

	/** The owner's new album; its datas: albumsid, title, invite_code. */
	private JsonObject createAlbum(RegisterResponseData owner, String title, String status) throws Exception {
		// Calls the create-album endpoint as the owner, with title and status sent as name/value
		// pairs, and returns only the response's "datas" object. Callers pass status "0", except
		// albumMessages, which passes "1".
		String json = driver.call(owner.getUserinfo().getUserid(), Constants.host.create_album_url, "title", title, "status", status);
		return JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("datas");
	}

	private RegisterResponseData joined(String phone, String nickname, JsonObject album) throws Exception {
		RegisterResponseData user = driver.register(phone, nickname);
		// The join response is not checked, so a failed join shows up only in a later assertion.
		driver.call(user.getUserinfo().getUserid(), Constants.host.join_album_with_code_url, "invite_code",
				album.get("invite_code").getAsString());
		return user;
	}

	private static ListView homeList(HomeActivity home) {
		// The inner ListView is used because it holds the adapter and the header and footer counts
		// that albums relies on.
		return ((PullToRefreshListView) home.findViewById(R.id.listview)).getRefreshableView();
	}

	private static int albums(ListView list) {
		// The adapter's count includes header and footer rows, so they are subtracted to leave
		// album rows only; for example, 1 header, 2 albums and 1 footer give 4 − 1 − 1 = 2.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private HomeActivity home(RegisterResponseData user) {
		// start signs the user in and returns the first screen, and tab picks its Home tab.
		return AppDriver.tab(driver.start(user), "HOME");
	}

	/** Home tab → tap the first album. */
	private static AlbumInfoActivity openAlbum(HomeActivity home) throws Exception {
		ListView list = homeList(home);
		// The list fills after a server load, so the tap waits until at least one album row
		// exists.
		waitFor(() -> albums(list) > 0);
		// A position equal to the header count is the first album row, whatever headers sit above
		// it.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		AlbumInfoActivity info = next(home);
		// The album screen fills its fields asynchronously, so a non-empty name shows that its
		// data has arrived before callers read other views.
		waitFor(() -> text(info, R.id.album_name_tv).length() > 0);
		return info;
	}

	/** Back on a screen from the one it opened. */
	private static void back(Activity a) {
		// Pausing and then resuming runs the screen's resume path again, as happens when the user
		// returns from a screen it opened; the child screen itself is not finished here.
		new Instrumentation().callActivityOnPause(a);
		new Instrumentation().callActivityOnResume(a);
	}

	private static String text(Activity a, int id) {
		// Searching from the decor view finds ids anywhere in the window.
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static boolean checked(Activity a, int id) {
		return ((CompoundButton) a.findViewById(id)).isChecked();
	}

	/** Taps an entry of the bottom dialog the last tap opened. */
	private static void tapDialog(int id) {
		// Only the most recently shown dialog is reached, so this must follow the click that
		// opened the intended dialog.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/** Settings → 退出影集 → the dialog's entry → the list of albums that MainActivity shows. */
	private static void quit(AlbumSettingActivity set, int entry) throws Exception {
		set.findViewById(R.id.exit_album_layout).performClick();
		tapDialog(entry);
		// The toast is shown before the next screen starts, so waiting for it comes before next.
		waitFor(() -> "成功退出此影集".equals(ShadowToast.getTextOfLatestToast()));
		MainActivity main = next(set);
		ListView list = homeList(AppDriver.tab(main, "HOME"));
		// Expecting zero albums holds only because each quitting user in these tests has just the
		// one album.
		waitFor(() -> albums(list) == 0);
		assertEquals(0, albums(list));
	}

	@Test
	public void shareAlbum() throws Exception {
		RegisterResponseData owner = driver.register("13900000131", "阿享");
		createAlbum(owner, "海边", "0");
		AlbumInfoActivity info = openAlbum(home(owner));
		String title = "我和好友在影享影集：海边。";
		int[] weibos = { R.id.sina_web_layout, R.id.qq_web_layout, R.id.sina_web_layout };
		for (int weibo : weibos) {// the first of each is authorised on the way, the second Sina one not
			info.findViewById(R.id.share_tv).performClick();
			tapDialog(weibo);
			// Authorisation may come first and run asynchronously, so the test waits until the
			// share screen has actually been started before taking it.
			waitFor(() -> Shadows.shadowOf(info).peekNextStartedActivity() != null);
			ShareToWeiboActivity share = next(info);
			assertEquals(title, text(share, R.id.editText));
			// File.length returns 0 for a missing file, so a positive length shows that the file
			// exists and has content.
			assertTrue(new File(share.getIntent().getStringExtra("path")).length() > 0);// the screenshot
			share.findViewById(R.id.right_tv).performClick();
			waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
			// Clearing the toast stops the next pass's wait from being met by this pass's success
			// toast.
			ShadowToast.reset();
		}
		// The last entry is checked because the sent lists keep every earlier post; after three
		// passes the newest Sina post comes from the third pass.
		assertEquals(title, StatusesAPI.sent.get(StatusesAPI.sent.size() - 1));
		assertEquals(title, WeiboAPI.sent.get(WeiboAPI.sent.size() - 1));
		assertNotNull(StatusesAPI.pictures.get(StatusesAPI.pictures.size() - 1));// the screenshot
		assertNotNull(WeiboAPI.pictures.get(WeiboAPI.pictures.size() - 1));

		for (int wx : new int[] { R.id.weixin_layout, R.id.friend_circle_layout }) {
			// Recording the size first makes the new request land at index before, even when
			// earlier requests are in the list.
			int before = WXAPIFactory.sent.size();
			info.findViewById(R.id.share_tv).performClick();
			tapDialog(wx);
			waitFor(() -> WXAPIFactory.sent.size() > before);
			SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sent.get(before);
			// The chat entry must target a session and the friend-circle entry must target the
			// timeline.
			assertEquals(wx == R.id.weixin_layout ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline, req.scene);
			assertEquals("我和好友在影享影集：海边.快来看看我们的照片吧！", req.message.title);
			assertTrue(req.message.thumbData.length > 0);
			// Fetches the web page that the message links to, to show that the page is served and
			// renders the album.
			String page = new String(new URL(((WXWebpageObject) req.message.mediaObject).webpageUrl).openStream().readAllBytes(),
					StandardCharsets.UTF_8);
			// The page must contain the message title and an image served from the local host.
			assertTrue(page.contains(req.message.title) && page.contains("<img src=\"http://127.0.0.1:"));
		}
	}

	@Test
	public void ownerChangesSettings() throws Exception {
		RegisterResponseData owner = driver.register("13900000141", "阿设");
		createAlbum(owner, "秋游", "0");
		AlbumInfoActivity info = openAlbum(home(owner));
		info.findViewById(R.id.album_info_layout).performClick();
		AlbumSettingActivity set = next(info);
		EditText name = (EditText) set.findViewById(R.id.album_name_et);
		assertEquals("秋游", name.getText().toString());
		name.setText("");
		set.findViewById(R.id.right_tv).performClick();
		// Asserted right after the click with no wait, so the empty name is rejected before any
		// server call.
		assertEquals("影集名字不能为空", ShadowToast.getTextOfLatestToast());

		String code = text(set, R.id.invite_code_tv);
		set.findViewById(R.id.get_new_code_layout).performClick();
		// The new code arrives asynchronously, so the test waits for the shown text to differ from
		// the captured one.
		waitFor(() -> !code.equals(text(set, R.id.invite_code_tv)));
		assertNotEquals(code, text(set, R.id.invite_code_tv));

		name.setText("冬游");
		((EditText) set.findViewById(R.id.album_location_et)).setText("西湖");
		// Each click toggles its switch once; the states checked later mean that invisible,
		// location and shoot time start off and the invite-code switch starts on.
		set.findViewById(R.id.switch_button_invisible).performClick();
		set.findViewById(R.id.switch_button_location).performClick();
		set.findViewById(R.id.switch_button_invite_code).performClick();
		set.findViewById(R.id.switch_button_shoot_time).performClick();
		set.findViewById(R.id.right_tv).performClick();
		waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// A successful save sets both refresh flags and finishes the settings screen.
		assertTrue(AppSetting.isRefreshAlbumInfo(set) && AppSetting.isRefreshAlbumMsg(set) && set.isFinishing());

		// the album screen reloads: new name, the place, no code; the settings keep the switches
		back(info);
		waitFor(() -> "冬游".equals(text(info, R.id.album_name_tv)));
		// The location is shown with a prefix and two spaces.
		assertEquals("来自  西湖", text(info, R.id.location_tv));
		assertFalse(info.findViewById(R.id.code_tv).isShown());
		info.findViewById(R.id.album_info_layout).performClick();
		// A newly opened settings screen must show the saved switch states, not the ones left on
		// the finished screen.
		AlbumSettingActivity again = next(info);
		assertTrue(checked(again, R.id.switch_button_invisible) && checked(again, R.id.switch_button_location)
				&& checked(again, R.id.switch_button_shoot_time));
		assertFalse(checked(again, R.id.switch_button_invite_code));
	}

	/** A member sees the settings read-only; quitting with "delete my photos" takes them out of the album. */
	@Test
	public void memberQuitsDeletingPhotos() throws Exception {
		RegisterResponseData owner = driver.register("13900000142", "阿主");
		JsonObject album = createAlbum(owner, "夏游", "0");
		RegisterResponseData member = joined("13900000143", "阿员", album);
		AlbumInfoActivity info = openAlbum(home(member));
		uploadOnePhoto(info);
		// The photo count updates asynchronously after the upload.
		waitFor(() -> "1".equals(text(info, R.id.photo_count_tv)));

		info.findViewById(R.id.album_info_layout).performClick();
		AlbumSettingActivity set = next(info);
		// A member gets no save button, an overlay is shown, and the name field and switches are
		// disabled.
		assertEquals(View.GONE, set.findViewById(R.id.right_tv).getVisibility());
		assertTrue(set.findViewById(R.id.disable_layout).isShown());
		assertFalse(set.findViewById(R.id.album_name_et).isEnabled() || set.findViewById(R.id.switch_button_invisible).isEnabled());
		set.findViewById(R.id.exit_album_layout).performClick();
		// A member is not offered deleting the album.
		assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.exit_del_album_tv).isShown());
		// The dialog is dismissed so that quit's click opens a new one and tapDialog reaches that
		// one.
		ShadowDialog.getLatestDialog().dismiss();

		quit(set, R.id.exit_del_photo_tv);
		String json = driver.call(owner.getUserinfo().getUserid(), Constants.host.album_info_url, "albumsid",
				album.get("albumsid").getAsString());
		JsonObject datas = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("datas");
		// Queried as the owner, the album has no images and only one user left, so both the member
		// and their photo are gone.
		assertEquals(0, datas.get("image_count").getAsInt());
		assertEquals(1, datas.getAsJsonArray("users").size());
	}

	/** The owner is offered only deleting the album, which goes for its members too. */
	@Test
	public void ownerQuitDeletesAlbum() throws Exception {
		RegisterResponseData owner = driver.register("13900000144", "阿主");
		JsonObject album = createAlbum(owner, "冬游", "0");
		RegisterResponseData member = joined("13900000145", "阿员", album);
		AlbumInfoActivity info = openAlbum(home(owner));
		info.findViewById(R.id.album_info_layout).performClick();
		AlbumSettingActivity set = next(info);
		set.findViewById(R.id.exit_album_layout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Neither photo-keeping entry is shown to the owner.
		assertFalse(dialog.findViewById(R.id.exit_del_photo_tv).isShown() || dialog.findViewById(R.id.exit_not_del_photo_tv).isShown());
		dialog.dismiss();
		quit(set, R.id.exit_del_album_tv);
		String json = driver.call(member.getUserinfo().getUserid(), Constants.host.album_list_url, "userid",
				String.valueOf(member.getUserinfo().getUserid()), "page", "0");
		// The member's first page of albums is an empty array once the owner has deleted the
		// album.
		assertEquals("[]", JsonParser.parseString(json).getAsJsonObject().get("datas").toString());
	}

	@Test
	public void albumMembers() throws Exception {
		RegisterResponseData owner = driver.register("13900000161", "阿头");
		joined("13900000162", "阿友", createAlbum(owner, "同学会", "0"));
		AlbumInfoActivity info = openAlbum(home(owner));
		info.findViewById(R.id.users_layout).performClick();
		AlbumMembersActivity members = next(info);
		ListView list = (ListView) members.findViewById(R.id.listview);
		// The member list loads asynchronously; it is expected to hold the owner and one member.
		waitFor(() -> list.getAdapter().getCount() == 2);
		// The owner's row comes first and is marked as the creator.
		assertEquals("阿头 (创建者)", text(list.getAdapter().getView(0, null, list), R.id.nickname_tv));
		assertEquals("阿友", text(list.getAdapter().getView(1, null, list), R.id.nickname_tv));
		// Position 1 is the second row; this list is treated as having no header rows.
		list.performItemClick(null, 1, 1);
		UserInfoActivity user = next(members);
		waitFor(() -> "阿友".equals(text(user, R.id.nickname_tv)));
		assertEquals("阿友", text(user, R.id.nickname_tv));
	}

	@Test
	public void albumMessages() throws Exception {
		RegisterResponseData owner = driver.register("13900000171", "阿长");
		JsonObject album = createAlbum(owner, "年会", "1");
		joined("13900000172", "阿入", album);
		RegisterResponseData stranger = driver.register("13900000173", "阿外");
		driver.call(stranger.getUserinfo().getUserid(), Constants.host.apply_join_album_url, "albumsid",
				album.get("albumsid").getAsString());
		HomeActivity home = home(owner);
		AlbumInfoActivity info = openAlbum(home);
		// Two new messages are expected: one for the member's join and one for the stranger's
		// application.
		assertEquals("2", text(info, R.id.new_msg_count_tv));
		info.findViewById(R.id.new_msg_count_tv).performClick();
		AlbumMsgActivity msgs = next(info);
		ListView list = (ListView) msgs.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// The application, made after the join, is listed first.
		assertEquals("阿外申请加入影集《年会》", text(list.getAdapter().getView(0, null, list), R.id.typeText_tv));
		assertEquals("阿入加入了影集《年会》", text(list.getAdapter().getView(1, null, list), R.id.typeText_tv));
		back(info);
		// Returning to the album screen hides the new-message count.
		assertFalse(info.findViewById(R.id.new_msg_count_tv).isShown());
		// read on the server too: Home reloads on return and its album shows no count
		back(home);
		ListView albums = homeList(home);
		// The first album row sits after the header rows.
		int row = albums.getHeaderViewsCount();
		waitFor(() -> albums.getAdapter().getView(row, null, albums).findViewById(R.id.msg_count_tv).getVisibility() == View.GONE);
		assertEquals(View.GONE, albums.getAdapter().getView(row, null, albums).findViewById(R.id.msg_count_tv).getVisibility());
	}

	/** Upload → the day's photos → describe → submit, as the signed-in user. */
	private void uploadOnePhoto(AlbumInfoActivity info) throws Exception {
		// Writes a real 64×48 JPEG so the upload has an actual file to send.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM/IMG_1.jpg");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The provider answers every MediaStore query with one row holding the file's path and the
		// current time. MatrixCursor.addRow throws unless the query asks for exactly two columns.
		// The current time should place the photo in the first day group.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] columns, String s, String[] a, String order) {
				MatrixCursor cursor = new MatrixCursor(columns);
				cursor.addRow(new Object[] { file.getPath(), System.currentTimeMillis() });
				return cursor;
			}
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String s, String[] a) { return 0; }
			public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
		});
		info.findViewById(R.id.upload_img_tv).performClick();
		SelectPhotosActivity select = next(info);
		ListView days = (ListView) select.findViewById(R.id.listview);
		// Selects every photo in the first day row, which here holds only the written file.
		days.getAdapter().getView(0, null, days).findViewById(R.id.select_all_tv).performClick();
		select.findViewById(R.id.right_tv).performClick();
		PhotoDescribeActivity describe = next(select);
		describe.findViewById(R.id.right_tv).performClick();
		// Waits until the upload progress reads 100% before returning.
		waitFor(() -> text(describe, R.id.progress_tv).startsWith("100%"));
		// Resumes the album screen so that it runs its resume path again after the upload.
		back(info);
	}
}
