/*
 * Draws a battery icon from two bitmap resources. When not charging, it draws the full-battery
 * bitmap with a white rectangle over it, whose left edge sits at pointer and whose right edge
 * stops short of the tip. When charging, it draws only the charging bitmap. setChargeState and
 * updateBattery post their redraw through the view's own Handler 100 ms later, and updateBattery
 * applies its new pointer only at that moment. Insets and the default size are multiplied by
 * Tools.getPixelRatio at construction, while drawing uses the bitmaps' pixel sizes.
 */
package com.letv.yiboxuetang.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.util.Tools;

public class BatteryIndicator extends View {
	protected int WIDTH, HEIGHT;
	private final int indicatorColor = Color.argb(0xFF, 0xFF, 0xFF, 0xFF);
	private final Paint mPaint;
	/**
	 * Decoded once in the constructor. Either may be null, and onDraw then skips that bitmap.
	 */
	private final Bitmap mFullBatteryBmp, mBatteryChargingBmp;
	private int BITMAP_W = 0, BITMAP_H = 0;
	private float pointer = 0;
	private final Handler mHandler = new Handler();
	private Runnable updatePointerRunnable;
	private boolean forward = true;
	/**
	 * Raw values that the constructor multiplies by the pixel ratio once.
	 */
	private float VERTICAL_GAP = 18, HORIZONTAL_GAP = 20, BATTERY_TIP_WIDTH = 5;
	private final float FACTOR = 0.6f;

	public BatteryIndicator(Context context) {
		this(context, null);
	}

	public BatteryIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private float ratio = 1;

	public BatteryIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The ratio is kept because onMeasure also scales its default size by it.
		ratio = Tools.getPixelRatio(context);
		VERTICAL_GAP = VERTICAL_GAP * ratio;
		HORIZONTAL_GAP = HORIZONTAL_GAP * ratio;
		BATTERY_TIP_WIDTH = BATTERY_TIP_WIDTH * ratio;

		mPaint = new Paint();
		mFullBatteryBmp = BitmapFactory.decodeResource(getResources(), R.drawable.battery_full);
		mBatteryChargingBmp = BitmapFactory.decodeResource(getResources(), R.drawable.battery_charging);

		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaint.setColor(indicatorColor);
		// If decoding fails, BITMAP_W and BITMAP_H stay 0 and the rectangle collapses to insets
		// only.
		if (mFullBatteryBmp != null) {
			BITMAP_W = mFullBatteryBmp.getWidth();
			pointer = BITMAP_W;
			BITMAP_H = mFullBatteryBmp.getHeight();
		}
		// Bounces pointer by one pixel per tick between just past BITMAP_W and just below 0. The
		// finally block reposts the runnable every 30 ms even if invalidate throws.
		updatePointerRunnable = new Runnable() {

			@Override
			public void run() {
				try {
					if (forward) {
						pointer = pointer + 1;
						if (pointer > 0 + BITMAP_W) {
							forward = false;
						}
					} else {
						pointer = pointer - 1;
						if (pointer < 0) {
							forward = true;
						}
					}
					invalidate();
				} finally {
					mHandler.postDelayed(updatePointerRunnable, 30);
				}

			}
		};

		if (isInEditMode())
			return;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (!charging) {
			if (mFullBatteryBmp != null)
				canvas.drawBitmap(mFullBatteryBmp, 0, 0, null);

			// With a 100 px wide bitmap at ratio 1 and pointer 30, the rectangle spans x 40 to 85
			// (100 - 10 - 5). A larger pointer therefore gives a narrower rectangle.
			canvas.drawRect(pointer + HORIZONTAL_GAP / 2,
					VERTICAL_GAP / 2,
					BITMAP_W - HORIZONTAL_GAP / 2 - BATTERY_TIP_WIDTH,
					BITMAP_H - VERTICAL_GAP / 2,
					mPaint);
		} else {
			if (mBatteryChargingBmp != null)
				canvas.drawBitmap(mBatteryChargingBmp, 0, 0, null);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The default is 70x60 scaled by the ratio. EXACTLY takes the spec size, AT_MOST caps the
		// default, and UNSPECIFIED keeps it.
		int width = (int) (70 * ratio);
		int height = (int) (60 * ratio);

		int wSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int wSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int hSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int hSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		if (wSpecMode == MeasureSpec.EXACTLY) {
			width = wSpecSize;
		} else if (wSpecMode == MeasureSpec.AT_MOST) {
			width = Math.min(width, wSpecSize);
		}

		if (hSpecMode == MeasureSpec.EXACTLY) {
			height = hSpecSize;
		} else if (hSpecMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, hSpecSize);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		WIDTH = w;
		HEIGHT = h;
	}

	private boolean charging = false;

	/**
	 * The flag changes at once, but the redraw that shows it runs 100 ms later.
	 */
	public void setChargeState(boolean charging) {
		this.charging = charging;
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				invalidate();
			}
		}, 100);
	}

	/**
	 * Levels outside 0..1 are clamped, so 1.4 acts as 1 and -0.2 as 0.
	 */
	public void updateBattery(float i) {
		if (i > 1)
			i = 1;
		else if (i < 0)
			i = 0;

		// The clamped level times 0.6 becomes the fraction of the bitmap width used for pointer.
		// For example, level 0.5 gives pos 0.3, so on a 100 px bitmap pointer becomes 30.
		final float pos = i * FACTOR;
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				pointer = BITMAP_W * pos;
				invalidate();
			}
		}, 100);
	}
}
