/*
 * Draws a one-week calendar strip: a row of weekday names, then seven day-of-month numbers, with
 * circles marking today and the touched day, an icon under days that have tasks, and a line under
 * the current day. onSizeChanged stores the view size and calls initParameters, which builds
 * mVisibleWeekList from mToday and gives each day its circle and hit rectangle; onDraw then paints
 * from that list. A down-touch goes through selectOnMonthDayEvent, which updates Selected and
 * currentIndex and calls the listener. setTaskDays marks days whose "yyyy-MM-dd" text is in the
 * list, and setmDisplayMetrics rescales the font sizes used by later draws.
 */
package com.letv.yiboxuetang.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.letv.yiboxuetang.LeXiaoXiaoBanApp;
import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.model.LeMachine;
import com.letv.yiboxuetang.model.LeUser;
import com.letv.yiboxuetang.util.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WeekCalendar extends View {
	private enum DayShape {
		None, Circle, Rectangle
	}

	private enum Orientation {
		None, Horizontal, Vertical
	}

	/**
	 * Turns a fling into a swipe direction on the axis with the larger movement; the four swipe
	 * hooks are empty here.
	 */
	private class GestureListener extends
			GestureDetector.SimpleOnGestureListener {
		private static final int SWIPE_THRESHOLD = 100;
		private static final int SWIPE_VELOCITY_THRESHOLD = 100;

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true from onDown lets the detector keep following the gesture so onFling
			// can be reported.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean result = true;
			try {
				float diffY = e2.getY() - e1.getY();
				float diffX = e2.getX() - e1.getX();

				// Example: diffX -150, diffY 40, velocityX -800 gives a horizontal swipe past both
				// thresholds, so onSwipeLeft runs.
				if (Math.abs(diffX) > Math.abs(diffY)) {
					if (Math.abs(diffX) > SWIPE_THRESHOLD
							&& Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
						if (diffX > 0) {
							onSwipeRight();
						} else {
							onSwipeLeft();
						}
					}
				} else {
					if (Math.abs(diffY) > SWIPE_THRESHOLD
							&& Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
						if (diffY > 0) {
							onSwipeBottom();
						} else {
							onSwipeTop();
						}
					}
				}
			} catch (Exception exception) {
				exception.printStackTrace();
				result = false;
			}
			return result;
		}

		public void onSwipeBottom() {
		}

		public void onSwipeLeft() {
		}

		public void onSwipeRight() {
		}

		public void onSwipeTop() {
		}
	}

	/**
	 * Scale factor set by updateTextSize: the smaller of screen width over 1080 and screen height
	 * over 1920.
	 */
	float RATIO;
	
	/**
	 * Share of the view height for each band: the weekday row takes 0.25 and the day-number row
	 * 0.5.
	 */
	private static final float MONTH_DAY_HEIGHT_RATIO = 0.5f;
	private static final float MONTH_HEIGHT_RATIO = 0.25f;
	private static final float WEEK_DAY_HEIGHT_RATIO = 0.25f;

	private final int DAYS_PER_PAGE = 7;
	private static final int FIVE_DAYS_PER_PAGE = 5;
	private static final int THREE_DAYS_PER_PAGE = 3;
	private static final int SEVEN_DAYS_PER_PAGE = 7;
	private int mCalendarBackgroundColor;

	private final int mWeekDayColor = 0xff6CC0FF;
	private final int mMonthDayColor = 0xff0C97FF;
	private final int mMonthColor = 0xffffffff;
	private final int mTodayHighlightColor = 0xffffff00;
	private final int mSelectedHighlightColor = 0xff888888;
	private final DayShape mDayShape = DayShape.Circle;
	private final float FIRST_MONTH_DAY_COLUMN_GAP = 8;

	private int mDayColor;
	private final float mWeekDayStrokeWidth = 3;
	private float mWeekDayFontSize = 40;
	private final float mMonthDayStrokeWidth = 5;
	private final float mCircleStrokeWidth = 5;
	private float mMonthDayFontSize = 40;
	private final float mMonthStrokeWidth = 5;

	private final float mHeaderLineStrokeWidth = 5;
	private final int mHeaderLineColor = 0xffffffff;
	private final String[] WEEK_DAY_NAME_LIST = { "日", "一", "二", "三", "四", "五",
			"六", };

	private final int mFirstDayOfWeek = Calendar.SUNDAY;

	private float mWidthPerRect;
	private float mCalendarWidth;
	private float mCalendarHeight;
	private float mCalendarXOffset;
	private float mCalendarYOffset;
	private float mRectWidth;
	private float mRectHeight;
	private float mWeekDayRectWidth;
	private float mWeekDayRectHeight;
	private float mMonthDayRectWidth;
	private float mMonthDayRectHeight;
	private float mMonthRectWidth;
	private float mMonthRectHeight;

	@Deprecated
	private float mScreenWidth;
	@Deprecated
	private float mScreenHeight;

	private Calendar mToday;
	private List<MonthDayEvent> mVisibleWeekList;

	/**
	 * Stays on the real current date while mToday is moved by the neighbor-week and neighbor-month
	 * methods, so the today highlight does not follow paging.
	 */
	private Calendar mResevedToday;

	private float mMonthFontSize = 40;

	private DisplayMetrics mDisplayMetrics;

	private OnMonthDayClickListener mOnMonthDayClickListner;
	private LeMachine mBaby;
	/**是否有对应的任务集合**/
	public ArrayList<String> taskDays;
	/**
	 * Index into mVisibleWeekList of the day drawn with the underline: today after layout, then
	 * the last day picked through a touch with a listener set.
	 */
	private int currentIndex;
	private int lastIndex;
	//已完成的图标
	private Bitmap bmpComplete;
	private static final int PADDING_TOP=10;

	public WeekCalendar(Context context) {
		// Each constructor in the chain also calls init, so a view built here runs init three
		// times and reads today, the user and the bitmap each time.
		this(context, null);
		init();

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
	}

	public WeekCalendar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		init();
	}

	public WeekCalendar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void drawHeaderLine(Canvas canvas) {
		float startX = getPaddingLeft();
		float startY = getPaddingTop();
		float endX = startX + mCalendarWidth;
		float endY = startY;

		Paint paint = new Paint();
		paint.setStrokeWidth(5.0F);
		paint.setColor(mHeaderLineColor);
		canvas.drawLine(startX, startY, endX, endY, paint);
	}

	private void drawMonthDayRegion(Canvas canvas) {
		Paint paint = new Paint();
		paint.setTextSize(mMonthDayFontSize);
		paint.setAntiAlias(true);

		// One Path is reused for every highlighted day; reset clears the previous circle before
		// the next is added.
		final Path mPath = new Path();

		for (int i = 0; i < mVisibleWeekList.size(); i++) {
			final RectF rectangleF = mVisibleWeekList.get(i).eventRectF;

			paint.setStrokeWidth(5.0F);

			// Selected wins over today: a cell that is both gets only the selected color.
			if (mVisibleWeekList.get(i).Selected
					|| isSameDay(mVisibleWeekList.get(i).Cal, mResevedToday)) {

				if (mVisibleWeekList.get(i).Selected) {
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(mSelectedHighlightColor);
					// save and restore undo the translate and the clip, so later cells draw in
					// view coordinates.
					canvas.save();
					final float cX = mVisibleWeekList.get(i).CX;
					final float cY = mVisibleWeekList.get(i).CY;
					final float radius = mVisibleWeekList.get(i).Radius;

					canvas.translate(cX, cY);
					mPath.reset();
					mPath.addCircle(0, 0, radius, Path.Direction.CW);
					canvas.clipPath(mPath);
					canvas.drawPath(mPath, paint);
					canvas.restore();

				} else {

					// Today
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(mTodayHighlightColor);
					canvas.save();
					final float cX = mVisibleWeekList.get(i).CX;
					final float cY = mVisibleWeekList.get(i).CY;
					final float radius = mVisibleWeekList.get(i).Radius;

					canvas.translate(cX, cY);
					mPath.reset();
					mPath.addCircle(0, 0, radius, Path.Direction.CW);
					canvas.clipPath(mPath);
					canvas.drawPath(mPath, paint);
					canvas.restore();
				}

				// Days before mBaby.dob keep their circle but draw the number in gray.
				if (mVisibleWeekList.get(i).isGrayDate) {
					paint.setColor(0xffA9A9A9);
				} else {
					paint.setColor(mMonthDayColor);
				}
				paint.setStrokeWidth(5.0f);
				drawTextWithinRect(canvas,
						String.valueOf(mVisibleWeekList.get(i).CurrentDayOfMonth), paint,
						rectangleF, false);

			} else {

				paint.setStyle(Paint.Style.STROKE);

				if (mVisibleWeekList.get(i).isGrayDate) {
					paint.setColor(0xffA9A9A9);
				} else {
					paint.setColor(mMonthDayColor);
				}
				final float cX = mVisibleWeekList.get(i).CX;
				final float cY = mVisibleWeekList.get(i).CY;
				final float radius = mVisibleWeekList.get(i).Radius;
				paint.setStyle(Paint.Style.FILL);
				paint.setStrokeWidth(5.0F);
				drawTextWithinRect(canvas,
						String.valueOf(mVisibleWeekList.get(i).CurrentDayOfMonth), paint,
						rectangleF, false);
			}
			//绘制是否有任务
			if(bmpComplete!=null && mVisibleWeekList.get(i).hasTask){
				// Centers the icon under the cell's rectangle and places it 6 pixels below its
				// bottom edge.
				canvas.drawBitmap(bmpComplete,(mVisibleWeekList.get(i).eventRectF.left+mVisibleWeekList.get(i).eventRectF.right)/2 - bmpComplete.getWidth()/2.0F , mVisibleWeekList.get(i).eventRectF.bottom + 6.0F, paint);
			}
		}
		// The underline reuses the last paint color and the 5-pixel stroke and sits 3 pixels below
		// the current cell's rectangle.
		canvas.drawLine(mVisibleWeekList.get(currentIndex).eventRectF.left, mVisibleWeekList.get(currentIndex).eventRectF.bottom+3,
				mVisibleWeekList.get(currentIndex).eventRectF.right,mVisibleWeekList.get(currentIndex).eventRectF.bottom+3, paint);
	}

	private void drawMonthRegion(Canvas canvas) {
		final float startX = getPaddingLeft();
		final float startY = getPaddingTop();
		final float leftTopY = startY + mWeekDayRectHeight + mMonthDayRectHeight;

		Paint paint = new Paint();
		paint.setStrokeWidth(5.0f);
		paint.setTextSize(mMonthFontSize);
		paint.setAntiAlias(true);
		paint.setColor(Color.BLUE);
	}

	private void drawTextWithinRect(final Canvas canvas, final String text,
			final Paint paint, final RectF rectangleF, boolean withinBounds) {
		final Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
		// Centers the font's full top-to-bottom box in the rectangle; fontMetricsInt.top is
		// negative, so subtracting it moves down to the baseline. Example: rectangle top 100,
		// height 40, metrics top -30 and bottom 8 give (40 - 8 - 30) / 2 = 1, so baseline 131 and
		// glyphs span 101 to 139.
		final float baseline = rectangleF.top
				+ (rectangleF.bottom - rectangleF.top
						- fontMetricsInt.bottom
						+ fontMetricsInt.top) / 2.0F
				- fontMetricsInt.top;

		paint.setTextAlign(withinBounds ? Paint.Align.LEFT : Paint.Align.CENTER);

		int width = 0;
		// With withinBounds, the text is left-aligned and shifted left by half its measured glyph
		// width, centering the actual ink instead of the advance width.
		if (withinBounds) {
			final Rect rect = new Rect();
			paint.getTextBounds(text, 0, text.length(), rect);
			width = rect.width() / 2;
		}

		canvas.drawText(text, rectangleF.centerX() - width, baseline,
				paint);
	}

	private void drawWeekDayRegion(Canvas canvas) {
		final float startX = getPaddingLeft();
		// The weekday names start PADDING_TOP pixels lower than the day cells' origin in
		// initParameters, which uses the plain top padding.
		final float startY = getPaddingTop()+PADDING_TOP;

		Paint paint = new Paint();
		paint.setStrokeWidth(mWeekDayStrokeWidth);
		paint.setTextSize(mWeekDayFontSize);
		paint.setAntiAlias(true);

		RectF rectangleF;

		paint.setColor(mWeekDayColor);

		float left = startX, top = startY;
		for (int i = 0; i < WEEK_DAY_NAME_LIST.length; i++) {
			rectangleF = new RectF(left, top, left + mWeekDayRectWidth, top
					+ mWeekDayRectHeight);
			left += mWeekDayRectWidth;

			drawTextWithinRect(canvas, WEEK_DAY_NAME_LIST[i], paint,
					rectangleF, true);
		}
	}

	/**
	 * Builds seven consecutive days from the first day of mToday's week; each event gets its own
	 * clone, so the later cal.add does not move stored dates.
	 */
	private List<MonthDayEvent> getCurrentWeek() {
		List<MonthDayEvent> events = new ArrayList<MonthDayEvent>();

		Calendar cal = (Calendar) mToday.clone();
		// The week starts at mFirstDayOfWeek, matching WEEK_DAY_NAME_LIST, which starts
		// with Sunday.
		cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());

		for (int i = 0; i < DAYS_PER_PAGE; i++) {
			final MonthDayEvent event = new MonthDayEvent();
			event.CurrentDayOfMonth = cal.get(Calendar.DATE);
			event.Cal = (Calendar) cal.clone();

			events.add(event);

			cal.add(Calendar.DATE, 1);
		}

		return events;
	}

	/**
	 * Moves mToday by one month and refills the existing events in place with the week holding the
	 * new date; rectangles and circle sizes stay, and every Selected flag is cleared.
	 */
	private List<MonthDayEvent> getNeighborMonthWeekList(boolean flag) {
		if (flag) {
			mToday.add(Calendar.MONTH, 1);
		} else {
			mToday.add(Calendar.MONTH, -1);
		}
		Calendar cal = (Calendar) mToday.clone();
		cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());

		final int count = DAYS_PER_PAGE;

		for (int i = 0; i < count; i++) {
			mVisibleWeekList.get(i).Cal = (Calendar) cal.clone();
			mVisibleWeekList.get(i).CurrentDayOfMonth = cal
					.get(Calendar.DATE);
			mVisibleWeekList.get(i).Selected = false;

			cal.add(Calendar.DATE, 1);
		}
		invalidate();

		return mVisibleWeekList;
	}
	/**
	 * Same as the month version but steps mToday by seven days, so the strip shows the next or
	 * previous week.
	 */
	private List<MonthDayEvent> getNeighborWeekList(boolean flag) {
		if (flag) {
			mToday.add(Calendar.DAY_OF_YEAR, 7);
		} else {
			mToday.add(Calendar.DAY_OF_YEAR, -7);
		}
		Calendar cal = (Calendar) mToday.clone();
		cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());

		final int count = DAYS_PER_PAGE;

		for (int i = 0; i < count; i++) {
			mVisibleWeekList.get(i).Cal = (Calendar) cal.clone();
			mVisibleWeekList.get(i).CurrentDayOfMonth = cal
					.get(Calendar.DATE);
			mVisibleWeekList.get(i).Selected = false;

			cal.add(Calendar.DATE, 1);
		}
		invalidate();

		return mVisibleWeekList;
	}

	private void init() {
		// mToday gets the Sunday first day of week before any week is built, so DAY_OF_WEEK
		// lookups start the row on Sunday.
		mToday = Calendar.getInstance();
		mToday.setFirstDayOfWeek(mFirstDayOfWeek);
		mResevedToday = (Calendar) mToday.clone();
		LeUser u=LeXiaoXiaoBanApp.getInstance().getUser_2();
		// Without a user, mBaby stays null and no day is grayed.
		if(Tools.isNotEmpty(u)){
			mBaby=u.machine;
		}
		bmpComplete=BitmapFactory.decodeResource(getResources(), R.drawable.aa);
	}

	/**
	 * Recomputes all layout from the current mCalendarWidth and mCalendarHeight and rebuilds the
	 * week from mToday, so it must run after the size is known.
	 */
	private void initParameters() {
		final int count = DAYS_PER_PAGE;
		mWidthPerRect = mCalendarWidth / count;

		mWeekDayRectWidth = mCalendarWidth / count;
		mWeekDayRectHeight = mCalendarHeight * WEEK_DAY_HEIGHT_RATIO;

		mMonthDayRectWidth = mCalendarWidth / count;
		mMonthDayRectHeight = mCalendarHeight * MONTH_DAY_HEIGHT_RATIO;

		mMonthRectWidth = mCalendarWidth;
		mMonthRectHeight = mCalendarHeight * MONTH_HEIGHT_RATIO;

		mVisibleWeekList = new ArrayList<MonthDayEvent>();

		mVisibleWeekList = getCurrentWeek();

		final float startX = getPaddingLeft();
		final float startY = getPaddingTop();
		final float leftTopY = startY + mWeekDayRectHeight;

		// Day circles start FIRST_MONTH_DAY_COLUMN_GAP pixels right of the padding, so each circle
		// is offset from its weekday label above.
		float left = startX + FIRST_MONTH_DAY_COLUMN_GAP;
		float top = leftTopY;
		// Example for 1080 x 280: the cell width is about 154 and mMonthDayRectHeight is 140, so halfS
		// is 140 / 2 = 70.
		final float halfS = mMonthDayRectWidth < mMonthDayRectHeight ? mMonthDayRectWidth
				/ 2.0f
				: mMonthDayRectHeight / 2.0f;

		for (int i = 0; i < mVisibleWeekList.size(); i++) {
			final float cX = left + halfS;
			final float cY = top + halfS;
			left += mMonthDayRectWidth;

			// Rect
			RectF rectF = new RectF(cX - halfS / 2 - halfS / 5, cY - halfS / 2
					- halfS / 5, cX + halfS / 2 + halfS / 5, cY + halfS / 2
					+ halfS / 5);

			mVisibleWeekList.get(i).eventRectF = rectF;
			mVisibleWeekList.get(i).CX = cX;
			mVisibleWeekList.get(i).CY = cY;
			mVisibleWeekList.get(i).Radius = halfS;

			// currentIndex keeps its old value when the real today is not in the built week.
			if (isSameDay(mVisibleWeekList.get(i).Cal, mResevedToday)) {
				currentIndex = i;
			}
		}
		//设置灰色的部分,根据baby的生日，小于生日就是灰色的
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		if (Tools.isNotEmpty(mVisibleWeekList)) {
			for (MonthDayEvent me : mVisibleWeekList) {
				String time = sdf.format(me.Cal.getTime());
				// String comparison works as date order here only because both sides are
				// zero-padded "yyyy-MM-dd" text; this pass only sets gray, never clears it.
				if (mBaby != null && time.compareTo(mBaby.dob) < 0) {
					me.isGrayDate = true;
				}
			}
		}
	}

	/**
	 * Matches on year and day of year; the same day of year in different years is not the same
	 * day.
	 */
	private boolean isSameDay(Calendar cal1, Calendar cal2) {
		if (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
				&& cal1.get(Calendar.DAY_OF_YEAR) == cal2
						.get(Calendar.DAY_OF_YEAR)) {
			return true;
		} else {
			return false;
		}
	}

	
	private void selectOnMonthDayEvent(float x, float y) {
		// Gray days are skipped, so their Selected flag is left unchanged and they can never be
		// picked.
		for (int i = 0; i < mVisibleWeekList.size(); i++) {
			MonthDayEvent Event = mVisibleWeekList.get(i);
			if(Event.isGrayDate)continue;
			Event.Selected = Event.eventRectF.contains(x, y);
			// Without a listener the hit cell still becomes Selected but currentIndex and
			// weekindex are not updated.
			if (Event.Selected && mOnMonthDayClickListner != null) {
				Event.weekindex=i;
				currentIndex=i;
				mOnMonthDayClickListner.onMonthDayClick(Event);
			}
			
		}
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	

	public int getLastIndex() {
		return lastIndex;
	}

	public ArrayList<String> getTaskDays() {
		return taskDays;
	}

	public DisplayMetrics getmDisplayMetrics() {
		return mDisplayMetrics;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawWeekDayRegion(canvas);
		drawMonthDayRegion(canvas);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean consume = false;
		// Only the down action is handled; the selection and redraw happen as soon as a finger
		// lands.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			consume = true;
			selectOnMonthDayEvent(event.getX(), event.getY());

			invalidate();
		}

		return consume;
	}

	public void setLastIndex(int lastIndex) {
		this.lastIndex = lastIndex;
	}

	public void setOnMonthDayClickListner(
			OnMonthDayClickListener onMonthDayClickListener) {
		this.mOnMonthDayClickListner = onMonthDayClickListener;
	}

	/**
	 * Recomputes hasTask for every visible day, clearing it first so days dropped from the list
	 * lose the icon; a null or empty list clears all icons.
	 */
	public void setTaskDays(ArrayList<String> taskDays) {
		this.taskDays = taskDays;
		//设置灰色的部分
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		if (Tools.isNotEmpty(mVisibleWeekList)) {
			for (MonthDayEvent me : mVisibleWeekList) {
				String time = sdf.format(me.Cal.getTime());
				me.hasTask = false;
				if (taskDays != null && !taskDays.isEmpty()
						&& taskDays.contains(time)) {
					me.hasTask = true;
				}
				if (mBaby != null && time.compareTo(mBaby.dob) < 0) {
					me.isGrayDate = true;
				}
			}
		}
		invalidate();
	}

	public void setmDisplayMetrics(DisplayMetrics displayMetrics) {
		this.mDisplayMetrics = displayMetrics;
		updateTextSize();
	}
	
	/**
	 * Example: 720 by 1280 gives RATIO 0.667, so weekday text 23, day numbers 36 and month text
	 * 27; a null metrics object leaves sizes unchanged.
	 */
	private void updateTextSize(){
		if (mDisplayMetrics != null) {
			RATIO = Math.min((float) mDisplayMetrics.widthPixels / 1080,
					(float) mDisplayMetrics.heightPixels / 1920);
			mWeekDayFontSize = Math.round(34 * RATIO);
			mMonthDayFontSize = Math.round(54 * RATIO);
			mMonthFontSize = Math.round(40 * RATIO);
		} 
	}

	/**
	 * An exact size is used as given; wrap content is capped at 300 by 280; an unspecified size
	 * gets exactly 300 by 280.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width;
		int height;

		// Measure Width
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(300, widthSize);
		} else {
			width = 300;
		}

		// Measure Height
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(280, heightSize);
		} else {
			height = 280;
		}

		setMeasuredDimension(width, height);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// The whole view area is the calendar; padding only shifts the drawing origin.
		mCalendarWidth = w;
		mCalendarHeight = h;

		initParameters();

		mScreenWidth = w;
		mScreenHeight = h;
	}

}
