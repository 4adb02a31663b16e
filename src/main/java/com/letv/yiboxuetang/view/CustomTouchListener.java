package com.letv.yiboxuetang.view;

import android.view.MotionEvent;
import android.view.View;

import com.letv.yiboxuetang.util.CommonUtil;

/**
 * Darkens a tappable view while it is pressed; the touch still goes on to its click listener.
 */
public class CustomTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return CommonUtil.VIEW_TOUCH_DARK.onTouch(v, event);
    }
}
