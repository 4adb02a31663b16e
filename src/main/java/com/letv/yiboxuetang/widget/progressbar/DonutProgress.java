package com.letv.yiboxuetang.widget.progressbar;

import android.content.Context;
import android.util.AttributeSet;

import com.letv.yiboxuetang.widget.RoundProgressBar;

/**
 * The download ring of a recorded story: a RoundProgressBar.
 */
public class DonutProgress extends RoundProgressBar {

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
