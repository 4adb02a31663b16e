/*
 * Binds a list of PhotoItem entries to grid cells, loading each picture from its url through the
 * Universal Image Loader singleton and showing a checked or unchecked tag. The constructor builds
 * display options (memory caching, RGB_565 bitmaps, default_cover on failure) and initializes the
 * shared ImageLoader before any getView call uses it. getView recycles cells via a ViewHolder.
 * remove and removeSelection change the same list object the adapter was given and then call
 * notifyDataSetChanged so the grid redraws. setEditable only stores the flag, which is read on the
 * next bind.
 */
package com.letv.yiboxuetang.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.model.PhotoItem;
import com.letv.yiboxuetang.util.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Iterator;
import java.util.List;

public class ImageGridAdapter2 extends BaseAdapter {

    private Context mContext;

    private List<PhotoItem> mDataList;

    private boolean isEditable;
    
    private DisplayImageOptions options;

    public ImageGridAdapter2(Context context, List<PhotoItem> dataList) {
        mContext = context;
        mDataList = dataList;
        options = new DisplayImageOptions.Builder()
        .showImageOnFail(R.drawable.default_cover)
        .cacheInMemory(true)// 缓存到内存
        .bitmapConfig(Bitmap.Config.RGB_565)// 使用RGB_565更省内存
        .build();
        // ImageLoader配置
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(mContext)
                .writeDebugLogs()
                .build();
        // ImageLoader is a process-wide singleton, so this configuration is shared with every
        // other user of ImageLoader.getInstance().
        ImageLoader.getInstance().init(configuration);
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
        ViewHolder holder;
        // Inflation and view lookup happen only for a new cell; a recycled one reuses the
        // ViewHolder kept in its tag.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_image_list, null);
            holder = new ViewHolder();
            holder.imageIv = (ImageView) convertView.findViewById(R.id.image);
            holder.selectedIv = (ImageView) convertView.findViewById(R.id.selected_tag);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PhotoItem item = mDataList.get(position);
        // With an empty url no load starts, so a recycled cell drops any pending load and shows default_cover.
        if(Tools.isNotEmpty(item.url)){
        	// displayImage ties the request to this image view, so when the cell is rebound to
        	// another url the newer request replaces the earlier one for it.
        	ImageLoader.getInstance().displayImage(item.url, holder.imageIv, options);
        } else {
        	ImageLoader.getInstance().cancelDisplayTask(holder.imageIv);
        	holder.imageIv.setImageResource(R.drawable.default_cover);
        }
        // Both branches set a drawable so a recycled cell never shows the previous item's checked
        // state.
        if (item.isChecked) {
            holder.selectedIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tag_selected));
        } else {
            holder.selectedIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tag_unselected));
        }
        if (isEditable) {
            holder.selectedIv.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIv.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * List.remove matches by equals on PhotoItem. If no element matches, the list is unchanged but
     * the grid is still refreshed.
     */
    public void remove(PhotoItem item){
        mDataList.remove(item);
        notifyDataSetChanged();
    }
    
    /**
     * Clears the checked flag on every item in place, keeping all items, then refreshes so each
     * cell shows tag_unselected.
     */
    public void removeSelection(){
        for (Iterator iterator = mDataList.iterator(); iterator.hasNext();) {
            PhotoItem item = (PhotoItem) iterator.next();
            item.isChecked= false;
        }
        notifyDataSetChanged();
    }
    
    public void setEditable(boolean state) {
        isEditable = state;
    }

    /**
     * Holds a cell's picture and tag views so getView can rebind them without searching the layout
     * again.
     */
    static class ViewHolder {
        private ImageView imageIv;
        private ImageView selectedIv;
    }
}
