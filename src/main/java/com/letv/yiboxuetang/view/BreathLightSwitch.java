/*
 * Draws a grey band shaped as a ring segment with rounded ends between START_DEGREE and
 * END_DEGREE. Over it sits a lighter band half as long, which slides from one half to the other
 * when tapped. All paths and regions are built in initParameters from onSizeChanged, so onDraw and
 * onTouchEvent rely on a size change having happened first. A touch that goes down inside a
 * widened active region and then lifts calls the inner BreathSwitch's toggle. toggle notifies the
 * listener and starts an animation that flips the stored state only when it ends. onDraw
 * invalidates itself every time, and that continuous redraw is what advances the animation frames.
 */
package com.letv.yiboxuetang.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.intface.OnLightSwitchToggleListener;
import com.letv.yiboxuetang.util.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BreathLightSwitch extends View {
	private static final String TAG = "BreathLightSwitch";
	private final Paint mPaint;
	protected int WIDTH, HEIGHT;
	private int defaultStrokeColor = Color.argb(0xFF, 0x98, 0x98, 0x98);
	private int switchStrokeColor = Color.argb(0xFF, 0xFF, 0xFF, 0xFF);
	private Path mContourPath; // 底圆环路径
	/**
	 * Applied to the paint as is, without the pixel ratio.
	 */
	private final float strokeWidth = 5;
	/**
	 * MAX_DELTA is half the arc span: (235 - 215) / 2 = 10 degrees with the field defaults, and it
	 * is recomputed once attributes override the degrees.
	 */
	private float START_DEGREE = 215, END_DEGREE = 235, MAX_DELTA = ((END_DEGREE - START_DEGREE) / 2);
	/**
	 * Also sets the band thickness, because SMALL_RADIUS = RADIUS_1 - DIAMETER after both are
	 * scaled.
	 */
	private float DIAMETER = 32;// 小球直径
	/**
	 * Angle steps per arc. Each arc and end cap yields about SAMPLES + 1 points, depending on
	 * float rounding at the end angle.
	 */
	private final int SAMPLES = 20;

	public BreathLightSwitch(Context context) {
		this(context, null);
	}

	public BreathLightSwitch(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	private float ratio = 1;
	public BreathLightSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaint.setStrokeWidth(strokeWidth);
		mPaint.setColor(defaultStrokeColor);
		ratio = Tools.getPixelRatio(context);
		// Attributes are read by position in R.styleable.BreathLightSwitch: 0 diameter, 1 switch
		// colour, 2 track colour, 3 start degree, 4 end degree. The DIAMETER default is the field
		// value before scaling.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BreathLightSwitch);
		defaultStrokeColor = a.getColor(2, defaultStrokeColor);
		switchStrokeColor = a.getColor(1, switchStrokeColor);
		DIAMETER = a.getFloat(0, DIAMETER);
		START_DEGREE = a.getFloat(3, START_DEGREE);
		END_DEGREE = a.getFloat(4, END_DEGREE);
		MAX_DELTA = (END_DEGREE - START_DEGREE) / 2;
		a.recycle();
		// RADIUS_1 already holds 540 here, since field initializers run before the constructor
		// body. At ratio 2 it becomes 1080, DIAMETER 64 and SMALL_RADIUS 1016.
		RADIUS_1 = RADIUS_1 * ratio;
		DIAMETER = DIAMETER * ratio;
		BIGGER_RADIUS = RADIUS_1;
		SMALL_RADIUS = BIGGER_RADIUS - DIAMETER;

		if (isInEditMode())
			return;
	}

	/**
	 * Last point recorded on ACTION_DOWN or ACTION_CANCEL.
	 */
	int xTouch, yTouch;

	private Region mActiveRegion;

	/** @return return 上＋两侧半圆 组成的封闭路径 */
	private Path getContourPoints(float bigger, float smaller, double startPos, double endPos) {
		PointF offsetOrigin = new PointF(WIDTH / 2, HEIGHT / 2);
		List<PointF> pointList = new ArrayList<PointF>();

		PointF outerCenter2 = getPointByAngle(offsetOrigin, smaller, endPos);
		PointF bigCircle2 = getPointByAngle(offsetOrigin, bigger, endPos);
		PointF newCenter2 = new PointF((outerCenter2.x + bigCircle2.x) / 2, (outerCenter2.y + bigCircle2.y) / 2);

		PointF bigCircle = getPointByAngle(offsetOrigin, bigger, startPos);
		PointF outerCenter = getPointByAngle(offsetOrigin, smaller, startPos);
		PointF newCenter = new PointF((bigCircle.x + outerCenter.x) / 2, (bigCircle.y + outerCenter.y) / 2);

		pointList.addAll(Arrays.asList(getPointsByAngleRange(offsetOrigin, bigger, startPos, endPos, SAMPLES)));
		// The end cap runs from endPos to endPos + π: at endPos it meets the outer arc, and at
		// endPos + π it reaches the inner arc's start.
		pointList.addAll(Arrays.asList(getPointsByAngleRange(newCenter2, (bigger - smaller) / 2, endPos, endPos + Math.PI, SAMPLES)));
		pointList.addAll(Arrays.asList(getPointsByAngleRange(offsetOrigin, smaller, endPos, startPos, SAMPLES)));
		// This cap starts on the inner radius at startPos + π and finishes on the outer radius at
		// startPos + 2π, which closes the shape back to the first point.
		pointList.addAll(Arrays.asList(getPointsByAngleRange(newCenter, (bigger - smaller) / 2, startPos + Math.PI, startPos + Math.PI * 2, SAMPLES)));

		Path result = new Path();
		for (int i = 0; i < pointList.size(); i++) {
			if (i == 0) {
				result.moveTo(pointList.get(i).x, pointList.get(i).y);
			} else {
				result.lineTo(pointList.get(i).x, pointList.get(i).y);
			}
		}
		result.close();
		return result;
	}

	/**
	 * Angles are in radians. Screen y grows downward, so a larger angle turns clockwise, and
	 * 215–235° lies up and to the left of the centre.
	 */
	private PointF getPointByAngle(PointF offsetOrigin, float radius, double pos) {
		PointF point = new PointF();
		point.x = offsetOrigin.x + radius * (float) Math.cos(pos);
		point.y = offsetOrigin.y + radius * (float) Math.sin(pos);
		return point;
	}

	/**
	 * The step takes the sign of the span, so the walk works in either direction. From 0 to π with
	 * 20 samples the step is π/20, giving 21 points if accumulated rounding still lands on π.
	 */
	private PointF[] getPointsByAngleRange(PointF offsetOrigin, float radius, double startAngle, double endAngle,
			int samples) {
		double totalDegree = endAngle - startAngle;
		double step = totalDegree / samples;
		List<PointF> pointList = new ArrayList<PointF>();
		if (totalDegree > 0) {
			while (startAngle <= endAngle) {
				pointList.add(getPointByAngle(offsetOrigin, radius, startAngle));
				startAngle += step;
			}
		} else {
			while (startAngle >= endAngle) {
				pointList.add(getPointByAngle(offsetOrigin, radius, startAngle));
				startAngle += step;
			}
		}

		return pointList.toArray(new PointF[pointList.size()]);
	}

	/**
	 * Runs on every size change, and it replaces mBreathSwitch, so the on/off state and any
	 * running animation reset after each resize.
	 */
	private void initParameters() {
		mContourPath = getContourPoints(RADIUS_1, SMALL_RADIUS, Math.toRadians(START_DEGREE),
				Math.toRadians(END_DEGREE));

		mActiveRegion = new Region();

		// the touch area is the ring widened by half a diameter on each side
		RectF rectF = new RectF(0, 0, WIDTH, HEIGHT);
		// The touch band reaches DIAMETER / 2 beyond both radii, so taps slightly off the drawn
		// track still count.
		Path swithchPath = this.getContourPoints(RADIUS_1 + DIAMETER / 2, SMALL_RADIUS - DIAMETER / 2, Math.toRadians(START_DEGREE), Math.toRadians(END_DEGREE));
		// The region is clipped to the view's bounds.
		mActiveRegion.setPath(swithchPath, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));
		swithchPath.computeBounds(rectF, true);

		mBreathSwitch = new BreathSwitch(START_DEGREE);
	}

	/**
	 * Returns false before the first size change creates mBreathSwitch.
	 */
	public boolean getSwitchOffState() {
		if (mBreathSwitch != null)
			return mBreathSwitch.getSwitchOffState();
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setColor(defaultStrokeColor);
		canvas.drawPath(mContourPath, mPaint);

		mBreathSwitch.draw(canvas);
		invalidate();
	}

	/**
	 * The default is a square of 1200 times the ratio, with the same EXACTLY / AT_MOST /
	 * UNSPECIFIED handling as a plain default size.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) (1200 * ratio);
		int height = (int) (1200 * ratio);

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
		initParameters();
	}

	private OnLightSwitchToggleListener mOnLightSwitchToggleListener;

	/**
	 * A toggle needs ACTION_DOWN inside the active region. The ACTION_UP position is not checked.
	 * The return value is true whenever the current point lies in that region, so a down outside
	 * it returns false unless the view is clickable, and Android then delivers no further events
	 * of that gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handlerCalled = false;

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Log.w(TAG, "Move Down");
				xTouch = (int) event.getX(0);
				yTouch = (int) event.getY(0);
				mSelected = mActiveRegion.contains(xTouch, yTouch);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				Log.w(TAG, "Motion Up");
				if (mSelected) {
					mBreathSwitch.toggle();
					mSelected = false;
				}
				mSelected = false;
				invalidate();
				break;
			case MotionEvent.ACTION_CANCEL:
				Log.w(TAG, "Motion Cancel");
				xTouch = (int) event.getX(0);
				yTouch = (int) event.getY(0);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				Log.w(TAG, "Move");
				invalidate();
				break;
		}
		handlerCalled = mActiveRegion.contains((int) event.getX(0), (int) event.getY(0));
		return super.onTouchEvent(event) || handlerCalled;
	}

	/**
	 * True only between an ACTION_DOWN inside the active region and the next ACTION_UP.
	 */
	private boolean mSelected = false;

	public void setOnLightSwitchToggleListener(OnLightSwitchToggleListener l) {
		mOnLightSwitchToggleListener = l;
	}

	private BreathSwitch mBreathSwitch;
	private float BIGGER_RADIUS;
	/**
	 * The outer radius before scaling, in the same units as DIAMETER.
	 */
	private float RADIUS_1 = 540;
	private float SMALL_RADIUS;

	/**
	 * Holds the lighter moving band. Its current start angle is in degrees, and its span is
	 * MAX_DELTA, half the track.
	 */
	private class BreathSwitch {
		private boolean mSwitchOff = false;
		private final float duration = 300;
		private int timer = 0;
		private final int framerate = 20;
		private float STEP = 1;
		private final Region mSwitchRegion;
		private final RectF rectF;
		private boolean animationRunning;
		private final Handler canvasHandler = new Handler();
		private final Runnable runnable = new Runnable() {

			@Override
			public void run() {
				invalidate();
			}
		};
		private float StartDegree;
		private Path mSwitchPath;

		public BreathSwitch(float startPos) {
			this.StartDegree = startPos;
			mSwitchRegion = new Region();
			rectF = new RectF(0, 0, WIDTH, HEIGHT);
			mSwitchPath = getContourPoints(RADIUS_1, SMALL_RADIUS, Math.toRadians(StartDegree),
					Math.toRadians((START_DEGREE + END_DEGREE) / 2));
			mSwitchRegion.setPath(mSwitchPath, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right,
					(int) rectF.bottom));
			mSwitchPath.computeBounds(rectF, true);
			// The step spreads MAX_DELTA over 300 / 20 = 15 frames. With the default 20° arc,
			// MAX_DELTA is 10, so STEP is about 0.67° per frame.
			this.STEP = MAX_DELTA / (duration / framerate);
		}

		private void updateSwitchPath() {
			mSwitchPath = getContourPoints(RADIUS_1, SMALL_RADIUS, Math.toRadians(StartDegree),
					Math.toRadians(StartDegree + MAX_DELTA));
			mSwitchRegion.setPath(mSwitchPath, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right,
					(int) rectF.bottom));
			mSwitchPath.computeBounds(rectF, true);
		}

		public boolean contains(int x, int y) {
			return mSwitchRegion.contains(x, y);
		}

		/**
		 * Each animating call shifts the band by STEP, forward toward END_DEGREE while mSwitchOff
		 * is false and back otherwise. It also posts one more redraw after 20 ms. The animation
		 * ends on the frame count, not on elapsed time: after 15 shifts, timer * 20 reaches 300,
		 * and the state flips without drawing that frame.
		 */
		public void draw(Canvas canvas) {
			if (animationRunning) {
				if (duration <= timer * framerate) {
					animationRunning = false;
					mSwitchOff = !mSwitchOff;
					timer = 0;
					invalidate();
					return;
				}
				canvasHandler.postDelayed(runnable, framerate);
				timer++;
				if (mSwitchOff) {
					StartDegree = StartDegree - STEP;
				} else {
					StartDegree = StartDegree + STEP;
				}
				updateSwitchPath();
			}
			BreathLightSwitch.this.mPaint.setColor(switchStrokeColor);
			canvas.drawPath(mSwitchPath, BreathLightSwitch.this.mPaint);
		}

		public boolean getSwitchOffState() {
			return mSwitchOff;
		}

		/**
		 * The listener receives the state the switch will have after the animation, while
		 * getSwitchOffState still returns the old value until it ends. A toggle during a running
		 * animation notifies the listener again but does not extend or double the motion.
		 */
		public void toggle() {
			animationRunning = true;
			if (mOnLightSwitchToggleListener != null) {
				mOnLightSwitchToggleListener.OnLightSwitchToggle(!mSwitchOff);
			}
		}
	}
}
