/*
 * Draws a narrow column of y-axis step labels for the bar chart, fixed at 25 dp wide and 160 dp
 * high, with each label right-aligned to the column's right edge. The five ySteps entries are
 * spaced per apart, computed the same way as HistogramView's grid spacing. setShowCoordinate turns
 * the labels on or off. Touch handling and HistogramAnimation follow the same scheme as
 * HistogramView, working on aniProgress and the fixed progress values.
 */
package com.letv.yiboxuetang.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class HistogramView2  extends View{

	private String[] ySteps ;
	private int[] progress = {10000,2500,5000,3000};
	private int[]aniProgress;
	private Paint xLinePaint;
	private Paint hLinePaint;
	private Paint titlePaint;
	private HistogramAnimation ani;
	private boolean showCoordinate = true;
	private int flag;
	public HistogramView2(Context context) {
		super(context);
		init();
	}
	public HistogramView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private int dp2px(int dip){
		final float s = getContext().getResources().getDisplayMetrics().density;
		return (int)(dip * s + 0.5f);
	}
	private int[] text;
	private void init() {
		ySteps = new String[]{"360","","180","","Oh"};
		text = new int[]{0,0,0,0,0,0,0};
		aniProgress = new int[]{100,20,200,150};
		ani = new HistogramAnimation();
		ani.setDuration(2000);
		xLinePaint = new Paint();
		hLinePaint = new Paint();
		titlePaint = new Paint();
		xLinePaint.setColor(Color.DKGRAY);
		hLinePaint.setColor(Color.LTGRAY);
		titlePaint.setColor(Color.BLACK);
	}
	private int sp2px(int sp){
		final float s = getContext().getResources().getDisplayMetrics().scaledDensity;
		return (int)(sp * s + 0.5f);
	}
	public boolean isShowCoordinate() {
		return showCoordinate;
	}
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With a 160 dp height at density 1, per is (160 - 35) / 4, truncated to 31 px.
		final int per = (this.getHeight()-dp2px(30)- dp2px(5)) / 4;
		hLinePaint.setTextAlign(Paint.Align.CENTER);
		titlePaint.setTextAlign(Paint.Align.RIGHT);
		titlePaint.setTextSize(sp2px(12));
		titlePaint.setAntiAlias(true);
		titlePaint.setStyle(Paint.Style.FILL);
		if(isShowCoordinate()){
			for(int i=0;i< ySteps.length;i++){
				// Right alignment ends each label at x = 25 dp, the column's full measured width.
				// Baselines start 13 dp down and step by per, 3 dp lower than HistogramView's grid
				// lines at 10 dp + per * i.
				canvas.drawText( ySteps[i],dp2px(25), per*i+ dp2px(13), titlePaint);
			}
		}
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size ignores both measure specs, so a parent can neither stretch nor shrink this
		// column.
		setMeasuredDimension(dp2px(25), dp2px(160));
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int i = (getWidth() - dp2px(30))/8;
		int x = (int) event.getX();
		for (int j=0;j<7;j++) {
			// A touch inside window j marks that slot as 1 and clears the other six, then redraws
			// on whichever thread is current.
			if (x > dp2px(15) + (j + 1) * i - dp2px(15) && x <  dp2px(15) + (j + 1) * i + dp2px(15)) {
				text[j] = 1;
				for(int k=0;k<7;k++){
					if(j != k )
						text[k] = 0;
				}
				if(Looper.getMainLooper() == Looper.myLooper()){
					invalidate();
				}else{
					postInvalidate();
				}
			}
		}
		return super.onTouchEvent(event);
	}
	public void setShowCoordinate(boolean showCoordinate) {
		this.showCoordinate = showCoordinate;
	}
	public void start(int flag){
		this.flag = flag;
		startAnimation(ani);
	}
	private class HistogramAnimation extends Animation{
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			// Only flag 2 scales the values by interpolatedTime; otherwise each frame copies
			// progress whole. Both arrays hold four entries, so the loops stay in bounds.
			if(interpolatedTime < 1.0f && HistogramView2.this.flag == 2){
				for(int i=0 ;i<aniProgress.length;i++){
					aniProgress[i] = (int)(HistogramView2.this.progress[i] * interpolatedTime);
				}
			}else{
				for(int i=0 ;i<aniProgress.length;i++){
					aniProgress[i] =HistogramView2.this.progress[i];
				}
			}
			invalidate();
		}
	}
}
