/*
 * Test harness: the constructor sets up Constants, records every created activity, starts the
 * StubServer and points the app's host at it. Tests register users over HTTP, launch the app as
 * one of them, follow intents into real activities, and idle the main looper until a condition
 * holds. stop() unhooks recorded screens from the push client, stops the server, closes the
 * database and clears the current user, so the next run starts fresh.
 */
package com.talbevel.inshare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talbevel.inshare.activitys.MainActivity;
import com.talbevel.inshare.activitys.WelcomeActivity;
import com.talbevel.inshare.help.DBHelper;
import com.talbevel.inshare.http.response.RegisterResponse;
import com.talbevel.inshare.http.response.RegisterResponseData;
import com.talbevel.inshare.sockets.handler.IPacketListener;
import com.talbevel.inshare.sockets.handler.ProtocalHandler;
import com.talbevel.inshare.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs the app as a user would, against a stub server started in-process on free ports. */
public class AppDriver {

	public final StubServer server;
	/** Screens created during the run; stop() unhooks them from the push client. */
	private final List<Activity> opened = new ArrayList<Activity>();

	public AppDriver() throws IOException {
		Constants.init(RuntimeEnvironment.getApplication());
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle state) {
				// Every activity created lands here for stop(), including the ones built in
				// open().
				opened.add(activity);
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityResumed(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle state) {
			}

			public void onActivityDestroyed(Activity activity) {
			}
		});
		// Port 0 asks for free ports; the actual HTTP port is read back on the next line.
		server = StubServer.start("127.0.0.1", 0, 0);
		Constants.host.setServer("http://127.0.0.1:" + server.getHttpPort());
	}

	/** Registers a user on the server (input made for the run); its userinfo and socket config. */
	public RegisterResponseData register(String phone, String nickname) throws IOException {
		call(0, Constants.host.ver_code_url, "account", phone);
		String json = call(0, Constants.host.register_url, "account", phone, "ver_code", server.verCode(phone),
				"nickname", nickname, "password", "pw", "repassword", "pw");
		return new Gson().fromJson(json, RegisterResponse.class).getDatas();
	}

	/** What a user does on the server outside the app under test: a form POST as that user. */
	public String call(int userid, String url, String... params) throws IOException {
		StringBuilder form = new StringBuilder();
		// params alternate name and value, so ("a","1","b","x y") becomes a=1&b=x+y; an odd count
		// fails at params[i + 1].
		for (int i = 0; i < params.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(params[i]).append('=')
					.append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		// userid 0 sends an empty QAuthor header, as for the registration calls made before the
		// user exists.
		conn.setRequestProperty("QAuthor", userid == 0 ? "" : String.valueOf(userid));
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream throws on an HTTP error status, so a failing call surfaces as an
		// IOException.
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Stores the user as registration does, then starts the app from its launcher. */
	public MainActivity start(RegisterResponseData user) {
		DBHelper.initContext(RuntimeEnvironment.getApplication());
		DBHelper.getInstance().saveUserInfo(user.getUserinfo());
		DBHelper.getInstance().saveSocketConfig(user.getSocket_config());
		// setup drives WelcomeActivity through create, start and resume; the activity it then
		// starts is built and returned as MainActivity, so with a stored user it must start
		// MainActivity directly.
		return next(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
	}

	/** The screen of a tab, started with the intent MainActivity gives it. */
	public static <T extends Activity> T tab(MainActivity main, String tag) {
		// Reads the tab's intent from the shadow TabHost and builds that activity anew, separate
		// from any instance the TabHost made.
		return open(shadowOf(shadowOf(main.getTabHost()).getSpecByTag(tag)).getContentAsIntent());
	}

	/** The screen that this one started last. */
	public static <T extends Activity> T next(Activity from) {
		return open(shadowOf(from).getNextStartedActivity());
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Intent intent) {
		try {
			// The class comes from the intent's component, so the intent must name an explicit
			// class; an implicit intent fails with a NullPointerException.
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Idles the main looper, where HTTP replies arrive, until done; gives up after about 30 s. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// 1200 rounds of 25 ms make up the 30 s; a timeout returns quietly, so callers check the
		// outcome afterwards.
		for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Runs the steps while the server holds back every answer, so that their replies come after them. */
	public void withRepliesHeld(Runnable steps) {
		// Locks the object in the server's private api field, read by reflection, for the whole of
		// steps; returning releases the lock and lets the held replies go.
		synchronized (ReflectionHelpers.getField(server, "api")) {
			steps.run();
		}
	}

	/** Idles the main looper for about ms, for late replies that no screen shows. */
	public static void settle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** The letter shown over a list, in its own window; null when no such window is there. */
	public static TextView overlay(Activity screen) {
		ShadowWindowManagerImpl windows = Shadow.extract(screen.getSystemService(Context.WINDOW_SERVICE));
		for (View view : windows.getViews()) {
			if (view instanceof TextView) {
				return (TextView) view;
			}
		}
		return null;
	}

	public void stop() {
		for (Activity screen : opened) {
			// Only screens that implement IPacketListener can be installed on the push client, so
			// the others are skipped.
			if (screen instanceof IPacketListener) {
				ProtocalHandler.getInstance().UninstallProcessor((IPacketListener) screen);
			}
		}
		opened.clear();
		server.stop();
		DBHelper.getInstance().close();
		// Clearing the static user and socket config keeps the next run from connecting as this
		// user.
		Constants.userinfo = null;
		Constants.socket_config = null;
	}
}
