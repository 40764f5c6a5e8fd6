/*
 * Lets the user edit a note, prefilled from the "alias" extra, and returns it to the caller.
 * Submit rejects an empty note and otherwise finishes with RESULT_OK and the text under "strEdit";
 * Back finishes without setting a result, so the caller gets the default canceled result.
 */
package com.talbevel.inshare.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talbevel.inshare.R;
import com.talbevel.inshare.util.StringUtils;

/**
 * 备注页
 */
public class AliasActivity extends BaseActivity {
	
	private EditText editInfo;
	private String alias;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alias_activity);
		setTitle("备注");
		alias = getIntent().getStringExtra("alias");
		((Button) findViewById(R.id.left_tv)).setText("返回");
		((Button) findViewById(R.id.right_tv)).setText("提交");
		findViewById(R.id.left_tv).setOnClickListener(this);
		findViewById(R.id.right_tv).setOnClickListener(this);
		editInfo = ((EditText) findViewById(R.id.edit_info_et));
        editInfo.setText(alias);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.left_tv:
				finish();
				break;
			case R.id.right_tv:
				if (StringUtils.isEmpty(((EditText)findViewById(R.id.edit_info_et)).getText().toString())) {
					toast(this, "备注不能为空！");
				} else {
					Intent data = new Intent();
					//把返回数据存入Intent
					String strEdit =  ((EditText)findViewById(R.id.edit_info_et)).getText().toString();
					data.putExtra("strEdit", strEdit);
					//设置返回数据
					this.setResult(RESULT_OK, data);
					finish();
				}
				break;
		default:
			break;
		}
	}

}
