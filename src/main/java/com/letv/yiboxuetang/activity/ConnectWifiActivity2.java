package com.letv.yiboxuetang.activity;

import android.os.Bundle;

import com.letv.yiboxuetang.R;

/**
 * Binds a device: sends the Wi-Fi name and password to it and binds it to the account.
 */
public class ConnectWifiActivity2 extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_wifi);
    }
}
