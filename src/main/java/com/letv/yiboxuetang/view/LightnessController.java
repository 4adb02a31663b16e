/*
 * Draws a curved groove between START_DEGREE and END_DEGREE on a circle around the view center,
 * with a round knob the user drags along it to pick a value. onSizeChanged stores the size and
 * calls initParameters, which builds the groove outline, the knob and the touch region, so drawing
 * or touching before the first layout finds them null. On ACTION_DOWN the knob is selected if the
 * touch hits it. Each later move turns the touch into an angle, clamps it, reports it to the
 * listener and rebuilds the progress band from the knob to END_DEGREE.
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
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.intface.OnLightnessChangedListener;
import com.letv.yiboxuetang.util.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LightnessController extends View {
	private final static String TAG = "LightnessController";
	/**
	 * Pixel ratio from Tools.getPixelRatio; RADIUS_1, DIAMETER, CONTROLLER_RADIUS and the default
	 * measured size are multiplied by it.
	 */
	private float ratio = 1f;
	/** defaultStrokeColor and progressStrokeColor are ARGB values */
	private int defaultStrokeColor = Color.argb(255, 152, 152, 152);
	private int progressStrokeColor = Color.argb(255, 255, 255, 255);

	private final Paint mPaint;
	private final float strokeWidth = 5f;
	private Region mActiveRegion;

	/**
	 * Center of the arc, set to the view center in initParameters; null until the first
	 * onSizeChanged.
	 */
	private PointF REF_CENTER_POINT;
	/**
	 * Angles are in degrees clockwise from the positive x axis, because screen y grows downward.
	 */
	private float START_DEGREE = 25f;
	private float END_DEGREE = 70f;
	// initial degree of the controller button.
	private float INIT_DEGREE = 40f;
	/**
	 * RADIUS_1 is the outer edge of the groove and DIAMETER its width, so the inner edge lies at
	 * RADIUS_1 - DIAMETER.
	 */
	private float RADIUS_1 = 540;
	private float DIAMETER = 30;
	private float CONTROLLER_RADIUS = 35f;
	private final int SAMPLES = 20;
	private boolean mSelected = false;
	private ControllerButton mCBtn;
	float ANGLE_RANGE;

	protected int HEIGHT;
	protected int WIDTH;
	int xTouch;
	int yTouch;
	private Path mContourPath;
	private OnLightnessChangedListener mOnLightnessChangedListener;

	public LightnessController(Context context) {
		this(context, null);
	}

	public LightnessController(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LightnessController(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Paint
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaint.setStrokeWidth(strokeWidth);
		mPaint.setColor(defaultStrokeColor);
		ratio = Tools.getPixelRatio(context);
		RADIUS_1 *= ratio;

		// Attributes are read by index, so 0 to 6 must match the styleable's declaration order:
		// start, end and initial degree, diameter, controller radius, progress color, default
		// color.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.LightnessController);
		CONTROLLER_RADIUS = a.getFloat(4, CONTROLLER_RADIUS);
		DIAMETER = a.getFloat(3,
				DIAMETER);
		progressStrokeColor = a.getColor(5,
				progressStrokeColor);
		defaultStrokeColor = a.getColor(6,
				defaultStrokeColor);
		START_DEGREE = a.getFloat(0,
				START_DEGREE);
		END_DEGREE = a.getFloat(1,
				END_DEGREE);
		INIT_DEGREE = a.getFloat(2,
				INIT_DEGREE);
		a.recycle();
		// DIAMETER and CONTROLLER_RADIUS are scaled after reading, so XML values are unscaled; a
		// diameter of 30 at ratio 2 becomes 60 px. RADIUS_1 was scaled earlier.
		DIAMETER *= ratio;
		CONTROLLER_RADIUS *= ratio;
		if (this.isInEditMode()) {
			return;
		}
	}

	/**
	 * Builds a closed band: the outer arc from start to end, a half circle of radius DIAMETER / 2
	 * around the midpoint of the end edge, the inner arc back, then a half circle at the start
	 * edge. Each cap sweeps π between the outer and inner edge points, so the four point lists
	 * join without gaps.
	 */
	private Path getContourPoints(double startRadians, double endRadians,
			float diameter) {
		float innerRadius = RADIUS_1 - DIAMETER;
		// startJoin
		PointF joinPointOS = getPointByAngle(REF_CENTER_POINT, innerRadius,
				startRadians);
		PointF joinPointOO = getPointByAngle(REF_CENTER_POINT, RADIUS_1,
				startRadians);
		PointF startRadianMidPoint = new PointF((joinPointOS.x + joinPointOO.x)
				/ (2), (joinPointOS.y + joinPointOO.y) / 2);
		// EndJoin
		PointF joinPointES = getPointByAngle(REF_CENTER_POINT, RADIUS_1,
				endRadians);
		PointF joinPointEE = getPointByAngle(REF_CENTER_POINT, innerRadius,
				endRadians);
		PointF endRadianMidPoint = new PointF((joinPointES.x + joinPointEE.x)
				/ (2), (joinPointES.y + joinPointEE.y) / 2);

		List<PointF> pList = new ArrayList<PointF>();
		// Out Arc
		pList.addAll(Arrays.asList(getPointsByAngleRange(REF_CENTER_POINT,
				RADIUS_1, startRadians, endRadians, SAMPLES)));
		// round cap
		pList.addAll(Arrays.asList(getPointsByAngleRange(endRadianMidPoint,
				DIAMETER / 2, endRadians, endRadians + Math.PI, SAMPLES)));
		// inner arc
		pList.addAll(Arrays.asList(getPointsByAngleRange(REF_CENTER_POINT,
				innerRadius, endRadians, startRadians, SAMPLES)));
		// round cap .
		pList.addAll(Arrays.asList(getPointsByAngleRange(startRadianMidPoint,
				DIAMETER / 2, startRadians + Math.PI, startRadians + Math.PI
						* 2, SAMPLES)));
		Path p = new Path();
		for (int i = 0; i < pList.size(); i++) {
			if (i == 0) {
				p.moveTo(pList.get(i).x, pList.get(i).y);
			} else {
				p.lineTo(pList.get(i).x, pList.get(i).y);
			}
		}
		p.close();
		return p;
	}

	/**
	 * Angle 0 points right of center and π/2 points below it; radius 540 at π/2 gives about
	 * (center.x, center.y + 540).
	 */
	private PointF getPointByAngle(PointF center, float radius, double radians) {
		PointF mPointF = new PointF();
		mPointF.x = center.x + (float) Math.cos(radians) * radius;
		mPointF.y = center.y + (float) Math.sin(radians) * radius;
		return mPointF;
	}

	/**
	 * Steps by (end - start) / stepCounts, negative when the range runs backward, and keeps angles
	 * until they pass end; floating-point accumulation can drop the last point. 25° to 70° in 20
	 * steps moves 2.25° each time.
	 */
	private PointF[] getPointsByAngleRange(PointF center, float radius,
			double startRadians, double endRadians, int stepCounts) {
		double radianRange = endRadians - startRadians;
		double rDelta = radianRange / stepCounts;
		List<PointF> pList = new ArrayList<PointF>();
		if (radianRange > 0) {
			for (double r = startRadians; r <= endRadians; r += rDelta) {
				pList.add(getPointByAngle(center, radius, r));
			}
		} else {
			for (double r = startRadians; r >= endRadians; r += rDelta) {
				pList.add(getPointByAngle(center, radius, r));
			}
		}
		return pList.toArray(new PointF[pList.size()]);

	}

	/**
	 * Needs WIDTH and HEIGHT, since the center, outline, knob and touch region all depend on them.
	 */
	private void initParameters() {
		REF_CENTER_POINT = new PointF(WIDTH / 2, HEIGHT / 2);
		mContourPath = getContourPoints(Math.toRadians(START_DEGREE),
				Math.toRadians(END_DEGREE), DIAMETER);
		PointF joinPointS = getPointByAngle(REF_CENTER_POINT, RADIUS_1,
				Math.toRadians(END_DEGREE));
		PointF joinPointO = getPointByAngle(REF_CENTER_POINT, RADIUS_1
				- DIAMETER, Math.toRadians(END_DEGREE));
		PointF p = new PointF((joinPointS.x + joinPointO.x) / (2),
				(joinPointS.y + joinPointO.y) / 2);
		// The point p is replaced in the ControllerButton constructor by the position at
		// INIT_DEGREE.
		mCBtn = new ControllerButton(p, CONTROLLER_RADIUS);

		RectF r = new RectF(0, 0, WIDTH, HEIGHT);
		// The groove outline clipped to the view bounds; onTouchEvent uses it to decide whether to
		// keep the gesture.
		mActiveRegion = new Region();
		mActiveRegion.setPath(mContourPath, new Region((int) r.left,
				(int) r.top, (int) r.right, (int) r.bottom));

		mContourPath.computeBounds(r, true);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		/** draw background */
		mPaint.setColor(defaultStrokeColor);
		canvas.drawPath(mContourPath, mPaint);

		// draw button
		mCBtn.draw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Default is 1200 × ratio per side; EXACTLY takes the spec size, AT_MOST caps the default,
		// UNSPECIFIED keeps it. At ratio 1.5 with AT_MOST 1000 the result is 1000.
		int width = (int) (1200 * ratio);
		int height = (int) (1200 * ratio);
		int wMode = MeasureSpec.getMode(widthMeasureSpec);
		int wSize = MeasureSpec.getSize(widthMeasureSpec);
		int hMode = MeasureSpec.getMode(heightMeasureSpec);
		int hSize = MeasureSpec.getSize(heightMeasureSpec);

		width = (wMode == MeasureSpec.EXACTLY) ? wSize
				: ((wMode == MeasureSpec.AT_MOST) ? Math.min(width, wSize)
						: width);
		height = (hMode == MeasureSpec.EXACTLY) ? hSize
				: ((hMode == MeasureSpec.AT_MOST) ? Math.min(height, hSize)
						: height);

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		WIDTH = w;
		HEIGHT = h;
		initParameters();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_CANCEL:
			Log.w(TAG, "Motion Cancel");
			xTouch = (int) event.getX(0);
			yTouch = (int) event.getY(0);
			mSelected = false;
			invalidate();
			break;
		case MotionEvent.ACTION_DOWN:
			xTouch = (int) event.getX(0);
			yTouch = (int) event.getY(0);
			// Selection is decided only here; ACTION_MOVE moves the knob only while it stays
			// selected.
			mSelected = mCBtn.contains(xTouch, yTouch);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			Log.w(TAG, "Motion Up");
			xTouch = (int) event.getX(0);
			yTouch = (int) event.getY(0);
			mSelected = false;
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			Log.w(TAG, "Move");
			if (mSelected) {
				mCBtn.setPosition((int) event.getX(0), (int) event.getY(0));
			}
			invalidate();
			break;
		}
		// The result is true if the superclass consumed the event, else whether the button is
		// selected or the pointer is inside the groove. A false return on ACTION_DOWN stops the
		// rest of the gesture from arriving.
		boolean result = mSelected || mActiveRegion.contains((int) event.getX(0),
				(int) event.getY(0));
		return (super.onTouchEvent(event) == false) ? result : true;
	}

	/**
	 * The draggable knob: it keeps its own angle, centers itself on the middle of the groove and
	 * holds the progress band from that angle to END_DEGREE.
	 */
	private class ControllerButton {

		/** Position will be used for the center of the circle */
		public PointF Position;
		/** Radius of the circle */
		public float Radius;
		/** BtnColor and BackColor are the fill and outline colors of the button */
		public final int BtnColor = Color.argb(255, 255, 255, 255);
		private final int BackColor = Color.rgb(200, 200, 200);

		private Path mProgressPath;
		/** current angle of the controller, in radians */
		private double StartRadians = Math.toRadians(INIT_DEGREE);
		private float AddtionalSensibleRadius = 5f;

		public ControllerButton(PointF position, float radius) {
			Position = position;
			Radius = radius;
			// The margin equals the radius, so contains tests a square reaching 2 × Radius from
			// the center; radius 70 accepts touches within 140 px on each axis.
			AddtionalSensibleRadius = radius;
			mProgressPath = getContourPoints(StartRadians,
					Math.toRadians(END_DEGREE), DIAMETER);
			// Placed on the groove's center line at the initial angle; REF_CENTER_POINT must
			// already be set.
			Position = getPointByAngle(REF_CENTER_POINT, RADIUS_1 - DIAMETER
					/ 2f, StartRadians);
		}

		public boolean contains(int x, int y) {
			return x >= Position.x - Radius - AddtionalSensibleRadius
					&& x <= Position.x + Radius + AddtionalSensibleRadius
					&& y >= Position.y - Radius - AddtionalSensibleRadius
					&& y <= Position.y + Radius + AddtionalSensibleRadius;
		}

		public void draw(Canvas canvas) {
			mPaint.setColor(progressStrokeColor);
			canvas.drawPath(mProgressPath, mPaint);

			// A local Paint shadows the view's mPaint, so the knob's STROKE and FILL styles leave
			// the groove paint untouched; the outline at Radius + 1 is drawn first and the fill
			// covers its inside.
			Paint mPaint = new Paint();
			mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(BackColor);
			canvas.drawCircle(Position.x, Position.y, Radius + 1, mPaint);

			mPaint.setColor(BtnColor);
			mPaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(Position.x, Position.y, Radius, mPaint);
		}

		public void setPosition(int x, int y) {
			double xRect = x - REF_CENTER_POINT.x;
			double yRect = y - REF_CENTER_POINT.y;
			// π/2 - acos(y / r) equals asin(y / r), an angle in [-90°, 90°] that ignores the sign
			// of x, so touches left of center mirror to the right: offset (100, 100) or (-100,
			// 100) both give 45°.
			StartRadians = (Math.PI / 2)
					- Math.acos(yRect / (Math.sqrt(xRect * xRect + yRect
							* yRect)));
			// limit the movement of controller according to the actual
			// StartDegree and EndDegree
			if (StartRadians < Math.toRadians(START_DEGREE)) {
				// Angles out of range snap one degree inside the limit; 20° with START_DEGREE 25
				// becomes 26°.
				StartRadians = Math.toRadians(START_DEGREE + 1f);
			} else if (StartRadians > Math.toRadians(END_DEGREE)) {
				StartRadians = Math.toRadians(END_DEGREE - 1f);
			}

			if (mOnLightnessChangedListener != null) {
				// The reported range is the clamp bounds START_DEGREE + 1 and END_DEGREE - 1, sent
				// on every selected move together with the new angle in degrees.
				mOnLightnessChangedListener.onLightnessChanged(START_DEGREE + 1f, END_DEGREE - 1f, 
						false, Math.toDegrees(StartRadians));
			}
			
			/** to make sure the control button is on the circular groove */
			Position.x = (float) (REF_CENTER_POINT.x
					+ Math.cos(StartRadians) * (RADIUS_1 - DIAMETER / 2));
			Position.y = (float) (REF_CENTER_POINT.y
					+ Math.sin(StartRadians) * (RADIUS_1 - DIAMETER / 2));

			// The band now runs from the knob to END_DEGREE and is drawn on the invalidate that
			// follows in onTouchEvent.
			mProgressPath = getContourPoints(StartRadians,
					Math.toRadians(END_DEGREE), DIAMETER);
		}

	}

	/**
	 * Replaces any earlier listener; null stops the notifications.
	 */
	public void setOnLightnessChangedListener(
			OnLightnessChangedListener onLightnessChangedListener) {
		this.mOnLightnessChangedListener = onLightnessChangedListener;
	}
}
