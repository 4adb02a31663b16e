package com.letv.yiboxuetang.activity;

import android.os.Bundle;

import com.letv.yiboxuetang.R;

/**
 * 联系客服: a static page telling how to reach customer service.
 */
public class SettingCustomServiceActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_customservice_layout);
		setTitle("联系客服");
	}
}
