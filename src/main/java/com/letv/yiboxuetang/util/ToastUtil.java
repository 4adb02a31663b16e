package com.letv.yiboxuetang.util;

import android.widget.Toast;

import com.letv.yiboxuetang.LeXiaoXiaoBanApp;

/**
 * A short toast from anywhere in the app.
 */
public class ToastUtil {

    public static void toast(String text) {
        Toast.makeText(LeXiaoXiaoBanApp.getAppContext(), text, Toast.LENGTH_SHORT).show();
    }
}
