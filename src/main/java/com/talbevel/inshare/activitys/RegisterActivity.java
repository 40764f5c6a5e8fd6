/*
 * Collects a phone number, asks the server through VerCodeHandler to send a verification code to
 * it, and on "next" passes the number and the typed code to RegisterEndActivity. The handler gets
 * the request's outcome and closes the loading dialog that was opened before the request was sent.
 * The code itself is not checked on this screen; only emptiness of the two fields is tested before
 * moving on.
 */
package com.talbevel.inshare.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talbevel.inshare.R;
import com.talbevel.inshare.http.httphandler.VerCodeHandler;
import com.talbevel.inshare.http.request.VerCodeRequest;

/**
 * Registration start: takes the phone number, asks the server to send a verification code to it,
 * and hands number and typed code on to RegisterEndActivity.
 */
public class RegisterActivity extends BaseActivity {

	private EditText telEt, verCodeEt;

	/**
	 * Message codes: -1 and 1 carry an error text in obj and share one toast, and 2 means the code
	 * was sent. Any other code only closes the dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			closeLoadingDialog();
			switch (msg.what) {
				case -1://通信异常
				case 1://服务器处理失败
					toast(RegisterActivity.this, (String) msg.obj);
					break;
				case 2://验证码已发送
					toast(RegisterActivity.this, "验证码已发送");
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		setTitle("注册");
		initPage();
	}

	/**
	 * 初始化界面
	 * */
	private void initPage() {
		findViewById(R.id.right_tv).setOnClickListener(this);
		((TextView) findViewById(R.id.right_tv)).setText("下一步");
		findViewById(R.id.send_hint_tv).setOnClickListener(this);
		telEt = (EditText) findViewById(R.id.register_et);
		verCodeEt = (EditText) findViewById(R.id.input_ver_code_et);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Read once for both buttons and not trimmed, so only a wholly empty field is refused.
		String tel = telEt.getText().toString();
		switch (v.getId()) {
			case R.id.send_hint_tv://获取验证码
				if (!"".equals(tel)) {
					loadingDialog();
					VerCodeRequest request = new VerCodeRequest();
					request.setAccount(tel);
					new VerCodeHandler(handler).excute(request);
				} else {
					toast(RegisterActivity.this, "手机号不能为空");
				}
				break;
			case R.id.right_tv://下一步
				if (!"".equals(tel)) {
					if (!"".equals(verCodeEt.getText().toString())) {
						Intent intent = new Intent(RegisterActivity.this, RegisterEndActivity.class);
						intent.putExtra("tel", tel);
						intent.putExtra("verCode", verCodeEt.getText().toString());
						startActivity(intent);
						// finish() removes this screen from the back stack, so pressing back on
						// RegisterEndActivity does not return here.
						finish();
					} else {
						toast(RegisterActivity.this, "验证码不能为空");
					}
				} else {
					toast(RegisterActivity.this, "手机号不能为空");
				}
				break;
			default:
				break;
		}
	}
}
