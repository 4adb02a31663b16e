/*
 * A pull-to-refresh LinearLayout: a header inflated from refresh_item is added first with a
 * negative top margin equal to its own height, so it sits hidden above the content. While
 * refreshing is enabled, a downward drag with the first ScrollView or ListView in the hierarchy at
 * its top moves the header's top margin by 0.3 of the finger distance. On release, a margin past
 * zero calls refresh(), which plays the loading animation, shows the whole header and calls the
 * listener. Otherwise the Scroller animates the margin back. finishRefresh() stores the current
 * time under a key built from the id and hides the header again.
 */
package com.letv.yiboxuetang.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.util.BasePreference;
import com.letv.yiboxuetang.util.Tools;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 自定义下拉刷新视图
 */
public class RefreshableView extends LinearLayout {

    /**
     * Reads the attribute at styleable index 0 as an integer into layoutId. init() must run before
     * setLayout(), because setLayout() re-adds refreshView after clearing the children. In edit
     * mode it returns early, so scroller and the header stay unset.
     */
    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (isInEditMode()) {
            return;
        }

        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.RefreshableView, R.attr.refreshableViewStyle, 0);
        if (ta != null) {
            int N = ta.getIndexCount();
            for (int i = 0; i < N; ++i) {
                int paramNumber = ta.getIndex(i);
                switch (paramNumber) {
                case 0:
                    layoutId = ta.getInteger(paramNumber, -1);
                    break;
                    default:break;
                }
            }
        }
        if (ta != null) {
            ta.recycle();
        }
        init();
        setLayout(layoutId);
    }

    /**
     * Months count as 30 days and years as 360 days; refreshUpdatedAtValue() uses these bounds to
     * choose the unit of the elapsed-time text.
     */
    public static final long ONE_YEAR = 12 * 30 * 24 * 60 * 60 * 1000L;
    public static final long ONE_MONTH = 30 * 24 * 60 * 60 * 1000L;
    public static final long ONE_DAY = 24 * 60 * 60 * 1000L;
    public static final long ONE_HOUR = 60 * 60 * 1000L;
    public static final long ONE_MINUTE = 60 * 1000L;
    public static final int ID_MAINPAGE = 0;

    /** 移动因子 */
    private static final float MOVEMENT_FACTOR = 0.3f;
    /** 上次更新时间的存储键前缀 */
    private static final String UPDATED_AT = "updated_at";
    /** 向上的箭头 */
    private static int ARROW_UP = 1;
    /** 向下的箭头 */
    private static int ARROW_DOWN = 0;
    /** 记录上一次的位置 */
    private int lastY = Integer.MIN_VALUE;
    /**
     * Set only on ACTION_DOWN in onInterceptTouchEvent, where it is used to tell horizontal swipes
     * from vertical drags.
     */
    private int lastX;
    /** 滚动对象 */
    private Scroller scroller;
    /** 下拉刷新的视图 */
    private View refreshView;
    /** 刷新图标 */
    private ImageView refreshing_icon;
    /**
     * Frame animation taken from the icon's background; refresh() starts it and doMovement() stops
     * it on every drag step.
     */
    private AnimationDrawable refreshingAnim;
    /** 刷新视图隐藏时的上边距 */
    private int refreshMargetTop;
    /** 是否正在刷新 */
    private boolean isRefreshing = false;
    /** 刷新监听器 */
    private RefreshListener refreshListener;
    /** 箭头的方向 */
    private int arrowDirection = ARROW_DOWN;
    /**
     * When non-null, doMovement() rebuilds refreshTimeText from this value on each drag step.
     */
    private Long refreshTime = null;
    private int layoutId = -1;
    /****************************Refresh*******************************/
    /** 是否开启刷新功能 */
    private boolean isRefreshEnabled = false;

    /** 可滚动的View */
    private View mScorllableView;
    /**
     * Minimum vertical distance from the down point before onInterceptTouchEvent claims a drag.
     */
    private int touchSlop;
    /**
     * Once true, later ACTION_MOVE events are intercepted without further checks, and onTouchEvent
     * moves the header.
     */
    private boolean isBeingDragged = false;

    /** 上次刷新时间 */
    private long lastUpdateTime;

    private boolean isShowRefreshTime = true;

    /**
     * Appended to UPDATED_AT to form the preference key, so views given different ids keep
     * separate last-update times.
     */
    private int mId = -1;

    /**
     * 刷新监听器
     */
    public interface RefreshListener {
        void onRefresh(RefreshableView refreshableView);
    }

    private String refreshTimeText;

    private String refreshText;

    public interface Refreshable{
        boolean canFlickDown();
    }

    /**
     * Builds the hidden header and its loading animation. It is called once from the constructor.
     */
    private void init() {
        scroller = new Scroller(getContext());

        if (isInEditMode()) {
            return;
        }
        refreshView = LayoutInflater.from(getContext()).inflate(
                R.layout.refresh_item, this, false);

        arrowDirection = ARROW_DOWN;

        refreshing_icon = (ImageView) refreshView
                .findViewById(R.id.refreshing_icon);

         // The header is 50dp tall. At a density of 2 that is 100px, so refreshMargetTop is -100
         // and the header height is 100.
         refreshMargetTop = -Tools.getPixelByDip(getContext(), 50);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, -refreshMargetTop);
        lp.topMargin = refreshMargetTop;
        refreshView.setLayoutParams(lp);
        lp.gravity = Gravity.CENTER;
        addView(refreshView);

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        refreshText = getContext().getString(R.string.refresh_text);
        this
                .setLayoutParams(new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT));

        refreshing_icon.setBackgroundResource(R.drawable.anim_loading_3);
        refreshingAnim = (AnimationDrawable) refreshing_icon.getBackground();
    }

    /**
     * 根据上次更新时间生成描述文字
     */
    private void refreshUpdatedAtValue() {
        // A stored value of -1 means no refresh was ever saved for this key. Example: timePassed
        // of 150000 ms is at least ONE_MINUTE but under ONE_HOUR, so it gives 150000 / 60000 = 2
        // (integer division truncates) followed by a unit suffix.
        lastUpdateTime = BasePreference.getInstance().getLong(UPDATED_AT + mId, -1);
        long timePassed = System.currentTimeMillis() - lastUpdateTime;
        String updateAtValue;
        if (lastUpdateTime == -1L) {
            updateAtValue = getResources().getString(R.string.not_updated_yet);
        } else if (timePassed < 0L) {
            updateAtValue = getResources().getString(R.string.time_error);
        } else if (timePassed < ONE_MINUTE) {
            updateAtValue = getResources().getString(R.string.updated_just_now);
        } else if (timePassed < ONE_HOUR) {
            String value = timePassed / ONE_MINUTE + "\u5206\u949f";
            updateAtValue = String.format(getResources().getString(R.string.updated_at), value);
        } else if (timePassed < ONE_DAY) {
            String value = timePassed / ONE_HOUR + "\u5c0f\u65f6";
            updateAtValue = String.format(getResources().getString(R.string.updated_at), value);
        } else if (timePassed < ONE_MONTH) {
            String value = timePassed / ONE_DAY + "\u5929";
            updateAtValue = String.format(getResources().getString(R.string.updated_at), value);
        } else if (timePassed < ONE_YEAR) {
            String value = timePassed / ONE_MONTH + "\u4e2a\u6708";
            updateAtValue = String.format(getResources().getString(R.string.updated_at), value);
        } else {
            String value = timePassed / ONE_YEAR + "\u5e74";
            updateAtValue = String.format(getResources().getString(R.string.updated_at), value);
        }
        refreshTimeText = updateAtValue;
    }

    /**
     * Returns true when the content is not at its top, in which case a downward drag belongs to
     * the content. A ListView counts as scrolled if its first visible position is not 0, or if its
     * first child's top differs from the list padding by 3px or more. An empty list and any other
     * view type count as at the top.
     */
    private boolean canScroll() {
        if (mScorllableView instanceof ScrollView) {
            ScrollView scrollView = (ScrollView)mScorllableView;
            if (scrollView.getScrollY() != 0) {
                return true;
            }
        } else if (mScorllableView instanceof ListView) {
            ListView lv = (ListView)mScorllableView;
            if (lv.getChildCount() > 0) {
                boolean b1 = lv.getFirstVisiblePosition() != 0;
                boolean b2 = Math.abs(lv.getChildAt(0).getTop() - lv.getListPaddingTop()) >= 3;

                return b1 || b2;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * 滚动到准确刷新的位置
     *
     * @param moveY 移动的Y轴坐标的变化量
     */
    private void doMovement(int moveY) {
        // Downward moves are scaled by 0.3 and truncated: with the margin at -100 and moveY 7, the
        // result is (int)(-97.9) = -97. Upward moves apply 1:1 only while the header shows, and
        // are clamped to the hidden position, so -90 with moveY -20 gives -100.
        LinearLayout.LayoutParams lp = (LayoutParams) refreshView
                .getLayoutParams();
        if (moveY > 0) {
            lp.topMargin = (int) (lp.topMargin + moveY * MOVEMENT_FACTOR);
            refreshView.setLayoutParams(lp);
            refreshView.invalidate();
            invalidate();
        } else if (moveY < 0 && lp.topMargin > refreshMargetTop) {
            lp.topMargin += moveY;
            lp.topMargin = Math.max(lp.topMargin, refreshMargetTop);

            refreshView.setLayoutParams(lp);
            refreshView.invalidate();
            invalidate();
        }
        if (refreshTime != null) {
            setRefreshTime(refreshTime);
        }

        // While the user drags, the loading icon stays hidden and its animation stops; refresh()
        // shows it again.
        if (refreshing_icon != null) {
            refreshing_icon.setVisibility(View.GONE);
            refreshing_icon.clearAnimation();
        }

        if (refreshingAnim != null && refreshingAnim.isRunning()) {
            refreshingAnim.stop();
        }

        // The arrow flips at margin 0, the same threshold that fling() uses to decide whether to
        // refresh.
        if (lp.topMargin > 0) {
            if (arrowDirection != ARROW_UP) {
                arrowDirection = ARROW_UP;
            }
        } else {
            if (arrowDirection != ARROW_DOWN) {
                arrowDirection = ARROW_DOWN;
            }
        }
    }

    /**
     * 开始刷新或者回滚到原来位置
     */
    private void fling() {
        // A margin above 0 starts a refresh. Between the hidden position and 0 the header animates
        // back, for example from -40 with refreshMargetTop -100 over dy = -60. At the hidden
        // position nothing happens.
        LinearLayout.LayoutParams lp = (LayoutParams) refreshView
                .getLayoutParams();
        if (lp.topMargin > 0) {
            refresh();
        } else if (lp.topMargin > refreshMargetTop) {
            scroller.startScroll(0, lp.topMargin, 0, refreshMargetTop
                    - lp.topMargin);
            requestLayout();
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        if (isInEditMode()) {
            return;
        }

        // On each frame of a running scroll, the Scroller's current y becomes the header's top
        // margin, never below the hidden position.
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            LinearLayout.LayoutParams lp = (LayoutParams) refreshView
                    .getLayoutParams();
            lp.topMargin = Math.max(y, refreshMargetTop);
            refreshView.setLayoutParams(lp);
            refreshView.invalidate();
            invalidate();
        }
    }

    /**
     * 完成刷新
     */
    public void finishRefresh() {
        LinearLayout.LayoutParams lp = (LayoutParams) refreshView
                .getLayoutParams();

        // The timestamp is saved before the header hides, so the next refreshUpdatedAtValue()
        // reads this refresh. Clearing isRefreshing at the end lets touch handling resume.
        BasePreference.getInstance().save(UPDATED_AT + mId, System.currentTimeMillis());

        if (lp.topMargin > refreshMargetTop) {
            scroller
                    .startScroll(
                            0,
                            lp.topMargin,
                            0,
                            refreshMargetTop
                                    - lp.topMargin);
            requestLayout();
            invalidate();
        }
        isRefreshing = false;
    }

    public RefreshListener getRefreshListener() {
        return refreshListener;
    }

    public boolean isRefreshing() {
        return isRefreshing;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Finds the content whose scroll position decides, through canScroll(), whether a pull
        // belongs to the content or to the header.
        mScorllableView = getFirstScrllabelView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a refresh runs or the feature is off, children receive all events.
        if (isRefreshing || isRefreshEnabled == false) {
            return false;
        }

        final int action = ev.getAction();
        if (action == MotionEvent.ACTION_MOVE && isBeingDragged) {
            return true;
        }

        LinearLayout.LayoutParams lp = (LayoutParams) refreshView
                .getLayoutParams();
        final int y = (int) ev.getRawY();
        final int x = (int) ev.getRawX();
        switch (action) {
        case MotionEvent.ACTION_DOWN: {
            lastY = y;
            lastX = x;
            // A touch that lands while the header is still visible, for example during the return
            // animation, stops the animation and takes the gesture so the header can be moved
            // again.
            if (lp.topMargin > refreshMargetTop) {
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                isBeingDragged = true;
            } else {
                isBeingDragged = false;
            }
            break;
        }

        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP: {
            isBeingDragged = false;
            break;
        }

        case MotionEvent.ACTION_MOVE:
            // lastY is not updated here, so the differences are measured from the down point. A
            // mostly horizontal move is left to the children: xDiff 40 and yDiff 15 gives 15 < 20.
            final int yDiff = Math.abs(y - lastY);
            final int xDiff = Math.abs(x - lastX);
            if (yDiff < xDiff / 2 ) {
                return false;
            }
            if (yDiff > touchSlop) {
                isBeingDragged = true;
                // An upward drag is claimed only while the header shows, and a downward drag only
                // when the content is at its top.
                if ((y - lastY) < 0) {
                    if (lp.topMargin <= refreshMargetTop) {
                        isBeingDragged = false;
                    }
                } else if ((y - lastY) > 0) {
                    if (canScroll()) {
                        isBeingDragged = false;
                    }
                }
            }
            break;
        }

        return isBeingDragged;
    }

    /**
     * Searches depth-first in child order. It returns vp itself if it is a ScrollView or ListView,
     * otherwise the first match among its descendants, or null if there is none.
     */
    private View getFirstScrllabelView(ViewGroup vp) {
        if (vp instanceof ScrollView || vp instanceof ListView) {
            return vp;
        } else if (vp.getChildCount() > 0) {
            for (int i = 0; i < vp.getChildCount(); i++) {
                View child = vp.getChildAt(i);
                if (child instanceof ScrollView || child instanceof ListView) {
                    return child;
                } else if (child instanceof ViewGroup) {
                    ViewGroup cvp = (ViewGroup) child;
                    View v = getFirstScrllabelView(cvp);
                    if (v != null) {
                        return v;
                    }
                }

            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This method always returns true, so the view keeps receiving the rest of a gesture it
        // has taken.
        super.onTouchEvent(event);
        if (isRefreshing || isRefreshEnabled == false) {
            return true;
        }
        final int action = event.getAction();
        final int y = (int) event.getRawY();
        final int x = (int) event.getRawX();
        boolean b = false;
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            lastY = y;
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:

            fling();
            break;
        case MotionEvent.ACTION_MOVE:
            setBackgroundColor(getResources().getColor(R.color.white));
            // lastY holds Integer.MIN_VALUE until it is first set. A move with no recorded
            // position only records one.
            if (lastY == Integer.MIN_VALUE) {
                lastY = y;
                break;
            }
            int deltaY = y - lastY;

            // b is set when the raw x lies beyond the content's width minus its window x offset
            // and the raw y lies below the content's height minus its scroll y, or for any touch
            // when there is no content view.
            int[] location = new int[]{0,0};

            if (mScorllableView != null) {
                mScorllableView.getLocationInWindow(location);
                int offSet = location[0];
                if (x > mScorllableView.getWidth() - offSet
                        && y < mScorllableView.getHeight() - mScorllableView.getScrollY()) {
                    b = true;
                }
            } else {
                b = true;
            }

            // Deltas from -2 to 5 are ignored and lastY is left unchanged, so small steps add up:
            // two moves of 4 become one deltaY of 8.
            if ((deltaY >= 6 || deltaY < -2) && (isBeingDragged || mScorllableView == null || !b || mScorllableView.getVisibility() != View.VISIBLE)) {
                doMovement(deltaY);
                lastY = y;
            }
            break;
        }
        return true;
    }

    /**
     * 刷新数据
     */
    public void refresh() {
        // The header scrolls from its current margin to 0, which shows it fully. isRefreshing is
        // set before the listener runs, and only finishRefresh() clears it, so touches stay
        // blocked until finishRefresh() is called.
        arrowDirection = ARROW_DOWN;
        LinearLayout.LayoutParams lp = (LayoutParams) refreshView
                .getLayoutParams();

        refreshing_icon.setVisibility(View.VISIBLE);

        if (refreshingAnim != null) {
            refreshingAnim.start();
        }

        scroller.startScroll(0, lp.topMargin, 0, 0 - lp.topMargin);
        requestLayout();
        invalidate();
        isRefreshing = true;
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    public void setDownText(String text) {
    }

    /**
     * Replaces all children with the header followed by the inflated layout. A resId of 0 or
     * below, including the default -1, leaves the children as they are.
     */
    public void setLayout(int resId) {
        if (resId > 0) {
            layoutId = resId;
            this.removeAllViews();
            addView(refreshView);
            addView(LayoutInflater.from(getContext()).inflate(resId, null));
        }
    }

    public void setRefreshEnabled(boolean refreshEnabled) {
        isRefreshEnabled = refreshEnabled;
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * The id selects the preference key under which finishRefresh() stores the refresh time.
     */
    public void setRefreshListener(RefreshListener refreshListener, int id) {
        mId = id;
        this.refreshListener = refreshListener;
    }

    public void setReleaseText(String text) {
    }

    public void setRefreshText(String text) {
        refreshText = text;
    }

    /**
     * Builds the label followed by the time formatted as MM-dd HH:mm. Storing the time makes
     * doMovement() rebuild this text on each drag step.
     */
    public void setRefreshTime(Long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "MM-dd HH:mm", Locale.CHINA);
        refreshTimeText = getContext().getString(R.string.last_update_time) + ":";
        refreshTimeText = refreshTimeText + Tools.getDate(time + "", simpleDateFormat);
        refreshTime = time;
    }

    public void setRefreshTimeText(String refreshTimeText) {
        this.refreshTimeText = refreshTimeText;
    }

    public void setTextHintColor(int color) {
    }

    public void showRefreshTime(boolean showRefreshTime) {
        this.isShowRefreshTime = showRefreshTime;
    }
}
