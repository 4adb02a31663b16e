/*
 * Opens the login or registration screen for a result and closes itself after a sign-in. A sign-in
 * is noticed either through the login result code or through a login broadcast. The broadcast
 * receiver lives from onCreate to onDestroy.
 */
package com.letv.yiboxuetang.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.constant.RequestResultCodeConstant;

import org.droidparts.annotation.inject.InjectView;

/**
 * Entry after the tour: sign in or register. Closes once the user has signed in.
 */
public class LoginOrRegistActivity extends BaseActivity implements OnClickListener {

    @InjectView(id = R.id.btn_login, click = true)
    private Button btn_login;
    @InjectView(id = R.id.btn_regist, click = true)
    private Button btn_regist;

    /**
     * Closes this screen when the login broadcast arrives, whichever screen sent it.
     */
    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_or_regist);
        hideTitleView();
        // Registered here and unregistered in onDestroy. The two calls must stay paired.
        registerReceiver(loginReceiver, new IntentFilter("com.letv.xiaoxiaoban.activity.login"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_login) {
            startActivityForResult(new Intent(this, LoginActivity.class), RequestResultCodeConstant.REQUESTCODE_LOGIN);
        } else if (v.getId() == R.id.btn_regist) {
            startActivityForResult(new Intent(this, RegisterActivity.class), RequestResultCodeConstant.REQUESTCODE_REGIST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the login result code closes this screen. Other results, including those from
        // registration, leave it open.
        if (resultCode == RequestResultCodeConstant.RESULTCODE_LOGIN) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(loginReceiver);
        super.onDestroy();
    }
}
