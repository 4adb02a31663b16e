package com.letv.yiboxuetang.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.letv.yiboxuetang.R;

/**
 * Shows narrate_layout and adds its menu; it keeps no other state.
 */
public class NarrateActivity extends Activity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.narrate_layout);

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.narrate_layout, menu);
		// Returning true makes the inflated menu display.
		return true;
	}

}
