/*
 * Builds each album row in code as an image followed by a label. A recycled row keeps those
 * children, so only the data is rebound. A null list counts as zero rows. Shading follows each
 * bucket's selected flag and is applied on every bind.
 */
package com.letv.yiboxuetang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.yiboxuetang.model.ImageBucket;
import com.letv.yiboxuetang.util.ImageDisplayer;

import java.util.List;

/**
 * Album rows: the album's first image, its name and image count; the chosen album is shaded.
 */
public class ImageBucketAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<ImageBucket> mDataList;

    public ImageBucketAdapter(Context context, List<ImageBucket> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view must be the LinearLayout built below, with child 0 the ImageView and
        // child 1 the TextView; the rebinding relies on that order.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(mContext);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(16, 8, 16, 8);
            // The thumbnail is 120 by 120 pixels.
            row.addView(new ImageView(mContext), new LinearLayout.LayoutParams(120, 120));
            TextView name = new TextView(mContext);
            name.setTextSize(16);
            name.setPadding(24, 0, 0, 0);
            row.addView(name);
        }
        ImageBucket bucket = mDataList.get(position);
        // An album with a null or empty image list passes null; otherwise the first image's
        // sourcePath is used.
        ImageDisplayer.getInstance(mContext).displayBmp((ImageView) row.getChildAt(0), null,
                bucket.imageList == null || bucket.imageList.isEmpty() ? null : bucket.imageList.get(0).sourcePath);
        ((TextView) row.getChildAt(1)).setText(bucket.bucketName + " (" + bucket.count + ")");
        // Set on every bind so a reused row does not keep the shade of the album it showed before.
        row.setBackgroundColor(bucket.selected ? Color.rgb(0xEE, 0xEE, 0xEE) : Color.TRANSPARENT);
        return row;
    }
}
