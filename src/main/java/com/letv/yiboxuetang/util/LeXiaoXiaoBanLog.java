/*
 * Writes info and error lines to the Android log; String.valueOf turns a null message into "null".
 */
package com.letv.yiboxuetang.util;

import android.util.Log;

/**
 * The app's log.
 */
public class LeXiaoXiaoBanLog {

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
