/*
 * Backs a publish grid that shows the chosen images followed by one extra add-picture cell. The
 * add cell disappears once the list size equals CustomConstants.MAX_IMAGE_SIZE. getCount and
 * getView share this rule: isShowAddItem treats the position just past the last image as the add
 * cell. updateData swaps in a new list without calling notifyDataSetChanged, so the grid shows the
 * new list only after the caller notifies it.
 */
package com.letv.yiboxuetang.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.letv.yiboxuetang.util.CustomConstants;
import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.model.ImageItem;
import com.letv.yiboxuetang.util.ImageDisplayer;

import java.util.ArrayList;
import java.util.List;

public class ImagePublishAdapter extends BaseAdapter {

    private List<ImageItem> mDataList = new ArrayList<ImageItem>();

    private Context mContext;

    /**
     * Matches only the position equal to the list size, one past the last image; with 3 images,
     * position 3 is the add cell, and a null list makes position 0 the add cell.
     */
    private boolean isShowAddItem(int position) {
        int size = mDataList == null ? 0 : mDataList.size();
        return position == size;
    }

    public ImagePublishAdapter(Context context, List<ImageItem> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    @Override
    public int getCount() {
        // A null list still shows the single add cell. With 3 images below the cap the count is 4;
        // at the cap the count equals the list size, so no position reaches the add cell.
        if(mDataList == null) {
            return 1;
        }else if(mDataList.size() == CustomConstants.MAX_IMAGE_SIZE){
            return CustomConstants.MAX_IMAGE_SIZE;
        }else {
            return mDataList.size() + 1;
        }
    }

    @Override
    public Object getItem(int position) {
        // Below the cap, position p maps to image p and the add cell gives null. At 9 images, p
        // maps to p.
        if(mDataList != null && mDataList.size() == CustomConstants.MAX_IMAGE_SIZE) {
            return mDataList.get(position);
        }else if(mDataList != null && position >= 0 && position < mDataList.size()){
            return mDataList.get(position);
        }else {
            return null;
        }

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ViewHolder")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call and convertView is not used, so nothing from an
        // earlier cell carries over.
        View itemView = View.inflate(mContext, R.layout.item_publish, null);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.item_grid_image);

        if (isShowAddItem(position)){
            imageView.setImageResource(R.drawable.btn_add_pic);
            imageView.setBackgroundResource(R.color.bg_gray);
        }else {
            // Only reached for positions below the list size, so the index is in range.
            ImageItem item = mDataList.get(position);
            ImageDisplayer.getInstance(mContext).displayBmp(imageView, item.thumbnailPath, item.sourcePath);
        }

        return itemView;
    }

    public void updateData(List<ImageItem> dataList) {
        mDataList = dataList;
    }


}
