/*
 * Join-by-code screen. OK sends the typed code through JoinAlbumWithCodeHandler. The Handler
 * closes the loading dialog on every message, then finishes on code 102 after flagging the album
 * list for refresh, or toasts the error text on -1 or 1. An empty field is rejected locally with a
 * toast, and no request is sent.
 */
package com.talbevel.inshare.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.talbevel.inshare.R;
import com.talbevel.inshare.help.AppSetting;
import com.talbevel.inshare.http.httphandler.JoinAlbumWithCodeHandler;
import com.talbevel.inshare.http.request.JoinAlbumWithCodeRequest;
import com.talbevel.inshare.util.StringUtils;

/**
 * 用邀请码加入影集；加入后首页的影集列表刷新
 */
public class InviteCodeJoinAlbumActivity extends BaseActivity {

	private EditText codeEt;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			closeLoadingDialog();
			switch (msg.what) {
			// Only 102 counts as joined. Any other code besides -1 and 1 just closes the dialog
			// and leaves the screen open.
			case 102:
				// HomeActivity reloads its list on resume when this flag is set.
				AppSetting.setRefreshAlbumMsg(InviteCodeJoinAlbumActivity.this, true);
				finish();
				break;
			case -1:
			case 1:
				toast(InviteCodeJoinAlbumActivity.this, (String) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_code_join_album_activity);
		setTitle("邀请码加入影集");
		codeEt = (EditText) findViewById(R.id.invite_code_et);
		findViewById(R.id.left_tv).setOnClickListener(this);
		findViewById(R.id.ok_tv).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left_tv:
			finish();
			break;
		case R.id.ok_tv:
			// The code is sent exactly as typed, without trimming.
			String code = codeEt.getText().toString();
			if (StringUtils.isEmpty(code)) {
				toast(this, "邀请码不能为空");
			} else {
				loadingDialog();
				JoinAlbumWithCodeRequest request = new JoinAlbumWithCodeRequest();
				request.setInvite_code(code);
				new JoinAlbumWithCodeHandler(handler).excute(request);
			}
			break;
		default:
			break;
		}
	}
}
