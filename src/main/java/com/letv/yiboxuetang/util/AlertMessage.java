/*
 * Shows toasts through one shared Toast, created on first use from the application context and
 * reused afterwards. Each new message replaces the text and duration of the toast on screen
 * instead of queuing another. Empty messages are ignored.
 */
package com.letv.yiboxuetang.util;

import android.content.Context;
import android.widget.Toast;

import com.letv.yiboxuetang.LeXiaoXiaoBanApp;

public class AlertMessage {

    private static Toast toast;

    public static void show(Context context, String message) {
        show(context, message, false);
    }

    public static void show(Context context, String message, boolean longDuration) {
        if (Tools.isEmpty(message)) return;
        showDefault(context, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    private static void showDefault(Context context, String message, int duration) {
        if (toast == null) {
            LeXiaoXiaoBanApp.getInstance();
            toast = Toast.makeText(LeXiaoXiaoBanApp.getAppContext(), message, duration);
        }
        toast.setDuration(duration);
        toast.setText(message);
        toast.show();
    }
}
