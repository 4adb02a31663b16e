/*
 * A ring drawn from two colours and two fixed arcs, plus background threads that raise a progress
 * counter from 0 to 101 over time. playSong steps at a rate taken from the AudioItem and, unless
 * paused, resets the counter and posts message what=2 carrying that item to the caller's Handler;
 * show steps every 500 ms and only resets. pause and restart flip a volatile flag the loops check,
 * while setProgress and reset write the counter directly. The counter is static, so every instance
 * and thread shares it, and onDraw draws from the colours and width alone.
 */
package com.letv.yiboxuetang.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.model.AudioItem;

@SuppressLint("DrawAllocation")
public class CustomProgressBar extends View {


	private Paint mPaint;
	private Context mContext;

	private int mFirstColor;
	// 圆环的颜色
	private int mSecondColor;
	// 圆环的宽度
	private int mCircleWidth;
	// 移动的速度
	private int mSpeed;
	/**
	 * Static, so a constructor reading attribute 2 overwrites the value every instance sees.
	 */
	private static int mProgress = 0;

	private boolean isNext = false;
	/**
	 * Volatile so a worker loop sees pause() called from another thread.
	 */
	private volatile boolean isPause = false;
	private Thread thread = null;
	private Handler mHandler = null;
	private AudioItem audioItem = null;

	public CustomProgressBar(Context context) {
		this(context, null);
	}

	public CustomProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mContext = context;
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.CustomProgressBar, defStyle, 0);
		// Only attributes actually set are visited, matched by raw index; unset ones keep the
		// field default 0, for example a transparent colour or zero width.
		int n = a.getIndexCount();

		for (int i = 0; i < n; i++) {
			int attr = a.getIndex(i);
			switch (attr) {
			case 1:
				mFirstColor = a.getColor(attr, Color.GREEN);
				break;

			case 3:
				mSecondColor = a.getColor(attr, Color.RED);
				break;

			case 0:
				// COMPLEX_UNIT_PX returns the value unchanged, so the fallback is 20 px.
				mCircleWidth = a.getDimensionPixelSize(attr, (int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_PX, 20,
								getResources().getDisplayMetrics()));
				break;

			case 4:
				mSpeed = a.getInt(attr, 20);
				break;

			case 2:
				mProgress = a.getInt(attr, 0);
				break;

			}
		}
		a.recycle();

		mPaint = new Paint();

	}

	public boolean isRun() {
		if (isPause) {
			return false;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The width serves as both x and y of the centre, so the ring fills the top width-by-width
		// square.
		int centre = getWidth() / 2; // 获取圆心的x坐标
		// Inset by half the stroke so the stroke stays inside the view.
		int radius = centre - mCircleWidth / 2;
		mPaint.setStrokeWidth(mCircleWidth); // 设置圆环的宽度
		mPaint.setAntiAlias(true); // 消除锯齿
		mPaint.setStyle(Paint.Style.STROKE); // 设置空心
		RectF oval = new RectF(centre - radius, centre - radius, centre
				+ radius, centre + radius); // 用于定义的圆弧的形状和大小的界限

		if (!isNext) { // 当进度条不是继续执行时
			mPaint.setColor(mFirstColor); // 设置圆环的颜色
			canvas.drawCircle(centre, centre, radius, mPaint); // 画出圆环
			mPaint.setColor(mSecondColor); // 设置圆弧颜色
			// Android measures angles clockwise from 3 o'clock; this sweeps 180 degrees back from
			// 205 to 25, and the next arc continues from 25 back to 270, leaving the span 205 to
			// 270 in the first colour.
			canvas.drawArc(oval, 205, -180, false, mPaint); // 画出圆弧
			mPaint.setColor(Color.parseColor("#ffe1a6"));
			canvas.drawArc(oval, 25, -115, false, mPaint);
		}
	} 
	
	public void pause() {
		isPause = true;
	}

	public void playSong(Handler mHandler, AudioItem audioItem) {
		this.mHandler = mHandler;
		this.audioItem = audioItem;
		// Each call starts a new thread; an earlier one keeps running until it finishes or sees
		// the pause flag.
		thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					long current = System.currentTimeMillis();
					// Spins on the clock instead of sleeping; for second = 30 each step needs over
					// 300 ms, so the 101 steps take a little over 30 s.
					while (mProgress <= 100 & !isPause) {
						if (System.currentTimeMillis() - current > CustomProgressBar.this.audioItem.second * 10) {
							current = System.currentTimeMillis();
							mProgress++;
							postInvalidate();
						}
					}
					// Only a run that was not paused resets the counter and notifies the handler.
					if (!isPause) {
						mProgress = 0;
						Message msg = new Message();
						msg.what = 2;
						msg.obj = CustomProgressBar.this.audioItem;
						CustomProgressBar.this.mHandler.sendMessage(msg);
					}
					postInvalidate();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		thread.start();
	}

	public void reset() {
		mProgress = 0;
	}

	public void restart() {
		// Only clears the flag; a new run needs another show or playSong call.
		isPause = false;
	}

	public void setProgress(int progress) {
		mProgress = progress;
		postInvalidate();
	}

	public void show() {
		thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					long current = System.currentTimeMillis();
					while (mProgress <= 100 & !isPause) {
						// Fixed 500 ms per step, so a full run from 0 takes a little over 50 s.
						if (System.currentTimeMillis() - current > 500) {
							current = System.currentTimeMillis();
							mProgress++;
							postInvalidate();
						}
					}
					if (!isPause) {
						mProgress = 0;
					}
					postInvalidate();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		thread.start();
	}

}
