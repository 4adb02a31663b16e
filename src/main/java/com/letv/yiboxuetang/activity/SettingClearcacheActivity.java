/*
 * Displays the fixed clear-cache layout and has no behaviour of its own.
 */
package com.letv.yiboxuetang.activity;

import android.app.Activity;
import android.os.Bundle;

import com.letv.yiboxuetang.R;

/**
 * 清除缓存
 */
public class SettingClearcacheActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_clearcache_layout);
	}
}
