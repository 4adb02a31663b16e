package com.letv.yiboxuetang.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.model.CategoryItem2;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen.
 */
public class TabLessActivity extends BaseActivity {

    public static List<CategoryItem2> mCategoryItemInfo = new ArrayList<CategoryItem2>();

    private final BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabless);
        hideTitleView();
        registerReceiver(logoutReceiver, new IntentFilter("com.letv.xiaoxiaoban.activity.logout"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(logoutReceiver);
        super.onDestroy();
    }
}
