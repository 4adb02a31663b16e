/*
 * Shows one SubCategoryItem as a tile with its picture and name, bound after RecyclerBaseAdapter
 * has placed the item in mData. Pictures load through Picasso with the default cover as
 * placeholder and error image.
 */
package com.letv.yiboxuetang.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.adapter.holder.base.RecyclerBaseHolder;
import com.letv.yiboxuetang.model.SubCategoryItem;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.Tools;
import com.squareup.picasso.Picasso;

/**
 * A tile of the learning-category grid: the category's picture and name.
 */
public class CategoryImageHolder extends RecyclerBaseHolder {

    private final ImageView image;
    private final TextView name;

    public CategoryImageHolder(View itemView, Context context, RecyclerView.Adapter adapter) {
        super(itemView, context, adapter);
        image = (ImageView) itemView.findViewById(R.id.category_img);
        name = (TextView) itemView.findViewById(R.id.category_name);
    }

    @Override
    public void bindHolder(int position) {
        // mData must be a SubCategoryItem; any other type throws a ClassCastException here.
        SubCategoryItem item = (SubCategoryItem) mData;
        name.setText(item.name);
        if (Tools.isNotEmpty(item.img)) {
            // Paths that do not start with "http" (https ones do) get HOST_RESOURCE in front:
            // "/a.png" becomes HOST_RESOURCE + "/a.png".
            Picasso.with(mContext).load(item.img.startsWith("http") ? item.img : HttpUtils.HOST_RESOURCE + item.img)
                    .placeholder(R.drawable.default_cover).error(R.drawable.default_cover).into(image);
        } else {
            // A recycled holder may still have a load pending for its earlier item; cancelling it
            // keeps the default cover from being replaced.
            Picasso.with(mContext).cancelRequest(image);
            image.setImageResource(R.drawable.default_cover);
        }
    }
}
