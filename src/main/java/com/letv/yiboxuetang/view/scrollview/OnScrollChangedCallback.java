package com.letv.yiboxuetang.view.scrollview;

/**
 * Scroll position changes of an ObservableScrollView.
 */
public interface OnScrollChangedCallback {
    void onScroll(int l, int t, int oldl, int oldt);
}
