/*
 * Routes the app at launch. It first runs the shared setup in Constants and DBHelper. It then
 * copies the saved user and socket config into static Constants fields that later screens read.
 * Next it picks the screen to open and finishes itself, so Back never returns to this splash.
 */
package com.talbevel.inshare.activitys;

import android.content.Intent;
import android.os.Bundle;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.R;
import com.talbevel.inshare.help.DBHelper;

/**
 * The launcher: sets up screen metrics and folders, loads the stored user and socket config, then
 * opens MainActivity (handing on the socket_type a notification started it with) or, with no
 * stored user, registration.
 */
public class WelcomeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_activity);
		Constants.init(this);
		DBHelper.initContext(this);
		Constants.userinfo = DBHelper.getInstance().getUserInfo();
		Constants.socket_config = DBHelper.getInstance().getSocket_config();
		Intent intent;
		if (Constants.userinfo != null) {
			intent = new Intent(this, MainActivity.class);
			// The value defaults to 0 when the launching intent has no socket_type, as in a normal
			// start from the launcher icon.
			intent.putExtra("socket_type", getIntent().getIntExtra("socket_type", 0));
		} else {
			intent = new Intent(this, RegisterActivity.class);
		}
		startActivity(intent);
		// Finishing here takes the welcome screen off the back stack.
		finish();
	}
}
