/*
 * A touch-driven picker that draws one round button and keeps it on a circle of radius RADIUS_1
 * around the view centre. Dragging the button slides it around that circle, and each move or
 * release reports the position and angle in degrees to the listener. onMeasure scales the radii by
 * the pixel ratio, then onSizeChanged builds the centre, the touch region and the button from
 * those values. onDraw and onTouchEvent use mCPBtn, which exists only after the first
 * onSizeChanged.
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
import com.letv.yiboxuetang.intface.OnColorChangedListener;
import com.letv.yiboxuetang.util.Tools;

public class ColorPickerView extends View {

	private final static String TAG = "ColorPickerView";

	/**
	 * With FILL_AND_STROKE the drawn button reaches half this width beyond Radius.
	 */
	private final float strokeWidth = 16;
	/**
	 * Unscaled radius; onMeasure multiplies it by ratio into RADIUS_1.
	 */
	private static final float FIXED_RADIUS = 357;
	/**
	 * Still unscaled until onMeasure runs, which happens before onSizeChanged builds the geometry
	 * from it.
	 */
	private float RADIUS_1 = FIXED_RADIUS;
	// 按钮默认半径
	private float FIXED_BUTTON_RADIUS = 40;
	// 按钮默认方向上45度
	private float INIT_PICKER_ANGLE = 45;
	protected int HEIGHT;
	protected int WIDTH;

	private ColorPickerButton mCPBtn;
	/**
	 * Written on down, up and cancel but only read back by nothing here besides those writes.
	 */
	int xTouch, yTouch;
	private final Paint mPaint;
	private int strokeColor = Color.argb(255, 255, 255, 255);
	private float BUTTON_RADIUS = FIXED_BUTTON_RADIUS;
	private PointF CP_BUTTON_START_POINT;
	private PointF REF_CENTER_POINT;
	private RectF mActiveRectF;
	private Region mActiveRegion;
	private OnColorChangedListener mColorChangedListener;
	/**
	 * Pixel ratio from Tools; it scales the default size, the circle radius and the button radius.
	 */
	private float ratio;
	/**
	 * True only while a gesture that went down on the button is in progress; it gates ACTION_MOVE.
	 */
	private boolean mSelected = false;

	public ColorPickerView(Context context) {
		this(context, null);
	}

	public ColorPickerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(strokeWidth);
		mPaint.setColor(strokeColor);
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		ratio = Tools.getPixelRatio(context);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ColorPickerView);
		// Attributes are read by raw index 0, 1, 2, so their order in R.styleable.ColorPickerView
		// decides which value lands where.
		strokeColor = a.getColor(0, strokeColor);
		mPaint.setColor(strokeColor);
		// Read before onMeasure, which scales it into BUTTON_RADIUS.
		FIXED_BUTTON_RADIUS = a.getFloat(1, FIXED_BUTTON_RADIUS);
		INIT_PICKER_ANGLE = a.getFloat(2, INIT_PICKER_ANGLE);
		a.recycle();

		if (isInEditMode()) {
			return;
		}
	}

	// 可直接通过angle获取点
	private PointF getPointByAngle(PointF center, float radius, double angle) {
		// Angle is in radians from the +x axis; screen y grows downward, so positive angles turn
		// clockwise. Example: centre (600,600), radius 357, π/4 gives about (852.4, 852.4).
		PointF pointF = new PointF();
		pointF.x = center.x + (float) Math.cos(angle) * radius;
		pointF.y = center.y + (float) Math.sin(angle) * radius;

		return pointF;
	}

	private void initParameters() {

		REF_CENTER_POINT = new PointF(WIDTH / 2, HEIGHT / 2);
		// With y pointing down, the default 45 degrees puts the button below and right of the
		// centre.
		CP_BUTTON_START_POINT = getPointByAngle(REF_CENTER_POINT, RADIUS_1,
				Math.toRadians(INIT_PICKER_ANGLE));

		mActiveRectF = new RectF(REF_CENTER_POINT.x - RADIUS_1,
				REF_CENTER_POINT.y - RADIUS_1, REF_CENTER_POINT.x + RADIUS_1,
				REF_CENTER_POINT.y + RADIUS_1);
        Path mPath = new Path();
        mPath.addCircle(REF_CENTER_POINT.x, REF_CENTER_POINT.y, RADIUS_1, Path.Direction.CW);

		// setPath clips the circle path to its bounding square, giving the disc as a pixel region
		// that onTouchEvent uses to decide whether to keep a gesture.
		mActiveRegion = new Region();
		mActiveRegion.setPath(mPath, new Region((int) mActiveRectF.left,
				(int) mActiveRectF.top, (int) mActiveRectF.right,
				(int) mActiveRectF.bottom));

		// A new button is made on every size change, so it returns to INIT_PICKER_ANGLE.
		mCPBtn = new ColorPickerButton(CP_BUTTON_START_POINT, BUTTON_RADIUS);
	}

	public PointF getStartPickerPositioin() {
		if (mCPBtn != null) {
			// Returns the button's live PointF, which setPosition mutates and updatePosition
			// replaces.
			return mCPBtn.Position;
		}

		return null;
	}

	private class ColorPickerButton {
		public PointF Position;
		public float Radius;

		/**
		 * The constructor sets this to the radius, so the hit box is a square of half-side 2 ×
		 * Radius.
		 */
		private float adjustLength = 10;

		public ColorPickerButton(PointF position, float radius) {
			Position = position;
			Radius = radius;
			adjustLength = radius;
		}

		public boolean contains(int x, int y) {
			// Example: Position (852,852), Radius 40 accepts x and y from 772 to 932.
			if (x >= (Position.x - Radius - adjustLength)
					&& x <= (Position.x + Radius + adjustLength)
					&& y >= (Position.y - Radius - adjustLength)
					&& y <= (Position.y + Radius + adjustLength)) {
				return true;
			}
			return false;
		}

		public void draw(Canvas canvas) {
			canvas.drawCircle(Position.x, Position.y, Radius, mPaint);
		}

		// 设置按钮位置，默认都在圆周上
		public void setPosition(int x, int y, boolean flag) {

			double spanX = x - REF_CENTER_POINT.x;
			double spanY = y - REF_CENTER_POINT.y;

			double distance = Math.sqrt(spanX * spanX + spanY * spanY);
			// atan2 gives the direction from the touch to the centre; adding π turns it around to
			// point from the centre to the touch, in the range (0, 2π]. A touch straight below the
			// centre gives -π/2 + π = π/2, that is 90 degrees; one straight right gives 360.
			double polarAngle = Math.PI
					+ Math.atan2(REF_CENTER_POINT.y - y, REF_CENTER_POINT.x - x);
			// The point is projected onto the circle whatever the touch distance, so the button
			// never leaves the track.
			Position.x = (float) (REF_CENTER_POINT.x + Math.cos(polarAngle)
					* RADIUS_1);
			Position.y = (float) (REF_CENTER_POINT.y + Math.sin(polarAngle)
					* RADIUS_1);

			if (mColorChangedListener != null) {
				// flag is false for drag updates and true for the release.
				mColorChangedListener.onColorPickerPositionChanged(Position.x,
						Position.y, Math.toDegrees(polarAngle), flag);
			}
		}

		public void updatePosition(float angle) {
			Position = getPointByAngle(REF_CENTER_POINT, RADIUS_1,
					Math.toRadians(angle));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mCPBtn.draw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int defaultWidth = (int) (1200f * ratio);
		final int defaultHeight = (int) (1200f * ratio);

		RADIUS_1 = FIXED_RADIUS * ratio;
		BUTTON_RADIUS = FIXED_BUTTON_RADIUS * ratio;

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width = defaultWidth;
		int height = defaultHeight;

		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(defaultWidth, widthSize);
		}

		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(defaultHeight, heightSize);
		}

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
		case MotionEvent.ACTION_DOWN:
			xTouch = (int) event.getX(0);
			yTouch = (int) event.getY(0);
			// A drag counts only if it starts inside the button's hit box.
			mSelected = mCPBtn.contains(xTouch, yTouch);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			Log.w(TAG, "Move");
			if (mSelected) {
				mCPBtn.setPosition((int) event.getX(0), (int) event.getY(0),
						false);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			Log.w(TAG, "Motion Up");
			xTouch = (int) event.getX(0);
			yTouch = (int) event.getY(0);
			// Unlike a move, a release always repositions the button and reports with flag true,
			// even when the gesture did not start on the button.
			mCPBtn.setPosition((int) event.getX(0), (int) event.getY(0), true);
			mSelected = false;
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
			Log.w(TAG, "Motion Cancel");
			xTouch = (int) event.getX(0);
			yTouch = (int) event.getY(0);
			mSelected = false;
			invalidate();
			break;
		}

		// If super does not consume the event, a down outside the disc and off the button returns
		// false, so the rest of that gesture never reaches this view.
		boolean result = mSelected || mActiveRegion.contains((int) (event.getX(0)),
				(int) (event.getY(0)));
		return super.onTouchEvent(event) ? true : result;
	}

	public void setColorPickerChangedListener(OnColorChangedListener listener) {
		mColorChangedListener = listener;
	}

	/**
	 * 设置按钮初始位置
	 * 
	 * @param angle
	 */
	public void setInitAngle(float angle) {
		// Angles outside 0 to 360 are ignored without notice.
		if (angle < 0 || angle > 360) {
			return;
		}

		// Stored so the next initParameters also starts from it.
		INIT_PICKER_ANGLE = angle;

		// Before layout there is no button yet; the stored angle then takes effect when one is
		// built.
		if (mCPBtn != null) {
			mCPBtn.updatePosition(INIT_PICKER_ANGLE);
			invalidate();
		}
	}
}
