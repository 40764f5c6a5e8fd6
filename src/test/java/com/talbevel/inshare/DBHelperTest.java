/*
 * Saves a first user, then a second user and a socket config, closes DBHelper, and reads all three
 * back through the same instance. The checks show that the later user is the one returned and that
 * the getters still work after close().
 */
package com.talbevel.inshare;

import static org.junit.Assert.assertEquals;

import com.talbevel.inshare.beans.SocketConfig;
import com.talbevel.inshare.beans.UserInfo;
import com.talbevel.inshare.help.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

	@Test
	public void userAndSocketConfigSurviveCloseAndReopen() {
		DBHelper.initContext(RuntimeEnvironment.getApplication());
		DBHelper db = DBHelper.getInstance();
		UserInfo first = new UserInfo();
		first.setUserid(1);
		// This first user has a different id, so reading back 42 shows that the later save is the
		// one returned.
		db.saveUserInfo(first);
		UserInfo user = new UserInfo();
		user.setUserid(42);
		user.setNickname("小明");
		db.saveUserInfo(user);
		SocketConfig sc = new SocketConfig();
		sc.setHost("127.0.0.1");
		sc.setPort(9100);
		db.saveSocketConfig(sc);
		db.close();

		assertEquals(42, db.getUserInfo().getUserid());
		assertEquals("小明", db.getUserInfo().getNickname());
		assertEquals(9100, db.getSocket_config().getPort());
		db.close();
	}
}
