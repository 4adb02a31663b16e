/*
 * A view that draws a ring: a light grey full circle, then an orange arc that starts at the top
 * and sweeps clockwise in proportion to progress over max. setMax and setProgress only store the
 * value and call invalidate, so the ring is recomputed on the next onDraw.
 */
package com.letv.yiboxuetang.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with progress / max.
 */
public class RoundProgressBar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mMax = 100;
    private int mProgress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the width, but at least 2 px; for example, a 100 px wide view
        // gets a 10 px stroke. The oval is inset by that stroke on every side.
        float stroke = Math.max(2, getWidth() / 10f);
        mPaint.setStrokeWidth(stroke);
        mOval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawArc(mOval, 0, 360, false, mPaint);
        mPaint.setColor(Color.rgb(0xE6, 0xAA, 0x76));
        // An angle of -90 is twelve o'clock, and the sweep is 360 * progress / max, so 25 of 100
        // gives a 90 degree arc. When max is zero or less, nothing is swept and no division
        // happens.
        canvas.drawArc(mOval, -90, mMax <= 0 ? 0 : 360f * mProgress / mMax, false, mPaint);
    }
}
