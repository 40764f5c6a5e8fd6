/*
 * Moves from screen to screen by taking the intent the current activity queued, loading its class
 * by name and building it with Robolectric. On each screen it types into fields and clicks views
 * by resource id. Each stage first checks the type of the screen actually reached, so a stage
 * whose screen never opens is skipped and the run still ends. HTTP replies are handled only when
 * the main looper is idled, which is why every wait goes through waitFor.
 */
package com.talbevel.inshare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbevel.inshare.activitys.MainActivity;
import com.talbevel.inshare.activitys.RegisterActivity;
import com.talbevel.inshare.activitys.RegisterEndActivity;
import com.talbevel.inshare.activitys.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as Android would, against a stub server that is already running (README): the
 * application from the manifest, then the launcher WelcomeActivity, and prints each screen it
 * reaches. A fresh start has no stored user, so it registers the phone number inshare.tel, reading
 * the verification code from the server's log (inshare.smslog) as a user would read the SMS, and
 * goes on to MainActivity and its HOME tab. Not part of `mvn test`; run with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), WelcomeActivity.class);
		Activity screen = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
		System.out.println("server: " + Constants.host.server);
		show(screen);
		// If Welcome started nothing, next() returns Welcome unchanged and none of the stages
		// below match.
		screen = next(screen);

		if (screen instanceof RegisterActivity) {
			String tel = System.getProperty("inshare.tel", "13800138000");
			type(screen, R.id.register_et, tel);
			click(screen, R.id.send_hint_tv);
			// The send request completes asynchronously and answers with a toast, so any toast
			// marks the reply as handled.
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			// codeFromLog returns an empty string if no log line for the number appeared, and the
			// code field is then left empty.
			type(screen, R.id.input_ver_code_et, codeFromLog(tel));
			show(screen);
			click(screen, R.id.right_tv);
			screen = next(screen);
		}
		if (screen instanceof RegisterEndActivity) {
			type(screen, R.id.nike_name_et, "影享用户");
			type(screen, R.id.password_et, "123456");
			type(screen, R.id.repassword_et, "123456");
			show(screen);
			click(screen, R.id.right_tv);
			Activity end = screen;
			// end is an effectively final copy of screen for the lambda; peek leaves the intent
			// queued for next() to take.
			waitFor(() -> shadowOf(end).peekNextStartedActivity() != null);
			screen = next(screen);
		}
		if (screen instanceof MainActivity) {
			// The HOME tab's content intent is read from the TabHost spec tagged HOME and opened
			// as its own activity.
			Intent home = shadowOf(shadowOf(((MainActivity) screen).getTabHost()).getSpecByTag("HOME")).getContentAsIntent();
			try {
				Activity tab = open(home);
				// Waits until the latest dialog is gone or dismissed before printing the tab.
				waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
				show(tab);
			} catch (RuntimeException e) {
				System.out.println("HOME tab not shown: " + e);
			}
		}
	}

	/** Opens the screen the last one started, or stays if it started none. */
	private static Activity next(Activity from) throws Exception {
		// getNextStartedActivity takes the intent off the shadow's queue, so each started screen
		// is opened once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			System.out.println("(no next screen; last toast: " + ShadowToast.getTextOfLatestToast() + ")");
			return from;
		}
		Activity screen = open(intent);
		show(screen);
		return screen;
	}

	@SuppressWarnings("unchecked")
	private static Activity open(Intent intent) throws Exception {
		// setup() runs the whole create-to-resume lifecycle with the intent attached.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The code of the last "[sms] to TEL: ..." line of the server's log, waiting up to five seconds. */
	private static String codeFromLog(String tel) throws Exception {
		String log = System.getProperty("inshare.smslog", "/tmp/inshare-stub.log");
		for (int i = 0; i < 50; i++) {
			// The file is reread each round, up to 50 rounds of 100 ms, and scanned from the
			// newest line, so a resent code wins over an older one.
			List<String> lines = Files.readAllLines(Paths.get(log));
			for (int j = lines.size() - 1; j >= 0; j--) {
				if (lines.get(j).startsWith("[sms] to " + tel + ":")) {
					String line = lines.get(j);
					// Everything after the last space is the code: "[sms] to T: 4821" gives
					// "4821".
					return line.substring(line.lastIndexOf(' ') + 1);
				}
			}
			Thread.sleep(100);
		}
		return "";
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		System.out.println("click " + a.getResources().getResourceEntryName(id));
		a.findViewById(id).performClick();
	}

	/** Lets the HTTP replies reach the main looper; gives up after about five seconds. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Runs up to 200 rounds of 25 ms; a condition that is already true returns without
		// sleeping.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// One last idle runs whatever the final reply posted, whether the loop ended on the
		// condition or on the limit.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Prints the screen's name and its visible texts, fields and named images. */
	private static void show(Activity a) {
		System.out.println("== " + a.getClass().getSimpleName() + (a.isFinishing() ? " (finished)" : "") + " ==");
		show(a, a.getWindow().getDecorView().findViewById(android.R.id.content));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only a showing dialog owned by this activity is reported, so a dialog from an earlier
		// screen is not printed here.
		if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == a) {
			System.out.println("  dialog showing");
		}
	}

	private static void show(Activity a, View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// A view with no id prints without a name; otherwise its entry name, such as register_et,
		// leads the line.
		String name = v.getId() == View.NO_ID ? "" : a.getResources().getResourceEntryName(v.getId()) + ": ";
		if (v instanceof EditText) {
			EditText et = (EditText) v;
			// An empty field prints its hint in brackets, so unfilled fields still show what they
			// ask for.
			System.out.println("  " + name + (et.length() > 0 ? et.getText() : "[" + et.getHint() + "]"));
		} else if (v instanceof TextView && ((TextView) v).length() > 0) {
			System.out.println("  " + name + ((TextView) v).getText());
		} else if (v instanceof ImageView && v.getId() != View.NO_ID) {
			System.out.println("  " + name + (v.isSelected() ? "selected" : "-"));
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				show(a, g.getChildAt(i));
			}
		}
	}
}
