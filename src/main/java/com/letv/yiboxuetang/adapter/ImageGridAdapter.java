/*
 * Binds a list of ImageItem entries to grid cells, each showing a thumbnail through ImageDisplayer
 * and a selection tag icon. getView reuses recycled cells through a ViewHolder stored as the view
 * tag. It picks the tag drawable from each item's isSelected flag and sets the tag's visibility
 * from two flags. setEditable and setFromVideo only store those flags, so a cell shows the change
 * the next time getView binds it.
 */
package com.letv.yiboxuetang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.model.ImageItem;
import com.letv.yiboxuetang.util.ImageDisplayer;

import java.util.List;

public class ImageGridAdapter extends BaseAdapter {

    private Context mContext;

    private List<ImageItem> mDataList;

    private boolean isEditable;

    private boolean fromVideo;

    public ImageGridAdapter(Context context, List<ImageItem> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    @Override
    public int getCount() {
        // A null list is treated as zero cells.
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
        ViewHolder holder;
        // Only a new cell is inflated and searched for its two image views; a recycled cell
        // already carries its ViewHolder in its tag.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_image_list, null);
            holder = new ViewHolder();
            holder.imageIv = (ImageView) convertView.findViewById(R.id.image);
            holder.selectedIv = (ImageView) convertView.findViewById(R.id.selected_tag);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageItem item = mDataList.get(position);
        // Passes both paths of the item to ImageDisplayer, which loads the picture into the reused
        // image view.
        ImageDisplayer.getInstance(mContext).displayBmp(holder.imageIv, item.thumbnailPath, item.sourcePath);
        // The drawable is set on every bind, not only when selected, so a recycled cell never
        // keeps the previous item's tag.
        if (item.isSelected) {
            holder.selectedIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tag_selected));
        } else {
            holder.selectedIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tag_unselected));
        }
        if (isEditable) {
            holder.selectedIv.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIv.setVisibility(View.GONE);
        }
        // This check comes after the editable one so video mode wins: editable true and fromVideo
        // true ends with the tag GONE.
        if (fromVideo) {
            holder.selectedIv.setVisibility(View.GONE);
        }
        return convertView;
    }

    public boolean isFromVideo() {
        return fromVideo;
    }

    public void setEditable(boolean state) {
        isEditable = state;
    }

    public void setFromVideo(boolean state) {
        fromVideo = state;
    }

    /**
     * Caches the two child views of a cell so rebinding skips findViewById.
     */
    static class ViewHolder {
        private ImageView imageIv;
        private ImageView selectedIv;
    }
}
