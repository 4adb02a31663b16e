/*
 * Supplies RecyclerBaseAdapter with the item_category row layout and builds one
 * CategoryImageHolder per row, handing it the row view, the context and this adapter.
 */
package com.letv.yiboxuetang.adapter.main;

import android.content.Context;
import android.view.View;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.adapter.base.RecyclerBaseAdapter;
import com.letv.yiboxuetang.adapter.holder.CategoryImageHolder;

public class CategoryImageAdapter extends RecyclerBaseAdapter {
    @Override
    public int getLayoutId() {
        return R.layout.item_category;
    }

    @Override
    public Object createViewHolder(View v, Context context, int viewType) {
        return new CategoryImageHolder(v, context, this);
    }
}
