/*
 * Covers the start-up routing and the registration flow through the real activities. Each activity
 * is built with Robolectric and fed the intent the previous one queued. A fresh AppDriver is made
 * before every test and stopped after it, and its server supplies the verification code that the
 * registration test types in.
 */
package com.talbevel.inshare.activitys;

import static com.talbevel.inshare.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.talbevel.inshare.AppDriver;
import com.talbevel.inshare.Constants;
import com.talbevel.inshare.R;
import com.talbevel.inshare.beans.SocketConfig;
import com.talbevel.inshare.beans.UserInfo;
import com.talbevel.inshare.help.DBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private AppDriver d;

	@Before
	public void setUp() throws Exception {
		d = new AppDriver();
	}

	@After
	public void tearDown() {
		d.stop();
	}

	@Test
	public void startOpensRegistrationWithoutUserAndMainWithOne() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(RegisterActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		UserInfo user = new UserInfo();
		user.setUserid(7);
		// A saved user and socket config are what send Welcome to MainActivity on the second
		// build.
		DBHelper.getInstance().saveUserInfo(user);
		DBHelper.getInstance().saveSocketConfig(new SocketConfig());
		// The socket_type extra given to Welcome is checked to be forwarded into the MainActivity
		// intent.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class).putExtra("socket_type", 1011);
		welcome = Robolectric.buildActivity(WelcomeActivity.class, start).setup().get();
		Intent main = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(1011, main.getIntExtra("socket_type", 0));
		// Welcome also loads the stored user into the static Constants.userinfo.
		assertEquals(7, Constants.userinfo.getUserid());
		MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		// The message tab starts selected when MainActivity opens with this intent.
		assertTrue(mainActivity.findViewById(R.id.message_tab_button).isSelected());
	}

	@Test
	public void registrationReachesMain() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
				shadowOf(welcome).getNextStartedActivity()).setup().get();

		// With the number field empty, sending is refused with a toast.
		register.findViewById(R.id.send_hint_tv).performClick();
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());

		((EditText) register.findViewById(R.id.register_et)).setText("13800000001");
		register.findViewById(R.id.send_hint_tv).performClick();
		// The code request completes asynchronously, so the test waits for the success toast
		// before reading the code from the server.
		waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) register.findViewById(R.id.input_ver_code_et)).setText(d.server.verCode("13800000001"));
		register.findViewById(R.id.right_tv).performClick();

		// Submitting a correct code queues RegisterEndActivity with the phone number in the tel
		// extra.
		Intent end = shadowOf(register).getNextStartedActivity();
		assertEquals("13800000001", end.getStringExtra("tel"));
		RegisterEndActivity registerEnd = Robolectric.buildActivity(RegisterEndActivity.class, end).setup().get();
		((EditText) registerEnd.findViewById(R.id.nike_name_et)).setText("小明");
		((EditText) registerEnd.findViewById(R.id.password_et)).setText("secret");
		((EditText) registerEnd.findViewById(R.id.repassword_et)).setText("secret");
		registerEnd.findViewById(R.id.right_tv).performClick();
		// Registration ends only after the server replies, so the test peeks until an activity is
		// queued; peek leaves it there for getNextStartedActivity.
		waitFor(() -> shadowOf(registerEnd).peekNextStartedActivity() != null);

		Intent main = shadowOf(registerEnd).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The database now returns the nickname that was entered, so registration stored the new
		// user.
		assertEquals("小明", DBHelper.getInstance().getUserInfo().getNickname());
		// MainActivity is built only to check that it starts without throwing.
		Robolectric.buildActivity(MainActivity.class, main).setup();
	}
}
