/*
 * Runs end-to-end album tests. Users are registered and albums created through AppDriver calls to
 * the stub server. The album screen is then reached the way a user would, from the app's start
 * through a tab and a list tap, and each later screen is taken from the intent the previous one
 * queued. Device photos come from a MediaStore provider registered in setUp that answers every
 * query with the rows of devicePhotos, so a test controls what the photo picker lists by adding
 * JPEGs with devicePhoto. Native graphics mode makes the written files real encoded JPEGs.
 */
package com.talbevel.inshare.jobs;

import static com.talbevel.inshare.AppDriver.next;
import static com.talbevel.inshare.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talbevel.inshare.AppDriver;
import com.talbevel.inshare.Constants;
import com.talbevel.inshare.R;
import com.talbevel.inshare.activitys.AlbumInfoActivity;
import com.talbevel.inshare.activitys.AlbumMembersActivity;
import com.talbevel.inshare.activitys.AlbumMsgActivity;
import com.talbevel.inshare.activitys.AlbumSettingActivity;
import com.talbevel.inshare.activitys.FriendsAlbumListActivity;
import com.talbevel.inshare.activitys.HomeActivity;
import com.talbevel.inshare.activitys.MainActivity;
import com.talbevel.inshare.activitys.PhotoDescribeActivity;
import com.talbevel.inshare.activitys.RegisterEndActivity;
import com.talbevel.inshare.activitys.SelectPhotosActivity;
import com.talbevel.inshare.help.DBHelper;
import com.talbevel.inshare.http.response.RegisterResponseData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The album screen: uploading into it, its info, applying to join, the invite code and the same-image hint, each from the app's start against the stub server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumInfoJobsTest {

	private AppDriver driver;
	/** the device's photos as MediaStore answers them: path, date taken */
	private final List<Object[]> devicePhotos = new ArrayList<Object[]>();
	/** what PhotoDescribeActivity's progress showed, in turn */
	private final List<String> progress = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		// The provider ignores selection and order and returns the rows in the order they were
		// added. Each row has two values, path then date taken, so a query must ask for exactly
		// two columns in that order or addRow throws.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] columns, String s, String[] a, String order) {
				MatrixCursor cursor = new MatrixCursor(columns);
				for (Object[] row : devicePhotos) cursor.addRow(row);
				return cursor;
			}
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String s, String[] a) { return 0; }
			public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
		});
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	/** A real JPEG on the device, taken now. */
	private String devicePhoto(String name, int color) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM/" + name);
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		// The colour is the only thing that tells two photos' pixels apart.
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Each photo is dated at the current time, so all photos made in one test fall on the same
		// day in the picker.
		devicePhotos.add(new Object[] { file.getPath(), System.currentTimeMillis() });
		return file.getPath();
	}

	/** Registration through the app's own screen, with an avatar picked from the device. */
	private RegisterResponseData registerWithAvatar(String phone, String nickname, String photo) throws Exception {
		DBHelper.initContext(RuntimeEnvironment.getApplication());// as the launcher does
		// Requests a code for the phone as user 0, so the server has one for verCode to hand back.
		driver.call(0, Constants.host.ver_code_url, "account", phone);
		// Registration starts directly at RegisterEndActivity, given the tel and verCode extras.
		RegisterEndActivity end = Robolectric.buildActivity(RegisterEndActivity.class, new Intent()
				.putExtra("tel", phone).putExtra("verCode", driver.server.verCode(phone))).setup().get();
		end.findViewById(R.id.avatar_iv).performClick();
		// The avatar tap queues a picker intent; answering it with RESULT_OK and the photo's file
		// Uri acts as the user choosing that photo.
		shadowOf(end).receiveResult(shadowOf(end).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(photo))));
		((EditText) end.findViewById(R.id.nike_name_et)).setText(nickname);
		((EditText) end.findViewById(R.id.password_et)).setText("pw");
		((EditText) end.findViewById(R.id.repassword_et)).setText("pw");
		end.findViewById(R.id.right_tv).performClick();
		// The screen finishes once the registration reply is handled, and by then Constants holds
		// the new user and socket config.
		waitFor(end::isFinishing);
		// The result is rebuilt from the static Constants, not from the reply.
		RegisterResponseData user = new RegisterResponseData();
		user.setUserinfo(Constants.userinfo);
		user.setSocket_config(Constants.socket_config);
		return user;
	}

	/** The new album's datas (albumsid, invite_code). */
	private JsonObject createAlbum(RegisterResponseData owner, String... params) throws Exception {
		// The call is made as the owner's user id; params alternate names and values, as in
		// "title", "春游".
		String json = driver.call(owner.getUserinfo().getUserid(), Constants.host.create_album_url, params);
		return JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("datas");
	}

	/** App start → Home tab → tap the first album. */
	private AlbumInfoActivity openAlbum(RegisterResponseData user) throws Exception {
		MainActivity main = driver.start(user);
		HomeActivity home = AppDriver.tab(main, "HOME");
		ListView list = ((PullToRefreshListView) home.findViewById(R.id.listview)).getRefreshableView();
		// Waits until the list has rows beyond its headers and footers, that is, until at least
		// one album has loaded.
		waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		// The position is the first row after the headers, so the first album opens whatever the
		// header count.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		AlbumInfoActivity info = next(home);
		// The name is filled in when the album's info arrives, so an empty name means it has not
		// arrived yet.
		waitFor(() -> text(info, R.id.album_name_tv).length() > 0);
		return info;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The screen shown again, as when the user comes back to it. */
	private static void back(Activity a) {
		// Pause then resume, without a stop, so the screen runs onResume again.
		new Instrumentation().callActivityOnPause(a);
		new Instrumentation().callActivityOnResume(a);
	}

	/** Upload → "选择全部" of the day → the describe screen. */
	private static PhotoDescribeActivity describe(AlbumInfoActivity info) {
		info.findViewById(R.id.upload_img_tv).performClick();
		SelectPhotosActivity select = next(info);
		ListView days = (ListView) select.findViewById(R.id.listview);
		// Position 0's view holds select_all_tv; its click selects the day's photos before
		// right_tv confirms the choice.
		days.getAdapter().getView(0, null, days).findViewById(R.id.select_all_tv).performClick();
		select.findViewById(R.id.right_tv).performClick();
		return next(select);
	}

	/** The describe screen → submit, until "100%"; then back on the album. */
	private PhotoDescribeActivity upload(AlbumInfoActivity info, String description) throws Exception {
		PhotoDescribeActivity describe = describe(info);
		((EditText) describe.findViewById(R.id.photo_describe_et)).setText(description);
		// Cleared so that progress holds only this upload's steps.
		progress.clear();
		((TextView) describe.findViewById(R.id.progress_tv)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence t, int a, int b, int c) {}
			public void onTextChanged(CharSequence t, int a, int b, int c) {}
			public void afterTextChanged(Editable e) { progress.add(e.toString()); }
		});
		describe.findViewById(R.id.right_tv).performClick();
		waitFor(() -> text(describe, R.id.progress_tv).startsWith("100%"));
		back(info);
		return describe;
	}

	@Test
	public void uploadPhotosIntoAlbum() throws Exception {
		RegisterResponseData owner = driver.register("13900000081", "阿上");
		// albumsid is kept so the server's photo list can be queried directly at the end.
		int albumsid = createAlbum(owner, "title", "春游", "status", "1").get("albumsid").getAsInt();
		devicePhoto("IMG_1.jpg", Color.RED);
		devicePhoto("IMG_2.jpg", Color.GREEN);
		AlbumInfoActivity info = openAlbum(owner);
		assertEquals("0", text(info, R.id.photo_count_tv));

		PhotoDescribeActivity describe = upload(info, "湖边");
		// Two photos give one step per photo: 1 of 2 shows 50.0% and 2 of 2 shows 100%.
		assertEquals(Arrays.asList("50.0%, 1/2", "100%, 2/2"), progress);
		assertTrue(describe.isFinishing());
		// When the upload is done, the describe screen finishes and starts AlbumInfoActivity.
		assertEquals(AlbumInfoActivity.class.getName(), shadowOf(describe).getNextStartedActivity().getComponent().getClassName());
		waitFor(() -> "2".equals(text(info, R.id.photo_count_tv)));
		assertEquals("2", text(info, R.id.photo_count_tv));
		ListView photos = (ListView) info.findViewById(R.id.listview);
		assertEquals(2, photos.getAdapter().getCount());// the head, then one row of the two photos
		// Reads the photo list straight from the server to check that the description was stored
		// with the photos.
		assertTrue(driver.call(owner.getUserinfo().getUserid(), Constants.host.album_photos_list_url, "albumsid",
				"" + albumsid, "page", "0", "sort", "upload_time").contains("\"description\":\"湖边\""));

		// cancel on a describe screen closes it
		PhotoDescribeActivity cancelled = describe(info);
		cancelled.findViewById(R.id.left_tv).performClick();
		assertTrue(cancelled.isFinishing());
	}

	@Test
	public void albumInfo() throws Exception {
		// The owner registers with an avatar, so the member strip below has an image for them.
		RegisterResponseData owner = registerWithAvatar("13900000091", "阿甲", devicePhoto("face.jpg", Color.BLUE));
		JsonObject album = createAlbum(owner, "title", "西湖游", "status", "1", "location", "西湖");
		RegisterResponseData member = driver.register("13900000092", "阿乙");
		driver.call(member.getUserinfo().getUserid(), Constants.host.join_album_with_code_url,
				"invite_code", album.get("invite_code").getAsString());
		// Cleared so the member uploads one photo and the owner later uploads four, five in the
		// album.
		devicePhotos.clear();
		devicePhoto("IMG_B.jpg", Color.YELLOW);
		upload(openAlbum(member), "");
		devicePhotos.clear();
		// Four different reds, so each one is a distinct image.
		for (int i = 0; i < 4; i++) devicePhoto("IMG_A" + i + ".jpg", Color.rgb(40 * i, 0, 0));

		AlbumInfoActivity info = openAlbum(owner);
		assertEquals("2", text(info, R.id.new_msg_count_tv));// 阿乙 joined and uploaded
		upload(info, "");
		// 1 photo from the member plus 4 from the owner.
		waitFor(() -> "5".equals(text(info, R.id.photo_count_tv)));
		assertEquals("西湖游", text(info, R.id.album_name_tv));
		assertEquals("来自  西湖", text(info, R.id.location_tv));
		// The creation date is shown as yyyy-MM-dd HH:mm.
		assertTrue(text(info, R.id.create_date_tv).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		// The cover loads asynchronously, so the test waits until it is a decoded bitmap.
		waitFor(() -> ((ImageView) info.findViewById(R.id.album_cover_iv)).getDrawable() instanceof BitmapDrawable);
		assertTrue(((ImageView) info.findViewById(R.id.album_cover_iv)).getDrawable() instanceof BitmapDrawable);

		// the member strip: 阿甲's avatar; 阿乙 has none, so the name on the round placeholder
		ViewGroup users = (ViewGroup) info.findViewById(R.id.users_layout);
		// Waits for the owner's avatar to load before checking the strip.
		waitFor(() -> ((ImageView) users.getChildAt(0).findViewById(R.id.member_cover_iv)).getDrawable() instanceof BitmapDrawable);
		assertEquals(View.GONE, users.getChildAt(0).findViewById(R.id.user_name_tv).getVisibility());
		assertTrue(((ImageView) users.getChildAt(0).findViewById(R.id.member_cover_iv)).getDrawable() instanceof BitmapDrawable);
		assertEquals("阿乙", ((TextView) users.getChildAt(1).findViewById(R.id.user_name_tv)).getText().toString());
		// Tapping the strip opens the members screen with isMember set for this user.
		users.performClick();
		Intent members = shadowOf(info).getNextStartedActivity();
		assertEquals(AlbumMembersActivity.class.getName(), members.getComponent().getClassName());
		assertTrue(members.getBooleanExtra("isMember", false));

		// photos in rows of three: 3 + 2 after the head
		ListView photos = (ListView) info.findViewById(R.id.listview);
		assertEquals(3, photos.getAdapter().getCount());
		// The second row holds two photos, so its third slot is invisible rather than gone and
		// still takes up its space.
		assertEquals(View.INVISIBLE, photos.getAdapter().getView(2, null, photos).findViewById(R.id.imageView_three).getVisibility());
		// Sorting by shoot time keeps the same rows of three.
		sort(info, R.id.shoot_time_tv);
		assertEquals(3, photos.getAdapter().getCount());
		// by uploader: 阿甲's group (title, two pairs), then 阿乙's (title, one)
		sort(info, R.id.upload_name_tv);
		// 1 head + 3 + 2 gives 6 rows, and the two group titles sit at positions 1 and 4.
		assertEquals(6, photos.getAdapter().getCount());
		assertEquals("阿甲", ((TextView) photos.getAdapter().getView(1, null, photos).findViewById(R.id.nickname_tv)).getText().toString());
		assertEquals("阿乙", ((TextView) photos.getAdapter().getView(4, null, photos).findViewById(R.id.nickname_tv)).getText().toString());
		// Sorting by likes goes back to rows of three.
		sort(info, R.id.liked_tv);
		assertEquals(3, photos.getAdapter().getCount());

		// settings open for a member
		info.findViewById(R.id.album_info_layout).performClick();
		assertEquals(AlbumSettingActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());

		// the badge opens the album messages; back, it is gone
		info.findViewById(R.id.new_msg_count_tv).performClick();
		AlbumMsgActivity msgs = next(info);
		ListView msgList = (ListView) msgs.findViewById(R.id.listview);
		// Waits for at least the join message and the upload message.
		waitFor(() -> msgList.getAdapter() != null && msgList.getAdapter().getCount() >= 2);
		msgs.finish();
		back(info);
		assertEquals(View.GONE, info.findViewById(R.id.new_msg_count_tv).getVisibility());
		assertEquals(View.VISIBLE, info.findViewById(R.id.right_tv).getVisibility());
		info.findViewById(R.id.left_tv).performClick();
		assertTrue(info.isFinishing());
	}

	@Test
	public void applyToJoin() throws Exception {
		RegisterResponseData owner = driver.register("13900000101", "阿甲");
		int ownerId = owner.getUserinfo().getUserid();
		createAlbum(owner, "title", "公开影集", "status", "1");
		RegisterResponseData other = driver.register("13900000102", "阿丙");
		// The owner is added as the other user's friend, so the owner's album can be reached from
		// the CONTACT tab.
		driver.call(other.getUserinfo().getUserid(), Constants.host.add_friend_url, "to_userid", "" + ownerId);

		// the owner's phone, signed in to the push server
		try (Socket ownerPhone = new Socket("127.0.0.1", driver.server.getPushPort())) {
			ownerPhone.getOutputStream().write(("{\"login\":" + ownerId + "}\n").getBytes(StandardCharsets.UTF_8));
			// Waits until the push server lists the owner as online, so the later push is not
			// missed.
			waitFor(() -> driver.server.getPush().online(ownerId));

			// a friend's open album, from the Friends tab
			FriendsAlbumListActivity friends = AppDriver.tab(driver.start(other), "CONTACT");
			ListView albums = ((PullToRefreshListView) friends.findViewById(R.id.listview)).getRefreshableView();
			waitFor(() -> albums.getAdapter().getCount() > albums.getHeaderViewsCount() + albums.getFooterViewsCount());
			albums.performItemClick(null, albums.getHeaderViewsCount(), 0);
			AlbumInfoActivity info = next(friends);
			waitFor(() -> text(info, R.id.album_name_tv).length() > 0);
			// For a non-member, the right-hand controls and the share button are hidden.
			assertEquals(View.GONE, info.findViewById(R.id.right_layout).getVisibility());
			assertEquals(View.GONE, info.findViewById(R.id.share_tv).getVisibility());
			info.findViewById(R.id.album_info_layout).performClick();
			assertNull(shadowOf(info).getNextStartedActivity());// no settings for a non-member

			info.findViewById(R.id.add_member_iv).performClick();
			Dialog confirm = ShadowDialog.getLatestDialog();
			assertEquals("你确定要申请加入该影集？", ((TextView) confirm.findViewById(R.id.msg_textview)).getText().toString());
			// Confirming sends the join request, and the success toast appears only after the
			// reply.
			confirm.findViewById(R.id.confirm).performClick();
			waitFor(() -> "申请成功！".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals("申请成功！", ShadowToast.getTextOfLatestToast());

			// readLine blocks until the push server writes a whole line to the owner's socket.
			String push = new BufferedReader(new InputStreamReader(ownerPhone.getInputStream(), StandardCharsets.UTF_8)).readLine();
			assertEquals(1010, JsonParser.parseString(push).getAsJsonObject().get("type").getAsInt());
		}

		// the owner's album: the badge, and the request among its messages
		AlbumInfoActivity info = openAlbum(owner);
		assertEquals("1", text(info, R.id.new_msg_count_tv));
		info.findViewById(R.id.new_msg_count_tv).performClick();
		AlbumMsgActivity msgs = next(info);
		ListView list = (ListView) msgs.findViewById(R.id.listview);
		// Waits until the message list holds exactly one entry, the join request.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("阿丙申请加入影集《公开影集》", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.typeText_tv)).getText().toString());
	}

	@Test
	public void copyInviteCode() throws Exception {
		RegisterResponseData owner = driver.register("13900000111", "阿甲");
		// invite_code is the code the member uses to join just below.
		String code = createAlbum(owner, "title", "有码影集", "status", "0").get("invite_code").getAsString();
		RegisterResponseData member = driver.register("13900000112", "阿乙");
		driver.call(member.getUserinfo().getUserid(), Constants.host.join_album_with_code_url, "invite_code", code);
		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);

		AlbumInfoActivity info = openAlbum(owner);
		// The album screen shows the code upper-cased, while the copy dialog puts the code on the
		// clipboard as issued.
		assertEquals(code.toUpperCase(), text(info, R.id.code_tv));
		info.findViewById(R.id.code_tv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.copy_album_code_tv).performClick();
		assertEquals(code, clipboard.getText().toString());

		// Cleared so the next check cannot pass on the value the album screen left.
		clipboard.setText("");
		AlbumSettingActivity settings = settings(info);
		// The settings screen shows the code exactly as issued.
		assertEquals(code, text(settings, R.id.invite_code_tv));
		settings.findViewById(R.id.invite_code_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.copy_album_code_tv).performClick();
		assertEquals(code, clipboard.getText().toString());

		// a new code, then back without saving: the album screen hands out the new one
		settings.findViewById(R.id.get_new_code_layout).performClick();
		AlbumSettingActivity changed = settings;
		// settings is reassigned later, so an effectively final copy goes into the lambda; the
		// wait ends when the server's new code replaces the text.
		waitFor(() -> !code.equals(text(changed, R.id.invite_code_tv)));
		String newCode = text(settings, R.id.invite_code_tv);
		settings.findViewById(R.id.left_tv).performClick();
		assertTrue(settings.isFinishing());
		back(info);
		waitFor(() -> newCode.toUpperCase().equals(text(info, R.id.code_tv)));
		info.findViewById(R.id.code_tv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.copy_album_code_tv).performClick();
		assertEquals(newCode, clipboard.getText().toString());

		// a member who is not the owner gets no copy dialog in the settings
		settings = settings(openAlbum(member));
		// This is the latest dialog before the tap; had the tap opened one, getLatestDialog would
		// return a different object.
		Dialog last = ShadowDialog.getLatestDialog();
		settings.findViewById(R.id.invite_code_layout).performClick();
		assertSame(last, ShadowDialog.getLatestDialog());
	}

	@Test
	public void sameImageSuggestion() throws Exception {
		RegisterResponseData owner = driver.register("13900000121", "阿甲");
		createAlbum(owner, "title", "重复照片", "status", "0");
		devicePhoto("IMG_1.jpg", Color.RED);
		AlbumInfoActivity info = openAlbum(owner);
		// Looked up once; the same view is checked after every upload.
		View same = info.findViewById(R.id.same_image_layout);
		upload(info, "");
		waitFor(() -> "1".equals(text(info, R.id.photo_count_tv)));
		// The first upload of a photo does not show the hint.
		assertEquals(View.GONE, same.getVisibility());

		upload(info, "");// the same photo again: the server flags it
		waitFor(() -> same.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, same.getVisibility());

		// Adds two new photos, so the picker's day holds three.
		devicePhoto("IMG_2.jpg", Color.GREEN);
		devicePhoto("IMG_3.jpg", Color.BLUE);
		same.performClick();
		SelectPhotosActivity select = next(info);
		ListView days = (ListView) select.findViewById(R.id.listview);
		// Of the three photos in this row, only the first, IMG_1, shows its select layout.
		View row = days.getAdapter().getView(1, null, days);// IMG_1, IMG_2, IMG_3
		assertEquals(View.VISIBLE, row.findViewById(R.id.select_layout_one).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.select_layout_two).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.select_layout_three).getVisibility());
		waitFor(() -> same.getVisibility() == View.GONE);// the server's answer hides it
		assertEquals(View.GONE, same.getVisibility());
	}

	/** Leaving the album before its info and photos arrive: the late replies are dropped. */
	@Test
	public void leavingBeforeTheRepliesDropsThem() throws Exception {
		RegisterResponseData owner = driver.register("13900000141", "阿乙");
		createAlbum(owner, "title", "早走", "status", "0");
		HomeActivity home = AppDriver.tab(driver.start(owner), "HOME");
		ListView list = ((PullToRefreshListView) home.findViewById(R.id.listview)).getRefreshableView();
		waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent album = shadowOf(home).getNextStartedActivity();
		// The album screen is built and destroyed inside withRepliesHeld, so its requests are
		// still unanswered when it goes away.
		driver.withRepliesHeld(() -> Robolectric.buildActivity(AlbumInfoActivity.class, album).setup().destroy());
		// The test has no assertion: it passes if handling the late replies throws nothing.
		AppDriver.settle(2000);
	}

	/** The place shows only while the album's location switch is on. */
	@Test
	public void locationHiddenWhenSwitchedOff() throws Exception {
		RegisterResponseData owner = driver.register("13900000131", "阿甲");
		int albumsid = createAlbum(owner, "title", "无位置", "status", "0", "location", "西湖").get("albumsid").getAsInt();
		// Turns the location switch off through the settings call, while the place given at
		// creation stays on the album.
		driver.call(owner.getUserinfo().getUserid(), Constants.host.album_settings_url, "albumsid", "" + albumsid, "location_status", "0");
		assertEquals(View.GONE, openAlbum(owner).findViewById(R.id.location_tv).getVisibility());
	}

	private static AlbumSettingActivity settings(AlbumInfoActivity info) {
		// For a member, the album info area opens the settings screen.
		info.findViewById(R.id.album_info_layout).performClick();
		return next(info);
	}

	/** Sort dialog → an option; waits for the photos reloaded in that order. */
	private static void sort(AlbumInfoActivity info, int option) throws Exception {
		ListView photos = (ListView) info.findViewById(R.id.listview);
		// Keeps the adapter from before the tap, because the reload shows up as a new adapter
		// being set.
		Object before = photos.getAdapter();
		info.findViewById(R.id.sort_tv).performClick();
		ShadowDialog.getLatestDialog().findViewById(option).performClick();
		waitFor(() -> photos.getAdapter() != before);
	}
}
