package com.gardavex;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

//使用说明
public class HelpActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_help);
		// 标题（点击返回）
		findViewById(R.id.tvHelpTitle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
