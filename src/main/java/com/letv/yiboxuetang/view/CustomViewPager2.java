/*
 * A ViewPager that takes a gesture from its children once the horizontal travel between two
 * consecutive events exceeds 10 px; otherwise ViewPager's own interception rules decide.
 */
package com.letv.yiboxuetang.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

//屏蔽有滑动事件的控件的viewpager
public class CustomViewPager2 extends ViewPager {

    /** 记录上次的X坐标 */
    private int preX = 0;

    public CustomViewPager2(Context context) {
        super(context);
    }

    public CustomViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        	 preX = (int) event.getX() ;
            break;

        default:
            // preX is updated after every small step, so this measures travel since the previous
            // event, not since the down.
            int dX = Math.abs((int) event.getX() - preX);
            if (dX > 10) {
            	// Returning true takes the rest of the gesture away from the child view.
            	return true;
            } else {
                 preX = (int) event.getX() ;
            }

            break;
        }

         return super.onInterceptTouchEvent(event);
    }
}
