package com.letv.yiboxuetang.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The comment lists' name for a list that is as tall as all its rows.
 */
public class ListViewForScrollView extends ScrollViewWithListView {

    public ListViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
