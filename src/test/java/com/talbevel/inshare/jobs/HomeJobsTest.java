/*
 * Robolectric tests of the Home tab, run against the server behind AppDriver. They cover the album
 * list with its badges, invite lines, paging and cache, joining by invite code, creating an album
 * from device photos, and the version prompt from the init reply. Albums are set up through
 * create, which calls the server directly. Screens are then opened with AppDriver.tab or next and
 * read through rows, which renders each row as a plain string. Photo tests register a MediaStore
 * provider fed by devicePhotos, and version tests call home, which resets the stored version so
 * each call waits for a fresh init reply.
 */
package com.talbevel.inshare.jobs;

import static com.talbevel.inshare.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talbevel.inshare.AppDriver;
import com.talbevel.inshare.Constants;
import com.talbevel.inshare.R;
import com.talbevel.inshare.activitys.AlbumInfoActivity;
import com.talbevel.inshare.activitys.CreateAlbumActivity;
import com.talbevel.inshare.activitys.HomeActivity;
import com.talbevel.inshare.activitys.InviteActivity;
import com.talbevel.inshare.activitys.InviteCodeJoinAlbumActivity;
import com.talbevel.inshare.activitys.MainActivity;
import com.talbevel.inshare.activitys.PhotoDescribeActivity;
import com.talbevel.inshare.activitys.SelectPhotosActivity;
import com.talbevel.inshare.help.AppSetting;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	/**
	 * Driver for the app and the server; new for each test and stopped after it.
	 */
	private AppDriver d;

	@Before
	public void setUp() throws IOException {
		d = new AppDriver();
	}

	@After
	public void tearDown() {
		d.stop();
	}

	private JsonObject create(RegisterResponseData user, String title) throws IOException {
		// Only the title is sent. The album's albumsid and invite_code come back under datas,
		// which the tests read.
		String json = d.call(id(user), Constants.host.create_album_url, "title", title);
		return JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("datas");
	}

	private static int id(RegisterResponseData user) {
		return user.getUserinfo().getUserid();
	}

	private static PullToRefreshListView ptr(HomeActivity home) {
		return (PullToRefreshListView) home.findViewById(R.id.listview);
	}

	/** Each row as drawn: the title, then " [badge]" and " (invite line)" when shown. */
	private static List<String> rows(HomeActivity home) {
		ListView lv = ptr(home).getRefreshableView();
		List<String> rows = new ArrayList<String>();
		// Walks the list positions between header and footer views. With one header, three albums
		// and one footer, getCount is 5 and i runs from 1 to 3; the list's adapter takes these
		// same positions in getView.
		for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			TextView badge = (TextView) row.findViewById(R.id.msg_count_tv);
			TextView info = (TextView) row.findViewById(R.id.msg_info_tv);
			// Badge and invite line are appended only when visible, so a row with neither is just
			// its title.
			rows.add(((TextView) row.findViewById(R.id.album_name_tv)).getText()
					+ (badge.getVisibility() == View.VISIBLE ? " [" + badge.getText() + "]" : "")
					+ (info.getVisibility() == View.VISIBLE ? " (" + info.getText() + ")" : ""));
		}
		return rows;
	}

	/** What PullToRefreshBase does when a pull is released past the header (down) or footer (up). */
	private static void pull(HomeActivity home, boolean down) {
		// Calls the listener held in the private field mOnRefreshListener2 directly, so no touch
		// gesture is simulated.
		PullToRefreshBase.OnRefreshListener2<ListView> l = ReflectionHelpers.getField(ptr(home), "mOnRefreshListener2");
		if (down) {
			l.onPullDownToRefresh(ptr(home));
		} else {
			l.onPullUpToRefresh(ptr(home));
		}
	}

	/** Leaving Home before its album list and init replies arrive: they are dropped. */
	@Test
	public void leavingBeforeTheRepliesDropsThem() throws Exception {
		RegisterResponseData me = d.register("13800000001", "我");
		create(me, "春游");
		MainActivity main = d.start(me);
		d.withRepliesHeld(() -> Robolectric.buildActivity(HomeActivity.class,
				shadowOf(shadowOf(main.getTabHost()).getSpecByTag("HOME")).getContentAsIntent()).setup().destroy());
		// Runs on so those late replies are delivered within this test.
		AppDriver.settle(2000);
	}

	/** Server page in Home's order, red point, 1010 and pull-down reloads, cached page first, tap. */
	@Test
	public void homeAlbumList() throws Exception {
		RegisterResponseData me = d.register("13800000001", "我");
		RegisterResponseData hong = d.register("13800000002", "小红");
		int invited = create(hong, "小红的影集").get("albumsid").getAsInt();
		// hong invites the signed-in user into hong's album, which gives that row its invite line.
		d.call(id(hong), Constants.host.invite_add_album_url, "albumsid", "" + invited, "userids", "" + id(me));
		JsonObject updated = create(me, "有更新");
		// hong joining this album by code is what puts a badge of 1 on it.
		d.call(id(hong), Constants.host.join_album_with_code_url, "invite_code", updated.get("invite_code").getAsString());
		String plainCode = create(me, "普通").get("invite_code").getAsString();

		MainActivity main = d.start(me);
		HomeActivity home = AppDriver.tab(main, "HOME");
		waitFor(() -> rows(home).size() == 3);
		// the server lists 普通, 有更新, 小红的影集 (latest change first)
		assertEquals(Arrays.asList("小红的影集 (小红 邀请你加入)", "有更新 [1]", "普通"), rows(home));
		// The tab bar's album hint is shown for this page.
		assertEquals(View.VISIBLE, main.findViewById(R.id.album_msg_hint_iv).getVisibility());

		// 小红 joins 普通: the 1010 reloads the active screen
		d.call(id(hong), Constants.host.join_album_with_code_url, "invite_code", plainCode);
		// The push reload is asynchronous, so the wait watches for the badge to appear.
		waitFor(() -> rows(home).contains("普通 [1]"));
		assertEquals(Arrays.asList("小红的影集 (小红 邀请你加入)", "有更新 [1]", "普通 [1]"), rows(home));

		create(me, "新影集");
		// Pull-down reloads the first page, which now ends with the new album.
		pull(home, true);
		waitFor(() -> rows(home).size() == 4);
		assertEquals("新影集", rows(home).get(3));

		// the next start draws the cached page before the server's
		create(me, "再一个");
		Intent tab = shadowOf(shadowOf(main.getTabHost()).getSpecByTag("HOME")).getContentAsIntent();
		// Only create runs, and a single idle of the main looper draws the four cached rows before
		// the server's reply adds the fifth.
		HomeActivity again = Robolectric.buildActivity(HomeActivity.class, tab).create().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, rows(again).size());
		waitFor(() -> rows(again).size() == 5);
		assertTrue(rows(again).contains("再一个"));

		ListView lv = ptr(home).getRefreshableView();
		// The + 1 moves to the second album row, the one with the badge.
		lv.performItemClick(null, lv.getHeaderViewsCount() + 1, 0);
		AlbumInfoActivity info = AppDriver.next(home);
		waitFor(() -> "有更新".equals(text(info, R.id.album_name_tv)));
		assertEquals("有更新", text(info, R.id.album_name_tv));
	}

	@Test
	public void pullUpPagesUntilAnEmptyPage() throws Exception {
		RegisterResponseData me = d.register("13800000001", "我");
		// Twenty-one albums: one more than the first page holds.
		for (int i = 1; i <= 21; i++) {
			create(me, "影集" + i);
		}
		HomeActivity home = AppDriver.tab(d.start(me), "HOME");
		waitFor(() -> rows(home).size() == 20);
		pull(home, false);
		waitFor(() -> rows(home).size() == 21);
		// The first-created album arrives last, on the second page.
		assertEquals("影集1", rows(home).get(20));
		pull(home, false);
		// After the empty page the mode drops pull-up. Each try advances the main looper by 50ms
		// so that delayed work on the main thread can run.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return ptr(home).getMode() == PullToRefreshBase.Mode.PULL_FROM_START;
		});
		// The empty page adds no rows.
		assertEquals(21, rows(home).size());
	}

	@Test
	public void noAlbumsShowTheEmptyViewAndTheHintOnFirstInstallOnly() throws Exception {
		MainActivity main = d.start(d.register("13800000001", "我"));
		HomeActivity home = AppDriver.tab(main, "HOME");
		// The wait ends once the empty id resolves to a TextView, that is, once the empty view is
		// in place.
		waitFor(() -> home.findViewById(R.id.empty) instanceof TextView);
		assertEquals(View.VISIBLE, home.findViewById(R.id.empty).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_hint_one_iv).getVisibility());
		HomeActivity again = AppDriver.tab(main, "HOME");
		waitFor(() -> again.findViewById(R.id.empty) instanceof TextView);
		// The first-install hint shows on the first Home only.
		assertEquals(View.GONE, again.findViewById(R.id.home_hint_one_iv).getVisibility());
	}

	/** Join by invite code from Home's dialog, then from InviteCodeJoinAlbumActivity. */
	@Test
	public void joinAnAlbumByInviteCode() throws Exception {
		RegisterResponseData hong = d.register("13800000002", "小红");
		String spring = create(hong, "春游").get("invite_code").getAsString();
		String graduation = create(hong, "毕业照").get("invite_code").getAsString();
		HomeActivity home = AppDriver.tab(d.start(d.register("13800000001", "我")), "HOME");
		waitFor(() -> home.findViewById(R.id.empty) instanceof TextView);

		home.findViewById(R.id.right_tv).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.ok_btn_tv).performClick();
		// An empty code is refused with a toast before any request is made.
		assertEquals("邀请码不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.invitation_code_et)).setText("zzzzzz");
		dialog.findViewById(R.id.ok_btn_tv).performClick();
		waitFor(() -> "邀请码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("邀请码错误", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.invitation_code_et)).setText(spring);
		dialog.findViewById(R.id.ok_btn_tv).performClick();
		// A valid code joins the album, reloads the list and closes the dialog.
		waitFor(() -> rows(home).size() == 1);
		assertEquals(Arrays.asList("春游"), rows(home));
		assertFalse(dialog.isShowing());

		home.findViewById(R.id.create_album_tv).performClick();
		InviteCodeJoinAlbumActivity join = AppDriver.next(home);
		// next does not pause Home, so the test pauses it by hand, and the later resume can reload
		// the list.
		new Instrumentation().callActivityOnPause(home);
		((EditText) join.findViewById(R.id.invite_code_et)).setText(spring);
		join.findViewById(R.id.ok_tv).performClick();
		// Reusing the code of an album already joined gives this toast.
		waitFor(() -> "你已经在这个影集里了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("你已经在这个影集里了", ShadowToast.getTextOfLatestToast());
		((EditText) join.findViewById(R.id.invite_code_et)).setText(graduation);
		join.findViewById(R.id.ok_tv).performClick();
		// A successful join finishes the code screen.
		waitFor(join::isFinishing);
		new Instrumentation().callActivityOnResume(home);
		waitFor(() -> rows(home).size() == 2);
		// The album created later is listed first.
		assertEquals(Arrays.asList("毕业照", "春游"), rows(home));
	}

	/** A JPEG on the device, taken now, with the place in its EXIF when lat/lng are given. */
	private String devicePhoto(String name, int color, String lat, String lng) throws Exception {
		// Files go under the cache folder's DCIM directory. Only the path added to devicePhotos
		// points the MediaStore provider at them.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM/" + name);
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// GPS values are degree, minute and second rationals. 30/1,16/1,2676/100 is 30 + 16/60 +
		// 26.76/3600 ≈ 30.2741, and 120/1,9/1,1836/100 is ≈ 120.1551, the figures the album tests
		// expect.
		if (lat != null) {
			ExifInterface exif = new ExifInterface(file.getPath());
			exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, lat);
			exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
			exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, lng);
			exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
			exif.saveAttributes();
		}
		// Each photo is dated now, so all of them fall into today's day group.
		devicePhotos.addRow(new Object[] { file.getPath(), System.currentTimeMillis() });
		return file.getPath();
	}

	/**
	 * Shared cursor that the MediaStore provider returns. Its rows come in the order devicePhoto
	 * adds them.
	 */
	private final MatrixCursor devicePhotos = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.DATE_TAKEN });

	/** The device's MediaStore, answering devicePhotos. */
	private void mediaStore() {
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() { return true; }
			// Every query gets the same cursor object, whatever its URI, columns, selection or
			// order.
			public Cursor query(Uri uri, String[] columns, String s, String[] a, String order) { return devicePhotos; }
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String s, String[] a) { return 0; }
			public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
		});
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Home's dialog, then one of its two ways to create an album. */
	private static SelectPhotosActivity createFromHome(HomeActivity home, int way) {
		home.findViewById(R.id.right_tv).performClick();
		ShadowDialog.getLatestDialog().findViewById(way).performClick();
		// way is the id of one entry in Home's create dialog.
		return AppDriver.next(home);
	}

	/** A day's photos → an open album with the dated name and the photo's place → its code → uploaded. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void createAnAlbum() throws Exception {
		// Native graphics mode makes the JPEG encoding and EXIF writing work on real image bytes.
		// The provider and photos must be in place before the select screen queries them.
		mediaStore();
		devicePhoto("IMG_1.jpg", Color.RED, "30/1,16/1,2676/100", "120/1,9/1,1836/100");
		devicePhoto("IMG_2.jpg", Color.GREEN, null, null);
		RegisterResponseData me = d.register("13800000001", "我");
		HomeActivity home = AppDriver.tab(d.start(me), "HOME");
		SelectPhotosActivity select = createFromHome(home, R.id.cteate_activity_album_layout);
		ListView days = (ListView) select.findViewById(R.id.listview);
		View day = days.getAdapter().getView(0, null, days);
		// Photos taken now are grouped under today's date.
		assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(new Date()), ((TextView) day.findViewById(R.id.time_tv)).getText().toString());
		day.findViewById(R.id.select_all_tv).performClick();
		select.findViewById(R.id.right_tv).performClick();

		CreateAlbumActivity create = AppDriver.next(select);
		// An album left unnamed shows today's date plus the suffix as its hint name.
		String name = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 影集";
		assertEquals(name, ((EditText) create.findViewById(R.id.album_name_et)).getHint().toString());
		// Two seconds of main-looper time let the place from the first photo's EXIF fill the
		// location field and centre the map.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("北纬30.2741 东经120.1551附近", text(create, R.id.album_location_et));
		MapView map = (MapView) create.findViewById(R.id.map);
		assertEquals(View.VISIBLE, map.getVisibility());
		assertEquals(120.1551, map.getMap().getCameraPosition().target.longitude, 1e-4);
		create.findViewById(R.id.switch_button_invisible).performClick();
		assertEquals(View.VISIBLE, create.findViewById(R.id.open_hint_layout).getVisibility());
		create.findViewById(R.id.right_tv).performClick();
		// Creating is asynchronous, so the wait ends when the next screen has been started.
		waitFor(() -> shadowOf(create).peekNextStartedActivity() != null);

		InviteActivity invite = AppDriver.next(create);
		// Reaching the invite screen finishes both the select screen and the create screen.
		assertTrue(select.isFinishing() && create.isFinishing());
		assertEquals(name, text(invite, R.id.title_tv));
		RegisterResponseData hong = d.register("13800000002", "小红");
		String joined = d.call(id(hong), Constants.host.join_album_with_code_url, "invite_code", text(invite, R.id.invite_code_tv));
		// The invite code shown on screen works: hong's join with it returns code 1.
		assertEquals(1, JsonParser.parseString(joined).getAsJsonObject().get("code").getAsInt());

		invite.findViewById(R.id.ok_tv).performClick();
		PhotoDescribeActivity describe = AppDriver.next(invite);
		describe.findViewById(R.id.right_tv).performClick();
		waitFor(() -> text(describe, R.id.progress_tv).startsWith("100%"));
		// Both photos are uploaded: 100%, and 2 of 2.
		assertEquals("100%, 2/2", text(describe, R.id.progress_tv));
		AlbumInfoActivity info = AppDriver.next(describe);
		waitFor(() -> "2".equals(text(info, R.id.photo_count_tv)));
		assertEquals(name, text(info, R.id.album_name_tv));
		assertEquals("来自  北纬30.2741 东经120.1551附近", text(info, R.id.location_tv));
		String photos = d.call(id(me), Constants.host.album_photos_list_url, "albumsid",
				"" + invite.getIntent().getIntExtra("albumsid", 0), "page", "0", "sort", "upload_time");
		// Only the first photo carries a place; the second is stored with lat 0.
		assertTrue(photos.contains("\"lat\":30.27") && photos.contains("\"lat\":0"));// only IMG_1 has a place

		new Instrumentation().callActivityOnResume(home);
		waitFor(() -> rows(home).size() == 1);
		// Resuming Home shows the new album with a badge of 1 from hong's join.
		assertEquals(name + " [1]", rows(home).get(0));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void themeAlbumFromTheGridWithoutPlace() throws Exception {
		mediaStore();
		devicePhoto("IMG_1.jpg", Color.RED, "30/1,16/1,2676/100", "120/1,9/1,1836/100");
		devicePhoto("IMG_2.jpg", Color.GREEN, null, null);
		HomeActivity home = AppDriver.tab(d.start(d.register("13800000001", "我")), "HOME");
		SelectPhotosActivity select = createFromHome(home, R.id.cteate_theme_album_layout);
		GridView grid = (GridView) select.findViewById(R.id.gridView);
		// Grid position 1 is the photo the test later expects as IMG_2, the one without a place.
		grid.performItemClick(null, 1, 1);
		select.findViewById(R.id.right_tv).performClick();
		CreateAlbumActivity create = AppDriver.next(select);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// With no photo that has a place picked, the map is hidden and the location left empty.
		assertEquals(View.GONE, create.findViewById(R.id.map).getVisibility());
		assertEquals("", text(create, R.id.album_location_et));
		((EditText) create.findViewById(R.id.album_name_et)).setText("毕业照");
		create.findViewById(R.id.right_tv).performClick();
		waitFor(() -> shadowOf(create).peekNextStartedActivity() != null);
		InviteActivity invite = AppDriver.next(create);
		assertEquals("毕业照", text(invite, R.id.title_tv));
		// The picked paths reach the invite screen in the photos extra, and only the one picked is
		// there.
		List<String> photos = invite.getIntent().getStringArrayListExtra("photos");
		assertEquals(1, photos.size());
		assertEquals("IMG_2.jpg", new File(photos.get(0)).getName());
	}

	/** The update prompts shown so far (the loading dialog is a ProgressDialog, not one of them). */
	private static List<AlertDialog> prompts() {
		List<AlertDialog> prompts = new ArrayList<AlertDialog>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// ProgressDialog extends AlertDialog, so it has to be excluded by type.
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
				prompts.add((AlertDialog) dialog);
			}
		}
		return prompts;
	}

	/** Opens the HOME tab and waits for the init reply, which saves the announced version. */
	private static HomeActivity home(MainActivity main) throws InterruptedException {
		// Resetting the stored version first means the wait can only end on a fresh init reply,
		// even when an earlier call already saved 1.30. Callers must therefore release 1.30 on the
		// server.
		AppSetting.saveAppVersion(main, "0");
		HomeActivity home = AppDriver.tab(main, "HOME");
		waitFor(() -> "1.30".equals(AppSetting.getAppVersion(home)));
		return home;
	}

	private static String day(int offset) {
		// The date offset days from now, as yyyyMMdd. offset * DAY_IN_MILLIS is long arithmetic,
		// so -7 gives exactly seven days back.
		return new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + offset * DateUtils.DAY_IN_MILLIS));
	}

	/** A newer version of importance 2 prompts on every start; 升级 opens the download. */
	@Test
	public void initAndUpdatePrompt() throws Exception {
		// Importance 2 with an empty download address. The positive button then opens the server's
		// /download/InShare.apk.
		d.server.release("1.30", 2, "", "新的相册功能");
		MainActivity main = d.start(d.register("13800000001", "我"));
		HomeActivity home = home(main);
		AlertDialog prompt = prompts().get(0);
		assertEquals("1.30 更新提示", shadowOf(prompt).getTitle().toString());
		assertEquals("新的相册功能", shadowOf(prompt).getMessage().toString());
		assertEquals("取消", prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets any work posted by the click run before the started intent
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(Constants.host.server + "/download/InShare.apk", download.getDataString());
		home(main);
		// Prompts accumulate across shown dialogs, so the prompt on the second start makes two.
		assertEquals(2, prompts().size());
	}

	@Test
	public void importanceOnePromptsAtMostWeekly() throws Exception {
		d.server.release("1.30", 1, "", "");
		MainActivity main = d.start(d.register("13800000001", "我"));
		home(main);
		home(main);
		assertEquals(1, prompts().size());
		// Six days since the last init date brings no new prompt, and seven days brings one more.
		// home resets only the version, never this date.
		AppSetting.saveInitDate(main, day(-6));
		home(main);
		assertEquals(1, prompts().size());
		AppSetting.saveInitDate(main, day(-7));
		home(main);
		assertEquals(2, prompts().size());
	}

	@Test
	public void importanceThreeExitsOnItsNegativeButton() throws Exception {
		d.server.release("1.30", 3, "", "");
		MainActivity main = d.start(d.register("13800000001", "我"));
		HomeActivity home = home(main);
		// At importance 3 the negative button carries the exit label instead of the cancel one.
		Button exit = prompts().get(0).getButton(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("退出", exit.getText().toString());
		exit.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// a tab child's finish() also finishes MainActivity (Activity.finishFromChild)
		assertTrue(home.isFinishing());
	}

	@Test
	public void invalidDownloadUrlGivesToast() throws Exception {
		// An address that does not parse as a download URL gets a toast and no prompt.
		d.server.release("1.30", 2, "ftp//broken", "");
		home(d.start(d.register("13800000001", "我")));
		assertEquals("下载地址无效", ShadowToast.getTextOfLatestToast());
		assertEquals(0, prompts().size());
	}
}
