/*
 * Lays its children side by side, each one layout-width wide, and scrolls horizontally so exactly
 * one child fills the view. mCurScreen is the page index that onLayout scrolls to and that
 * setToScreen changes. setToScreen starts a Scroller animation, and computeScroll applies it frame
 * by frame. Touch handling works in two stages: onInterceptTouchEvent claims a horizontal drag
 * from the children, then onTouchEvent moves the content with the finger. On release it snaps to a
 * page chosen by fling speed or by position, and both listeners hear of any page change.
 */
package com.letv.yiboxuetang.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分页容器：每个子View占满一屏，左右滑动或 setToScreen 翻页，翻页后通知监听者
 */
public class ScrollLayout extends ViewGroup {

	public interface OnScreenChangeListener {
		void onScreenChange(int currentIndex);
	}

	public interface OnScreenChangeListenerDataLoad {
		void onScreenChange(int currentIndex);
	}

	/**
	 * Fling threshold in pixels per second, because onTouchEvent computes velocity per 1000 ms.
	 */
	private static final int SNAP_VELOCITY = 600;

	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop;
	private int mCurScreen;
	private float mLastMotionX;
	private boolean mDragging;
	private OnScreenChangeListener onScreenChangeListener;
	private OnScreenChangeListenerDataLoad onScreenChangeListenerDataLoad;

	public ScrollLayout(Context context) {
		this(context, null);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Each child gets the layout's own measure specs, so each can be as wide as the whole
			// layout, which is one page.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i spans x from i*width to (i+1)*width; with width 1080, child 2 spans 2160 to
			// 3240.
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// Re-applies the page offset after every layout, so a size change keeps the current page
		// in view.
		scrollTo(mCurScreen * width, 0);
	}

	public int getCurScreen() {
		return mCurScreen;
	}

	public int getCurrentScreenIndex() {
		return mCurScreen;
	}

	public void setOnScreenChangeListener(OnScreenChangeListener listener) {
		onScreenChangeListener = listener;
	}

	public void setOnScreenChangeListenerDataLoad(OnScreenChangeListenerDataLoad listener) {
		onScreenChangeListenerDataLoad = listener;
	}

	/** 滑动到指定页（越界时取首页或末页），页码变化时通知监听者 */
	public void setToScreen(int whichScreen) {
		// Clamps to a valid page: with 3 children, 5 becomes 2 and -1 becomes 0; with no children,
		// min gives -1 and max turns it into 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int dx = whichScreen * getWidth() - getScrollX();
		// Duration in milliseconds equals the distance in pixels, so a 1080 px move takes 1080 ms.
		mScroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
		invalidate();
		// Listeners are told as soon as the target page changes, while the animation is only
		// starting; snapping back to the same page tells no one.
		if (whichScreen != mCurScreen) {
			mCurScreen = whichScreen;
			if (onScreenChangeListener != null) {
				onScreenChangeListener.onScreenChange(mCurScreen);
			}
			if (onScreenChangeListenerDataLoad != null) {
				onScreenChangeListenerDataLoad.onScreenChange(mCurScreen);
			}
		}
	}

	@Override
	public void computeScroll() {
		// Returns true while the animation runs; each frame scrolls to the new x and asks for
		// another frame until it ends.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			// A touch that lands while an animation is still running is claimed at once, so the
			// child never gets that press.
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Movement beyond the touch slop turns the gesture into a page drag, and the children
			// get no more of it.
			if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
				mDragging = true;
			}
			break;
		default:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger right makes x larger and scrollX smaller, so the content follows
			// the finger.
			scrollBy((int) (mLastMotionX - x), 0);
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocityX = mVelocityTracker.getXVelocity();
			// A fast move to the right goes to the previous page, and a fast move to the left goes
			// to the next; setToScreen clamps both at the ends.
			if (velocityX > SNAP_VELOCITY) {
				setToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY) {
				setToScreen(mCurScreen + 1);
			} else {
				// With no fling, this picks the page that covers most of the view: width 1080 and
				// scrollX 1700 give (1700+540)/1080 = 2. Zero width keeps the current page and
				// avoids dividing by zero.
				setToScreen(getWidth() == 0 ? mCurScreen : (getScrollX() + getWidth() / 2) / getWidth());
			}
			// The tracker is released at the end of each gesture, and the next event obtains a
			// fresh one.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		return true;
	}
}
