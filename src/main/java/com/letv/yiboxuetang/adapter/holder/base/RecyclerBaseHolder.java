package com.letv.yiboxuetang.adapter.holder.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row of a RecyclerBaseAdapter: gets the row's data in mData, then bindHolder shows it.
 */
public abstract class RecyclerBaseHolder extends RecyclerView.ViewHolder {

    protected Context mContext;
    protected RecyclerView.Adapter mAdapter;
    protected Object mData;

    public RecyclerBaseHolder(View itemView, Context context, RecyclerView.Adapter adapter) {
        super(itemView);
        mContext = context;
        mAdapter = adapter;
    }

    public void setData(Object data) {
        mData = data;
    }

    public abstract void bindHolder(int position);
}
