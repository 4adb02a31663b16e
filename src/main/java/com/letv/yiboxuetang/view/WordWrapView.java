/*
 * Lays out its children as labels that flow left to right and wrap onto new rows when the width
 * runs out. onMeasure pads each child, measures it at its natural size and counts rows to get the
 * height. onLayout places the children in reverse index order and gives each the background
 * drawable read from the styleable attribute. The spacing values are static and every constructor
 * call recomputes them from the screen density, so all instances share the latest values.
 */
package com.letv.yiboxuetang.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.util.Tools;

public class WordWrapView extends ViewGroup {

	/**
	 * These are static and each constructor overwrites them, so these defaults only apply until
	 * the first instance is created.
	 */
	private static int PADDING_HOR = 15;
	private static int PADDING_VERTICAL = 8;
	private static int SIDE_MARGIN = 10;
	private static int TEXT_MARGIN = 10;
	
	private int backgroundShapeRid = R.drawable.label_cloud_normal;
	
	private final int TextViewBackground = Color.argb(0xff, 0xc2, 0xc2, 0xc2);

	public WordWrapView(Context context) {
		this(context, null);
	}

	public WordWrapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WordWrapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Each spacing is a dip value converted to pixels and then scaled again by
		// Tools.getPixelRatio.
		float r = Tools.getPixelRatio(context);
		PADDING_HOR = (int) (Tools.getPixelByDip(context, 10)*r);
		PADDING_VERTICAL = (int) (Tools.getPixelByDip(context, 5)*r);
		SIDE_MARGIN = (int) (Tools.getPixelByDip(context, 5)*r);
		TEXT_MARGIN = (int) (Tools.getPixelByDip(context, 5)*r);
		
		// In the layout editor the styled attribute lookup is skipped and the default background
		// stays.
		if (isInEditMode()) {
			return;
		}
		
		TypedArray a =
				context.obtainStyledAttributes(attrs,
						R.styleable.WordWrapView);
		// Index 0 is the first attribute of the WordWrapView styleable; if it is not set, the
		// label_cloud_normal drawable remains.
		backgroundShapeRid=a.getResourceId(0, backgroundShapeRid);
		a.recycle();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		final int contentWidth = r - l;
		int nextChildX = SIDE_MARGIN;
		int row = 1;
		// Children are placed from the last index to the first, so the last-added child appears
		// first, at the top left.
		for (int i = count-1; i >= 0; i--) {
			final View child = getChildAt(i);
			child.setBackgroundResource(backgroundShapeRid);
			
			final int childWidth = child.getMeasuredWidth();
			final int childHeight = child.getMeasuredHeight();
			// With TEXT_MARGIN and SIDE_MARGIN both 10, a width of 300 and children 100, 120 and
			// 90 wide, nextChildX goes 10, 120, 250, then 350; 350 exceeds 300, so the third child
			// starts row 2 and ends at 100.
			nextChildX += TEXT_MARGIN+childWidth;
			if (nextChildX > contentWidth) {// next row
				nextChildX = SIDE_MARGIN + childWidth; // starts from beginning
				row++;
			}
			// Rows are assumed to be equal in height: the bottom is the current child's height
			// plus the margin, times the row number.
			final int bottom = (TEXT_MARGIN+childHeight)*row;
			// The first placed child ends at nextChildX minus TEXT_MARGIN, so it starts at
			// SIDE_MARGIN rather than at SIDE_MARGIN plus TEXT_MARGIN.
			if (i == count-1) {
				child.layout(nextChildX - childWidth - TEXT_MARGIN, bottom - childHeight, nextChildX
						- TEXT_MARGIN, bottom);
			} else {
				child.layout(nextChildX - childWidth, bottom - childHeight, nextChildX, bottom);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measured width is the available width less both side margins, and wrapping here is
		// checked against that reduced width.
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - SIDE_MARGIN*2;
		int width = SIDE_MARGIN;
		int row = 1;
		int bottom = 0;
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			// Padding is set on every child before measuring, so the measured size includes it.
			child.setPadding(PADDING_HOR, PADDING_VERTICAL, PADDING_HOR, PADDING_VERTICAL);
			child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			final int childWidth = child.getMeasuredWidth();
			final int childHeight = child.getMeasuredHeight();
			width += TEXT_MARGIN+childWidth;
			if (width > maxWidth) {// next row
				row++;
				width = SIDE_MARGIN + childWidth;
			}
			// The height ends as the last child's height plus the margin, times the row count.
			bottom = (TEXT_MARGIN+childHeight)*row;
		}
		setMeasuredDimension(maxWidth, bottom);
	}
}
