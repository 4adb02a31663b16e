package com.letv.yiboxuetang.pulltorefresh;

/**
 * Content of a PullToRefreshLayout: says when it sits at its top (pull down to refresh) or its end (pull up to load more).
 */
public interface Pullable {
    boolean canPullDown();

    boolean canPullUp();
}
