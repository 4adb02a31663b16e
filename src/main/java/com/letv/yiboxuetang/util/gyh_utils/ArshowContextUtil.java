/*
 * Converts dp to whole pixels with the system display density, rounding to nearest.
 */
package com.letv.yiboxuetang.util.gyh_utils;

import android.content.res.Resources;

public class ArshowContextUtil {

    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
