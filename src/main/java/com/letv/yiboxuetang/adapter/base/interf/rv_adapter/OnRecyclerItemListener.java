package com.letv.yiboxuetang.adapter.base.interf.rv_adapter;

import android.view.View;

/**
 * A tap on a row of a RecyclerBaseAdapter, with the row's data.
 */
public interface OnRecyclerItemListener {
    void onItemClick(View v, Object object);
}
