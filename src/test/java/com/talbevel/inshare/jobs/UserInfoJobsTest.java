/*
 * Drives the app in Robolectric from a friend's contact entry to his profile, then through setting
 * an alias and filing a report. AppDriver registers two users and, as those users, calls the
 * add-friend and create-album URLs, so the screens start with exactly one friend who owns one
 * album. Each screen is reached by clicking, and AppDriver.next hands over the activity that the
 * previous screen started. Every test gets a fresh AppDriver in setUp, and tearDown stops it.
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
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talbevel.inshare.AppDriver;
import com.talbevel.inshare.Constants;
import com.talbevel.inshare.R;
import com.talbevel.inshare.activitys.AliasActivity;
import com.talbevel.inshare.activitys.FriendsAlbumListActivity;
import com.talbevel.inshare.activitys.ReportUserActivity;
import com.talbevel.inshare.activitys.UserInfoActivity;
import com.talbevel.inshare.http.response.RegisterResponseData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A user's profile and albums, alias and report. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoJobsTest {

	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver();
	}

	@After
	public void tearDown() {
		// Stopping here pairs with the new driver made in setUp, so nothing a test started carries
		// into the next one.
		app.stop();
	}

	@Test
	public void friendsProfileAliasAndReport() throws Exception {
		RegisterResponseData me = app.register("13800000021", "我");
		int wang = app.register("13800000022", "老王").getUserinfo().getUserid();
		// The friendship is made through the add-friend URL rather than the UI, which is why the
		// contact list is later expected to hold exactly one entry.
		app.call(me.getUserinfo().getUserid(), Constants.host.add_friend_url, "to_userid", "" + wang);
		// The album belongs to wang, so it shows as the only album row on his profile.
		app.call(wang, Constants.host.create_album_url, "title", "老王的影集", "status", "1");
		FriendsAlbumListActivity friends = AppDriver.tab(app.start(me), "CONTACT");
		View content = friends.getWindow().getDecorView();
		// A focused view is set up before the click, so getCurrentFocus returns a view instead of
		// null while the click runs.
		content.requestFocus();
		shadowOf(friends).setCurrentFocus(content.findFocus());// Robolectric's getCurrentFocus reads only this
		friends.findViewById(R.id.friend_list_layout).performClick();
		ListView friendList = (ListView) friends.findViewById(R.id.listview2);
		// The list fills asynchronously, so the test polls until the single friend is there.
		waitFor(() -> friendList.getAdapter().getCount() == 1);
		// Clicking position 0 with a null view opens the profile of the only friend.
		friendList.performItemClick(null, 0, 0);

		UserInfoActivity user = AppDriver.next(friends);
		ListView list = (ListView) user.findViewById(R.id.listview);
		waitFor(() -> list.getCount() == 2);// the profile head and one album
		assertEquals("老王", text(user, R.id.nickname_tv));
		// Neither registration gave an address, so the profile shows the placeholder text.
		assertEquals("未知地址", text(user, R.id.address_tv));
		// Position 0 is the profile head, so position 1 is the album row; a null convertView makes
		// the adapter build the row fresh.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("老王的影集", ((TextView) row.findViewById(R.id.album_name_tv)).getText());
		ImageView cover = (ImageView) row.findViewById(R.id.album_cover);
		cover.setImageBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.RGB_565));// another album's cover on a recycled row
		list.getAdapter().getView(1, row, list);// this album has none: the placeholder
		// This passes only if the adapter resets the cover on a reused row, not just when it
		// builds a new one.
		assertEquals(R.drawable.default_album_cover, shadowOf(cover.getDrawable()).getCreatedFromResId());

		user.findViewById(R.id.update_alias_tv).performClick();
		// The intent is only peeked, so it stays queued; it is needed below to hand
		// AliasActivity's result back through receiveResult.
		Intent aliasIntent = shadowOf(user).peekNextStartedActivity();
		AliasActivity alias = AppDriver.next(user);
		alias.findViewById(R.id.right_tv).performClick();
		assertEquals("备注不能为空！", ShadowToast.getTextOfLatestToast());
		// An empty alias only shows the toast, and the screen stays open.
		assertFalse(alias.isFinishing());
		((EditText) alias.findViewById(R.id.edit_info_et)).setText("王叔");
		alias.findViewById(R.id.right_tv).performClick();
		assertTrue(alias.isFinishing());
		// Robolectric does not deliver activity results by itself, so the alias screen's result
		// code and intent are passed to the profile by hand.
		shadowOf(user).receiveResult(aliasIntent, shadowOf(alias).getResultCode(), shadowOf(alias).getResultIntent());
		// The alias label may update after the result arrives, so the test polls before asserting.
		waitFor(() -> "备注：王叔".equals(text(user, R.id.alias_tv)));
		assertEquals("备注：王叔", text(user, R.id.alias_tv));

		user.findViewById(R.id.informant_tv).performClick();
		ReportUserActivity report = AppDriver.next(user);
		// Clearing the alias toast lets the assertNull below see only what the empty report
		// produced.
		ShadowToast.reset();
		report.findViewById(R.id.right_tv).performClick();// empty: nothing sent
		assertNull(ShadowToast.getLatestToast());
		assertFalse(report.isFinishing());
		((EditText) report.findViewById(R.id.edit_info_et)).setText("发广告");
		report.findViewById(R.id.right_tv).performClick();
		// Sending the report takes time, so the test polls until the screen closes and only then
		// checks the toast.
		waitFor(report::isFinishing);
		assertEquals("举报已成功发送！", ShadowToast.getTextOfLatestToast());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
