/*
 * ListView that expands to its full content height and ignores drag moves, so a parent container
 * does the scrolling.
 */
package com.letv.yiboxuetang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class NoScrollListView extends ListView {
	public NoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	/**
	 * ACTION_MOVE is consumed without reaching ListView, so the list never scrolls by drag; taps
	 * and other actions go through as usual.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		default:
			return super.onTouchEvent(event);
		case MotionEvent.ACTION_MOVE:
			return true;
		}
	}
}
