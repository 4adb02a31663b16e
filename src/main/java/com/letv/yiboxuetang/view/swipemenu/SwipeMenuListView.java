/*
 * Wraps the app's adapter so each list row becomes a Row: the app's view laid over a right-aligned
 * strip of buttons built by the SwipeMenuCreator. On ACTION_DOWN, dispatchTouchEvent records the
 * start point and picks the touched Row. onInterceptTouchEvent and onTouchEvent both ask
 * startsSwipe whether a mostly horizontal move has passed the touch slop. From then on the row's
 * content follows the finger. On release it snaps fully open or shut, and mOpenRow remembers which
 * row stayed open.
 */
package com.letv.yiboxuetang.view.swipemenu;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows slide left under the finger to show the buttons their SwipeMenuCreator
 * gave them; a tap on a button reports the row, its menu and the button's index.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /** @return true to keep the row open */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * onSwipeStart fires on the move that turns into a swipe, and onSwipeEnd after the release
     * snap. onClickSwipeOpen fires when a tap lands on a row that was open at the down, which
     * closes it.
     */
    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);

        void onClickSwipeOpen(int position);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private OnSwipeListener mOnSwipeListener;
    /** Opening a row closes the row that was open before. */
    private boolean mHiderMore;
    /**
     * Distance in pixels the finger must travel sideways before a move counts as a swipe.
     */
    private final int mTouchSlop;
    /**
     * mStartOffset is the content's translation at the down, so dragging continues from where the
     * row is: open at -240 and dragged +50 gives -190.
     */
    private float mDownX, mDownY, mStartOffset;
    /**
     * mTouchRow is null when the down hit no Row or hit a row without buttons; every swipe path
     * checks it first.
     */
    private Row mTouchRow, mOpenRow;
    /**
     * Set by the move that crosses the slop and cleared on up or cancel.
     */
    private boolean mSwiping;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        mMenuCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mOnSwipeListener = listener;
    }

    public void setHiderMore(boolean hiderMore) {
        mHiderMore = hiderMore;
    }

    /** Rows take the clicks; a listener for the whole list (view injection hands one) is not used. */
    @Override
    public void setOnClickListener(OnClickListener l) {
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Null is passed through unwrapped, which detaches the list from any adapter.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The down is handled here because dispatch runs before interception and before the
        // children see the event.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mSwiping = false;
            int pos = pointToPosition((int) mDownX, (int) mDownY);
            // getChildAt counts only visible children: position 12 with first visible 10 is child
            // 2.
            View child = pos == INVALID_POSITION ? null : getChildAt(pos - getFirstVisiblePosition());
            // A row whose creator added no buttons is left null here, so it cannot be swiped.
            mTouchRow = child instanceof Row && ((Row) child).mMenu.getChildCount() > 0 ? (Row) child : null;
            // Touching the open row itself keeps it open, so it can still be dragged or tapped
            // shut.
            if (mHiderMore && mOpenRow != null && mOpenRow != mTouchRow) {
                mOpenRow.slide(0);
                mOpenRow = null;
            }
            mStartOffset = mTouchRow == null ? 0 : mTouchRow.mContent.getTranslationX();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once a swipe starts, intercepting gives the row's own views a cancel and sends the rest
        // of the gesture to onTouchEvent.
        return startsSwipe(ev) || super.onInterceptTouchEvent(ev);
    }

    private boolean startsSwipe(MotionEvent ev) {
        // Returns the current state unchanged unless this is a move on a swipeable row, so a
        // started swipe stays on until release.
        if (mSwiping || mTouchRow == null || ev.getActionMasked() != MotionEvent.ACTION_MOVE) {
            return mSwiping;
        }
        float dx = ev.getX() - mDownX;
        // The move must beat the slop and beat the vertical travel, so diagonal drags scroll the
        // list. With slop 16, dx -20 and dy 8 start a swipe, while dx -20 and dy 30 do not.
        if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
            mSwiping = true;
            // Stops enclosing parents from taking the gesture for their own scrolling.
            getParent().requestDisallowInterceptTouchEvent(true);
            if (mOnSwipeListener != null) {
                mOnSwipeListener.onSwipeStart(mTouchRow.mPosition);
            }
        }
        return mSwiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Tells the first swiping move apart from later ones.
        boolean wasSwiping = mSwiping;
        if (startsSwipe(ev)) {
            if (action == MotionEvent.ACTION_MOVE) {
                if (!wasSwiping) {
                    // A copy marked as cancel makes ListView drop its pending press and scroll
                    // before the row takes over; the copy is recycled at once.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                // slide clamps the raw offset, so overshooting either way stops at open or closed.
                mTouchRow.slide(mStartOffset + ev.getX() - mDownX);
                return true;
            }
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mSwiping = false;
                // The row opens if more than half the menu is showing. With a 240 px menu, a
                // translation of -130 opens it to -240, and -100 shuts it.
                boolean open = -mTouchRow.mContent.getTranslationX() > mTouchRow.menuWidth() / 2;
                mTouchRow.slide(open ? -mTouchRow.menuWidth() : 0);
                mOpenRow = open ? mTouchRow : null;
                if (mOnSwipeListener != null) {
                    mOnSwipeListener.onSwipeEnd(mTouchRow.mPosition);
                }
                return true;
            }
        } else if (action == MotionEvent.ACTION_UP && mTouchRow != null && mStartOffset != 0) {
            // A tap on an open row closes it instead of clicking it.
            mTouchRow.slide(0);
            mOpenRow = null;
            if (mOnSwipeListener != null) {
                mOnSwipeListener.onClickSwipeOpen(mTouchRow.mPosition);
            }
            // Consuming the up keeps ListView from clicking the row that was just closed.
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /** A row: the adapter's view over the menu's buttons. */
    private class Row extends FrameLayout {
        /**
         * Added before the content, so the content draws over it and sliding the content left
         * uncovers the buttons.
         */
        final LinearLayout mMenu;
        /**
         * The app's view for this row, swapped only when the adapter returns a different object.
         */
        View mContent;
        /**
         * The position last bound; it is what the listeners are told.
         */
        int mPosition;

        Row(Context context) {
            super(context);
            mMenu = new LinearLayout(context);
            addView(mMenu, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT,
                    Gravity.RIGHT));
        }

        /**
         * Rows are recycled, so each bind resets the slide and rebuilds the buttons from the
         * creator. Without this, a reused row would show the previous position's open state or
         * menu.
         */
        void bind(final int position, View content) {
            mPosition = position;
            if (content != mContent) {
                if (mContent != null) {
                    removeView(mContent);
                }
                mContent = content;
                addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            slide(0);
            mMenu.removeAllViews();
            // A fresh menu for each bind; the click listeners below capture it together with the
            // position.
            final SwipeMenu menu = new SwipeMenu();
            if (mMenuCreator != null) {
                mMenuCreator.create(menu, position);
            }
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                ImageView button = new ImageView(getContext());
                button.setBackgroundDrawable(item.background);
                // An icon of 0 leaves the button with only its background.
                if (item.icon != 0) {
                    button.setImageResource(item.icon);
                }
                button.setScaleType(ImageView.ScaleType.CENTER);
                // The loop index is copied into a final local so the click listener can capture
                // it.
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener, or a listener returning false, the row closes after
                        // the click.
                        if (mOnMenuItemClickListener == null
                                || !mOnMenuItemClickListener.onMenuItemClick(position, menu, index)) {
                            slide(0);
                        }
                    }
                });
                // item.width is in pixels, and menuWidth adds up these same values.
                mMenu.addView(button, new LinearLayout.LayoutParams(item.width, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        /**
         * Sums the widths the buttons were laid out with, not measured widths: two 120 px buttons
         * give 240.
         */
        int menuWidth() {
            int w = 0;
            for (int i = 0; i < mMenu.getChildCount(); i++) {
                w += mMenu.getChildAt(i).getLayoutParams().width;
            }
            return w;
        }

        void slide(float offset) {
            // Keeps the offset between -menuWidth and 0, so rows move only left and never past
            // their menu; a row without buttons stays at 0.
            offset = Math.max(-menuWidth(), Math.min(0, offset));
            mContent.setTranslationX(offset);
            // The buttons are hidden whenever the row is fully closed.
            mMenu.setVisibility(offset == 0 ? INVISIBLE : VISIBLE);
        }
    }

    /** Hands the rows of the app's adapter out inside Rows. */
    private class MenuAdapter extends BaseAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only an earlier Row is reused; any other convertView is ignored.
            Row row = convertView instanceof Row ? (Row) convertView : new Row(getContext());
            // The old content is offered back as convertView only when the app's adapter has a
            // single view type, since a recycled Row may hold a view of another type.
            boolean reuse = mAdapter.getViewTypeCount() == 1;
            row.bind(position, mAdapter.getView(position, reuse ? row.mContent : null, parent));
            return row;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go straight to the wrapped adapter, so its notifyDataSetChanged reaches
            // the list.
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }
    }
}
