/*
 * Wraps one content view between a header bar and a footer bar that the constructor creates. mPull
 * shifts all three in onLayout. dispatchTouchEvent turns vertical drags into mPull at half the
 * finger's speed, but only when the Pullable content reports it is at its top or end. On release
 * past mSize, start holds the bar open and calls the listener, and mWorking blocks further pulls.
 * refreshFinish or loadmoreFinish then shows the result for 500 ms before settle closes the bar.
 */
package com.letv.yiboxuetang.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Holds one Pullable content view. Pulling it down past the header and letting go refreshes, pulling it up past the
 * footer loads more; the caller reports the result with refreshFinish / loadmoreFinish: 0 succeeded, 7 nothing more
 * to load, anything else failed.
 */
public class PullToRefreshLayout extends RelativeLayout {

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    public static final int SUCCEED = 0;
    public static final int NO_MORE = 7;

    private OnRefreshListener mListener;
    private final TextView mHead;
    private final TextView mFoot;
    /**
     * 60 dp in pixels (180 px at density 3): the height of each bar and the pull distance needed
     * to trigger.
     */
    private final int mSize;
    /** Offset of the content: > 0 shows the header, < 0 the footer. */
    private float mPull;
    private float mLastY;
    /**
     * True from start until settle; while set, drags are ignored and releases do nothing.
     */
    private boolean mWorking;
    private boolean mNoMore;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSize = (int) (60 * getResources().getDisplayMetrics().density);
        mHead = bar(context);
        mFoot = bar(context);
    }

    private TextView bar(Context context) {
        TextView v = new TextView(context);
        v.setGravity(Gravity.CENTER);
        v.setTextColor(Color.GRAY);
        // Both bars become children in the constructor, before any inflated content is added;
        // content() skips them.
        addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, mSize));
        return v;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    static boolean atTop(AbsListView v) {
        // An empty list counts as at the top; otherwise the first item must be shown with its top
        // edge not above the list's top.
        return v.getCount() == 0 || (v.getFirstVisiblePosition() == 0 && v.getChildCount() > 0 && v.getChildAt(0).getTop() >= 0);
    }

    static boolean atEnd(AbsListView v) {
        int n = v.getChildCount();
        // An empty list counts as at the end; otherwise the last item must be shown with its
        // bottom within the list's height.
        return v.getCount() == 0 || (v.getLastVisiblePosition() == v.getCount() - 1 && n > 0 && v.getChildAt(n - 1).getBottom() <= v.getMeasuredHeight());
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            // The first child that is not a bar is the content; with none, only the bars are laid
            // out and pulling is ignored.
            if (getChildAt(i) != mHead && getChildAt(i) != mFoot) return getChildAt(i);
        }
        return null;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        View content = content();
        // With mPull 90, mSize 180 and height 1000: header spans -90 to 90, content 90 to 1090,
        // footer 1090 to 1270.
        int w = r - l, h = b - t, y = (int) mPull;
        if (content != null) content.layout(0, y, w, y + h);
        mHead.layout(0, y - mSize, w, y);
        mFoot.layout(0, y + h, w, y + h + mSize);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = content();
        Pullable pullable = content instanceof Pullable ? (Pullable) content : null;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Halved for resistance: a 100 px finger move shifts the content 50 px. mLastY
                // updates on every move, so pulling starts without a jump.
                float dy = (ev.getY() - mLastY) / 2;
                mLastY = ev.getY();
                if (mWorking || pullable == null) break;
                // Once a pull has begun it keeps its direction: Math.max stops a header pull at 0
                // instead of crossing into a footer pull, and Math.min does the same for the
                // footer.
                if (mPull > 0 || (mPull == 0 && dy > 0 && pullable.canPullDown())) {
                    mPull = Math.max(0, mPull + dy);
                    mHead.setText(mPull >= mSize ? "释放立即刷新" : "下拉刷新");
                } else if (mPull < 0 || (mPull == 0 && dy < 0 && !mNoMore && pullable.canPullUp())) {
                    mPull = Math.min(0, mPull + dy);
                    mFoot.setText(-mPull >= mSize ? "释放立即加载" : "上拉加载更多");
                } else {
                    break;
                }
                requestLayout();
                // The content gets this move as a cancel, so it drops its own press or scroll
                // while the layout moves it, and the event is consumed.
                ev.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mWorking || mPull == 0) break;
                // Releasing short of mSize, or with no listener, springs back: mPull 120 with
                // mSize 180 settles to 0.
                if (Math.abs(mPull) < mSize || mListener == null) {
                    settle();
                } else if (mPull > 0) {
                    // Holds the header open at exactly mSize while the refresh runs.
                    start(mSize, mHead, "正在刷新...");
                    mListener.onRefresh(this);
                } else {
                    start(-mSize, mFoot, "正在加载...");
                    mListener.onLoadMore(this);
                }
                return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void start(int pull, TextView bar, String text) {
        mWorking = true;
        mPull = pull;
        bar.setText(text);
        requestLayout();
    }

    private void settle() {
        mWorking = false;
        mPull = 0;
        requestLayout();
    }

    public void refreshFinish(int refreshResult) {
        finish(mPull > 0, mHead, refreshResult, "刷新成功", "刷新失败");
    }

    public void loadmoreFinish(int refreshResult) {
        finish(mPull < 0, mFoot, refreshResult, "加载成功", "加载失败");
    }

    private void finish(boolean shown, TextView bar, int result, String ok, String failed) {
        // Set before the checks below, so result 7 from either method blocks pulling up even when
        // no bar is shown; any other result allows it again.
        mNoMore = result == NO_MORE;
        // A result for a bar that is not open, such as refreshFinish during a load-more, changes
        // no text and closes nothing.
        if (!mWorking || !shown) return;
        bar.setText(result == SUCCEED ? ok : mNoMore ? "没有更多了" : failed);
        // Leaves the result text on screen for 500 ms, then closes the bar and clears mWorking.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                settle();
            }
        }, 500);
    }
}
