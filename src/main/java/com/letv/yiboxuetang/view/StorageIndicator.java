package com.letv.yiboxuetang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring showing how much of the device's storage is free: grey track, green arc for the free
 * part.
 */
public class StorageIndicator extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private float mSweepAngle;

	public StorageIndicator(Context context) {
		this(context, null);
	}

	public StorageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
	}

	/** Sets the arc to free / total of the full circle. */
	public void convert2Angle(long free, long total) {
		mSweepAngle = total <= 0 ? 0 : 360f * Math.max(0, Math.min(free, total)) / total;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = Math.min(getWidth(), getHeight()) / 8f;
		mPaint.setStrokeWidth(stroke);
		mOval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		mPaint.setColor(Color.LTGRAY);
		canvas.drawArc(mOval, 0, 360, false, mPaint);
		mPaint.setColor(Color.rgb(0x4C, 0xAF, 0x50));
		canvas.drawArc(mOval, -90, mSweepAngle, false, mPaint);
	}
}
