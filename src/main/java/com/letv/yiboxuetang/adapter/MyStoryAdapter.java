/*
 * Shows LeHotDynamicItem entries as single-choice rows with a cover image, the dub name as title,
 * a preview button and a checkbox. Covers load with Picasso, using dub_cover directly or prefixed
 * by HttpUtils.HOST_RESOURCE, with default_cover as placeholder and error image. Selection is held
 * as one index in selected_position instead of on the items: checking a row stores its position,
 * unchecking stores -1, and notifyDataSetChanged rebinds all rows so at most one box shows
 * checked. Preview taps are forwarded with the item id and av to the listener given to
 * setOnPreviewClickListener.
 */
package com.letv.yiboxuetang.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.model.LeHotDynamicItem;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.Tools;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MyStoryAdapter extends BaseAdapter {

    private final Context mContext;

    private final LayoutInflater mInflater;

    private ArrayList<LeHotDynamicItem> mMyStoryItemList;

    private final SparseArray<View> mSpArray;

    private OnMyStoryCheckedListener onMyStoryCheckedListener;
    private OnPreviewClickListener onPreviewClickListener;
    /**
     * Public so the host can read or set the chosen row; it is a list position, not a reference to
     * an item.
     */
    public int selected_position = -1;// 默认为-1 即默认条目一个都不选中

    public MyStoryAdapter(Context context, ArrayList<LeHotDynamicItem> myStorys) {
        mContext = context;
        this.mMyStoryItemList = myStorys;
        mInflater = LayoutInflater.from(mContext);
        mSpArray = new SparseArray<View>();
    }

    /**
     * getCount, getItem and getItemId tolerate a null list, reporting zero rows, null and 0
     * respectively.
     */
    @Override
    public int getCount() {
        if (mMyStoryItemList != null) {
            return mMyStoryItemList.size();
        }
        return 0;
    }

    @Override
    public LeHotDynamicItem getItem(int position) {
        if (mMyStoryItemList != null) {
            return mMyStoryItemList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        if (mMyStoryItemList != null) {
            return position;
        }
        return 0;
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller alter what the adapter
     * shows.
     */
    public ArrayList<LeHotDynamicItem> getList() {
        return mMyStoryItemList;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // getView assumes a non-null list; with a null list getCount is 0, so no row is requested.
        final LeHotDynamicItem my_story_item = mMyStoryItemList.get(position);
        ViewHolder localHolder = null;
        if (convertView == null) {
            localHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.my_story_for_habit_item, null);
            localHolder.img = ((ImageView)convertView.findViewById(R.id.img));
            localHolder.my_story_title = (TextView)convertView.findViewById(R.id.my_story_title);
            localHolder.my_story_preview = (TextView)convertView.findViewById(R.id.my_story_preview);
            localHolder.selectCb = (CheckBox)convertView.findViewById(R.id.select_cb);
            localHolder.rela_parent = (RelativeLayout)convertView.findViewById(R.id.rela_parent);
            convertView.setTag(localHolder);
        } else {
            localHolder = (ViewHolder)convertView.getTag();
        }

        localHolder.my_story_title.setText(my_story_item.dub_name);
        if (Tools.isNotEmpty(my_story_item.dub_cover)) {
            // absolute URLs are loaded directly, relative paths are prefixed with the resource host
            if (my_story_item.dub_cover.contains("cdn.example")) {
                Picasso.with(mContext).load(my_story_item.dub_cover)
                        .placeholder(mContext.getResources().getDrawable(R.drawable.default_cover))
                        .error(mContext.getResources().getDrawable(R.drawable.default_cover))
                        .into(localHolder.img);
            } else {
                // HOST_RESOURCE is prepended by plain concatenation, so the relative path must fit
                // directly after it.
                Picasso.with(mContext).load(HttpUtils.HOST_RESOURCE + my_story_item.dub_cover)
                        .placeholder(mContext.getResources().getDrawable(R.drawable.default_cover))
                        .error(mContext.getResources().getDrawable(R.drawable.default_cover))
                        .into(localHolder.img);
            }

        } else {
            // An empty cover cancels any pending Picasso request on the recycled ImageView, so a
            // late load for a previous item cannot replace the default cover.
            Picasso.with(mContext).cancelRequest(localHolder.img);
            localHolder.img.setImageResource(R.drawable.default_cover);
        }

        // A final copy of the holder lets the anonymous listener capture it.
        final ViewHolder holder = localHolder;
        holder.my_story_preview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onPreviewClickListener != null) {
                    // Passes the preview view itself together with the id and av of the item bound
                    // at the time this listener was created.
                    onPreviewClickListener.onPreviewClick(holder.my_story_preview, my_story_item.id, my_story_item.av);
                }

            }
        });

        if (selected_position == position) {
            holder.selectCb.setChecked(true);
        } else {
            holder.selectCb.setChecked(false);
        }
        // The click has already toggled the box when this runs, so isChecked is the new state;
        // with row 2 selected, checking row 5 sets selected_position to 5 and the rebind unchecks
        // row 2, while unchecking row 5 sets -1 and leaves no row checked.
        holder.selectCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = ((CheckBox)v).isChecked();
                // 如果不为选中的话 那么把当前点击的position 作为默认选中
                if (isChecked) {
                    MyStoryAdapter.this.selected_position = position;
                } else {
                    // 意思是说当前默认选中没有被改变,当点完后,发现还是 之前的那个checkbox所处的位置
                    MyStoryAdapter.this.selected_position = -1;
                }
                // Rebinding every visible row is what clears the other checkboxes, since only the
                // clicked box changed on screen.
                MyStoryAdapter.this.notifyDataSetChanged();
            }
        });
        holder.selectCb.setChecked(position == selected_position);// 设置哪一个为选中状态
        return convertView;
    }

    /**
     * ArrayList.remove(Object) drops the first element equal to the argument, and the list view is
     * refreshed right away.
     */
    public void remove(LeHotDynamicItem myStoryItem) {
        mMyStoryItemList.remove(myStoryItem);
        notifyDataSetChanged();

    }

    public void setData(ArrayList<LeHotDynamicItem> mMyStoryList) {
        // Unlike remove, this does not call notifyDataSetChanged; the caller has to.
        mMyStoryItemList = mMyStoryList;
    }

    public void setOnMyStoryCheckedListener(OnMyStoryCheckedListener mycheckedchangelistener) {
        this.onMyStoryCheckedListener = mycheckedchangelistener;
    }

    public void setOnPreviewClickListener(OnPreviewClickListener previewClickListener) {
        this.onPreviewClickListener = previewClickListener;
    }

    private static class ViewHolder {
        ImageView img;

        TextView my_story_title;

        CheckBox selectCb;

        View slayout;

        TextView my_story_preview;

        private RelativeLayout rela_parent;
    }
}
