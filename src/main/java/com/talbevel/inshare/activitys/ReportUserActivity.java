/*
 * Lets the user send a report about another user. The reported id comes from the "userid" extra
 * and the text from the reused feedback layout; submit posts a ReportUserRequest through
 * ReportUserHandler. A 104 reply confirms with a toast and closes the screen, while -1 and 1 toast
 * the error text from obj.
 */
package com.talbevel.inshare.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talbevel.inshare.R;
import com.talbevel.inshare.http.httphandler.ReportUserHandler;
import com.talbevel.inshare.http.request.ReportUserRequest;
import com.talbevel.inshare.util.StringUtils;

public class ReportUserActivity extends BaseActivity {

	private int userid;
	private EditText editInfo;
	
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Codes other than -1, 1 and 104 are ignored.
			switch (msg.what) {
			case -1:// 通信异常
			case 1:// 服务器处理失败
				toast(ReportUserActivity.this, (String) msg.obj);
				break;
			case 104://举报成功
				toast(ReportUserActivity.this, "举报已成功发送！");
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		// Defaults to 0 when the extra is missing; the value is sent unchanged.
		userid = getIntent().getIntExtra("userid", 0);
		setTitle("举报用户");
		((Button) findViewById(R.id.left_tv)).setText("返回");
		((Button) findViewById(R.id.right_tv)).setText("提交");
		findViewById(R.id.left_tv).setOnClickListener(this);
		findViewById(R.id.right_tv).setOnClickListener(this);
		editInfo = (EditText) findViewById(R.id.edit_info_et);
		editInfo.setHint("HI~欢迎使用影享™。请输入举报内容，我们会尽快核实处理，谢谢!");
	}

	private void getData() {
		loadingDialog();
		ReportUserRequest request = new ReportUserRequest();
		request.setUserid(userid);
		request.setContent(editInfo.getText().toString());
		
		new ReportUserHandler(handler).excute(request);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.left_tv://返回
				finish();
				break;
			case R.id.right_tv://提交
				// An empty report is ignored without any message, so nothing is sent.
				if (!StringUtils.isEmpty(editInfo.getText().toString())) {
					getData();
				}
				break;
			default:
				break;
		}
	}
}
