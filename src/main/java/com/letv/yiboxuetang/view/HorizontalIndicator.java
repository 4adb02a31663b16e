/*
 * Draws a rounded track with a shorter rounded bar inside it, placed currentOffset pixels from the
 * track's start. Track length, track height and both colours come from the HorizontalIndicator
 * styled attributes, with the lengths scaled by Tools.getPixelRatio. The indicator length and
 * travel limit are derived from these in the constructor. The offset is moved either by
 * updateOffsetRunnable, which bounces it back and forth once posted, or by onScrollChanged, which
 * maps a scroll position onto it; both invalidate so onDraw repaints the track, then the
 * indicator.
 */
package com.letv.yiboxuetang.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.util.Tools;

/**
 * 横向进度指示器
 */
public class HorizontalIndicator extends View {
	/**
	 * 视图尺寸与进度条的起始坐标
	 */
	protected int WIDTH;
	protected int HEIGHT;
	private int lp,tp,bp,rp;

	/**
	 * 进度条各部分参数
	 */
	private float backgroundLength = 80; 
	private float backgroundHeight = 10;
	private int backgroundColor = Color.argb(255, 232, 232, 232);
	private int indicatorColor = Color.argb(255,249, 176, 48) ;
	/**
	 * Pixels left between each end cap's centre and the middle rectangle, applied at both ends in
	 * drawShape.
	 */
	private final int smoothGapLength = 2;
	/**
	 * 进度条两端半圆的长度
	 */
	private float ovalLength = backgroundHeight;
	/**
	 * 指示器长度
	 */
	private float indicatorLengh = backgroundLength /2 + ovalLength  /2;
	/**
	 * 最小进度
	 */
	private final  int MIN_OFFSET = 0;
	/**
	 *最大进度
	 */
	private float MAX_OFFSET =  backgroundLength / 2 - ovalLength / 2;
	// 进度条指针的当前位置,默认为0
	private int currentOffset;
	private final Paint mPaint;
	private final Handler mHandler = new Handler();
	/**
	 * 是否向前移动
	 */
	private boolean forward = true;

	public HorizontalIndicator(Context context) {
		this(context, null);
	}

	public HorizontalIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HorizontalIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HorizontalIndicator);
		backgroundColor = typedArray.getColor(2, Color.argb(255, 232, 232, 232));
		indicatorColor  = typedArray.getColor(3, Color.argb(255, 249, 176, 48));
		float pixelRatio  = Tools.getPixelRatio(context);
		// Attribute index 0 is the length, 1 the height, 2 the background colour and 3 the
		// indicator colour. The lengths are read as ints, so any fraction is dropped before
		// scaling.
		backgroundLength = pixelRatio *  typedArray.getInt(0, (int)backgroundLength);
		backgroundHeight = pixelRatio *  typedArray.getInt(1, (int)backgroundHeight);
		ovalLength = backgroundHeight;
		// Re-derived because the field initialisers used the unscaled defaults. Indicator length
		// plus MAX_OFFSET equals the track length: with defaults 80 and 10 at ratio 1, the
		// indicator is 45 long and travels 35, ending at 80.
		indicatorLengh = backgroundLength /2 + ovalLength  /2;
		MAX_OFFSET =  backgroundLength / 2 - ovalLength / 2;
		
		typedArray.recycle();
		currentOffset = 0;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
	}

	private final Runnable updateOffsetRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// The bound check runs before the step, so the offset passes each bound by one
				// before turning. With MAX_OFFSET 35 it reaches 36 and then falls; at the low end
				// it reaches -1 and then rises.
				if (currentOffset > MAX_OFFSET) {
					forward = false;
				} else if (currentOffset < MIN_OFFSET) {
					forward = true;
				}
				if (forward) {
					currentOffset +=1;
				} else {
					currentOffset -= 1;
				}
				// 更新界面显示
				invalidate();
			} finally {
				// Rescheduling in finally keeps the 30 ms loop repeating even if a step throws.
				mHandler.postDelayed(updateOffsetRunnable, 30);
			}
		}
	};

	/**
	 * 绘制指示器
	 * 
	 * @param canvas
	 */
	private void drawIndicator(Canvas canvas) {
		drawShape(canvas, indicatorColor, indicatorLengh, currentOffset);
	}

	/**
	 * 绘制进度条背景
	 * 
	 * @param canvas
	 */
	private void drawIndicatorBackground(Canvas canvas) {
		drawShape(canvas, backgroundColor, backgroundLength, 0);
	}

	/**
	 * 绘制有颜色的图形
	 * 
	 * @param canvas
	 * @param color
	 * @param length
	 * @param offset
	 */
	private void drawShape(Canvas canvas, int color, float length, float offset) {
		// lp and tp are never assigned in this class, so they stay 0 and shapes start at the
		// view's top-left. The rectangle runs between the centres of the two caps, with each end
		// pulled in by smoothGapLength; each cap is an oval ovalLength wide at one end of the
		// span.
		mPaint.setColor(color);
		// 画左边半圆
		canvas.drawOval(new RectF(lp+ offset , tp, lp+offset + ovalLength,backgroundHeight), mPaint);
		// 画矩形部分
		canvas.drawRect(new RectF(lp+offset  + (ovalLength / 2) + smoothGapLength, tp, lp+offset + length  - (ovalLength / 2) - smoothGapLength, backgroundHeight), mPaint);
		// 画右边半圆
		canvas.drawOval(new RectF(length + offset + lp - ovalLength, tp, length + offset + lp, backgroundHeight), mPaint);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// 绘制进度条背景
		drawIndicatorBackground(canvas);
		// 绘制指示器
		drawIndicator(canvas);
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The track size is the preferred size. EXACTLY keeps the parent's value, AT_MOST caps the
		// parent's value at the track size, and UNSPECIFIED uses the track size outright.
		int makeWidth = (int) backgroundLength;
		int makeHeight = (int) backgroundHeight;
		int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
		int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
		int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
		int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
		if (modeWidth == MeasureSpec.EXACTLY) {

		} else if (modeWidth == MeasureSpec.AT_MOST) {
			sizeWidth = Math.min(makeWidth, sizeWidth);
		} else {
			sizeWidth = makeWidth;
		}
		if (modeHeight == MeasureSpec.EXACTLY) {

		} else if (modeHeight == MeasureSpec.AT_MOST) {
			sizeHeight = Math.min(makeHeight, sizeHeight);
		} else {
			sizeHeight = makeHeight;
		}
		setMeasuredDimension(sizeWidth, sizeHeight);

	}

	/**
	 *   滑动界面, 使当前指示器按比例 移动
	 *
	 * @param scrollX
	 * @param scrollRange
	 */
	public void onScrollChanged(int scrollX, int scrollRange) {
		// This is not View's four-argument scroll callback; a caller passes its own scroll
		// position and range. A zero range returns early rather than dividing by zero.
		if(0 == scrollRange)
			return;
		// Scroll maps proportionally onto the travel: scrollX 500 of a range of 1000 with
		// MAX_OFFSET 35 gives 17.5, truncated to 17.
		currentOffset = (int) (scrollX * MAX_OFFSET / scrollRange);
		invalidate();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// WIDTH and HEIGHT keep the latest laid-out size; drawShape sizes everything from the
		// track fields, not from these.
		WIDTH=w;
		HEIGHT=h;
		getLeftPaddingOffset();
		getTopPaddingOffset();
	};
}
