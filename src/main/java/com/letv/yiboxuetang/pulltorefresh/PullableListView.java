/*
 * Makes a ListView usable as PullToRefreshLayout content. Both checks use the layout's shared
 * atTop and atEnd helpers, so an empty list can be pulled either way.
 */
package com.letv.yiboxuetang.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullableListView extends ListView implements Pullable {

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canPullDown() {
        return PullToRefreshLayout.atTop(this);
    }

    @Override
    public boolean canPullUp() {
        return PullToRefreshLayout.atEnd(this);
    }
}
