package com.letv.yiboxuetang.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The project's own pager (BannerAdapter's host); its OnPageChangeListener is the support pager's.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
