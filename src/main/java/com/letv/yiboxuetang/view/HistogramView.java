/*
 * Draws a horizontally growing stacked bar chart with one column per score record: a yellow bar
 * for the test score and a green bar stacked on top for the action score, with the record's title
 * under the x axis. initValues copies a list's scores and titles into the parallel arrays
 * aniProgress, actionProgress and xWeeks, sizes the view, and keeps progress as the target
 * heights. onDraw reads those arrays on every draw. start launches HistogramAnimation, which
 * rewrites aniProgress from progress over 2000 ms, so initValues must run first for the animation
 * to use real scores.
 */
package com.letv.yiboxuetang.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.model.Recentlty_scores;

import java.util.ArrayList;

public class HistogramView  extends View{

	private String[] ySteps ;
	private String[] xWeeks ;
	private int[] progress = {10000,2500,5000,3000};
	private int[]aniProgress;
	private Paint xLinePaint;
	private Paint hLinePaint;
	private Paint titlePaint;
	private Paint paint;
	private Bitmap bitmap;
	/**
	 * Field initializers run after the View constructor has stored the context, so dp2px can
	 * already read display metrics here; every path of onMeasure uses this fixed 160 dp height.
	 */
	private int HEIGHT = dp2px(160);
	private HistogramAnimation ani;
	private int flag;
	ArrayList<Recentlty_scores>mList;

	public HistogramView(Context context) {
		super(context);
		init();
	}
	public HistogramView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private int dp2px(int dip){
		final float s = getContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 1.5 is 15.0 +
		// 0.5, cast to 15.
		return (int)(dip * s + 0.5f);
	}
	private final int TRUE = 1;
	private int[] text;
	private int[] actionProgress;
	private void init() {
		ySteps = new String[]{"360","","180","","Oh"};
		xWeeks = new String[]{"","","",""};
		text = new int[]{0,0,0,0,0,0,0};
		aniProgress = new int[]{0,0,0,0};
		actionProgress = new int[]{100,20,200,150};
		ani = new HistogramAnimation();
		ani.setDuration(2000);

		xLinePaint = new Paint();
		hLinePaint = new Paint();
		titlePaint = new Paint();
		paint = new Paint();

		xLinePaint.setColor(Color.DKGRAY);
		hLinePaint.setColor(Color.LTGRAY);
		titlePaint.setColor(Color.BLACK);

		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blue_round_icon);

	}
	
	
	private int sp2px(int sp){
		final float s = getContext().getResources().getDisplayMetrics().scaledDensity;
		return (int)(sp * s + 0.5f);
	}

	/**
	 * 计算文字的宽度
	 * @param str 需要计算的文字
	 * @return
	 */
	public float getTextViewLength(String str){
		// The copy of titlePaint measures with whatever text size onDraw last set, so label
		// centring depends on titlePaint.setTextSize having run.
		TextPaint paint = new TextPaint();
		paint.set(titlePaint);
		return paint.measureText(str);
	}
	@SuppressLint("WrongCall")
	public void initValues(ArrayList<Recentlty_scores> list){
		this.mList = list;
		if(null != mList)
		{

			// Width is ceil(size / 4) pages, each the screen width less 60 dp: for 9 records, 9 /
			// 4 is 2 with remainder 1, giving 3 pages. onMeasure applies the same rule, so the two
			// must change together.
			if(mList.size()<=4)
			{
				setMeasuredDimension(getResources().getDisplayMetrics().widthPixels - dp2px(60), HEIGHT);
			}
			else
			{
				if(mList.size()%4>0)
				{
					setMeasuredDimension(( (mList.size()/4 + 1))*(getResources().getDisplayMetrics().widthPixels - dp2px(60)), HEIGHT);
				}else
				{

					setMeasuredDimension((mList.size()/4)*(getResources().getDisplayMetrics().widthPixels - dp2px(60)), HEIGHT);

				}
			}
			// All three arrays are replaced with the list's length, so onDraw walks exactly one
			// column per entry. progress takes the scores too, for start() to grow the bars to.
			aniProgress = new int[mList.size()];
			actionProgress= new int[mList.size()];
			xWeeks = new String[mList.size()];
			for(int i=0;i<mList.size();i++)
			{
				aniProgress[i]=mList.get(i).test_score;
				actionProgress[i]=mList.get(i).action_score;
				xWeeks[i]=mList.get(i).title;
			}
			// A copy rather than a shared array: the animation scales aniProgress from progress
			// each frame, and sharing one array would compound the scaling from frame to frame.
			progress = aniProgress.clone();
			invalidate();
		}

	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = this.getWidth();
		int height = this.getHeight();
		
		//x轴
		canvas.drawLine(0,height-dp2px(30)+ dp2px(3),width-dp2px(30),height-dp2px(30)+ dp2px(3), xLinePaint);
		
		//横线
		final int per = (height-dp2px(30)- dp2px(5)) / 4;
		// per is a quarter of the plot height, which is the view height less 35 dp. Grid lines sit
		// per apart starting 10 dp down, and bar heights are measured in units of per.
		hLinePaint.setTextAlign(Paint.Align.CENTER);
		for(int i=0;i< 4;i++)
		{
			canvas.drawLine(0,per*i + dp2px(10), width - dp2px(30),per*i+ dp2px(10), hLinePaint);
		}
		
		titlePaint.setTextSize(sp2px(12));
		titlePaint.setAntiAlias(true);
		titlePaint.setStyle(Paint.Style.FILL);
		final int widthMySelf = (width - dp2px(60))/(xWeeks.length+1);
		// Columns step width / (n + 1) apart, one slot more than there are records: with a width
		// of 1000 px and 4 records, each step is 200 px.
		final int widthM = width/(xWeeks.length+1);
		if(null != aniProgress && aniProgress.length > 0){
			for(int i=0;i<aniProgress.length;i++)
			{
				Rect r = new Rect();
				paint.setAntiAlias(true);
				paint.setStyle(Paint.Style.FILL);
				paint.setTextSize(sp2px(15));
				paint.setColor(Color.parseColor("#ffcd1d"));
				//添加条目
				if(i == 0)
				{
					r.left = dp2px(30)+dp2px(0);
				}else
				{
					// Bar i starts 30 dp in, plus i steps. The i == 0 branch yields the same 30
					// dp.
					r.left = dp2px(30)+widthM*i;
				}
				r.right =r.left+ dp2px(30);
				//测试成绩与运动达标条目对齐位置
				canvas.drawLine((r.left+r.right)/2,height-dp2px(30) + dp2px(3),(r.left+r.right)/2,0, hLinePaint);
				//条目标题
				canvas.drawText(xWeeks[i], (r.left+r.right)/2-getTextViewLength(xWeeks[i])/2, height-dp2px(30)+ dp2px(20), titlePaint);
				r.bottom = height - dp2px(30) + dp2px(3);

				// The height is per pixels for every 90 score points: with per = 100 px, a score
				// of 45 gives a 50 px yellow bar rising from the axis line.
				r.top = (int) (r.bottom - (per)*((aniProgress[i]/(90.f)))) ;

				canvas.drawRect(r, paint);
				paint.setColor(Color.parseColor("#80c269"));
				// The green action bar starts at the yellow bar's top, so the two stack into one
				// column of their combined height.
				r.bottom=r.top;
				r.top = (int) (r.top-(per)*((actionProgress[i]/(90.f))));
				canvas.drawRect(r, paint);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if(null != mList )
		{


			if(mList.size()<=4)
			{
				setMeasuredDimension(getResources().getDisplayMetrics().widthPixels - dp2px(60), HEIGHT);
			}
			else
			{
				if(mList.size()%4>0)
				{
					setMeasuredDimension(((mList.size()/4 + 1))*(getResources().getDisplayMetrics().widthPixels - dp2px(60)), HEIGHT);
				}else
				{

					setMeasuredDimension((mList.size()/4)*(getResources().getDisplayMetrics().widthPixels - dp2px(60)), HEIGHT);			
				}	
			}
		}else
		{
			setMeasuredDimension(getResources().getDisplayMetrics().widthPixels-dp2px(60), HEIGHT);	
		}
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The width less 30 dp is cut into eight steps, and the loop tests seven 30 dp windows
		// centred at 15 dp + (j + 1) steps. With a width of 830 px at density 1, a step is 100 px
		// and window 0 spans 100 to 130 px.
		int i = (getWidth() - dp2px(30))/8;
		int x = (int) event.getX();
		for (int j=0;j<7;j++) {
			if (x > dp2px(15) + (j + 1) * i - dp2px(15) && x <  dp2px(15) + (j + 1) * i + dp2px(15)) {
				// Only the slot of the window just hit stays TRUE; the other six are cleared.
				text[j] = TRUE;
				for(int k=0;k<7;k++){
					if(j != k )
						text[k] = 0;
				}
				// invalidate must be called on the UI thread, so any other thread uses
				// postInvalidate instead.
				if(Looper.getMainLooper() == Looper.myLooper()){
					invalidate();
				}else{
					postInvalidate();
				}
			}
		}
		return super.onTouchEvent(event);
	}
	/**
	 * flag 2 makes the bars grow from zero to their scores; any other value sets them to the full
	 * scores on every frame.
	 */
	public void start(int flag){
		this.flag = flag;
		startAnimation(ani);
	}
	private class HistogramAnimation extends Animation{
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			// Each frame sets aniProgress from progress, the scores initValues stored. The frame
			// at interpolatedTime 1.0 always writes the full values.
			if(interpolatedTime < 1.0f && HistogramView.this.flag == 2){
				for(int i=0 ;i<aniProgress.length;i++){
					// Values scale with interpolatedTime and the int cast truncates: a target of
					// 80 at 0.25 draws as 20.
					aniProgress[i] = (int)(HistogramView.this.progress[i] * interpolatedTime);
				}
			}else{
				for(int i=0 ;i<aniProgress.length;i++){
					aniProgress[i] =HistogramView.this.progress[i];
				}
			}

			// Redrawing each frame lets onDraw pick up the new aniProgress heights.
			invalidate();
		}
	}
}
