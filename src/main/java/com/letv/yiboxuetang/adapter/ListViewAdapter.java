/*
 * Shows one image row per URL string in the list, loading each picture asynchronously through the
 * shared ImageLoader with a placeholder drawable while loading and on failure. Row views are kept
 * per position in a SparseArray and are never handed back through convertView, so each position is
 * inflated once and later calls only rebind its image. Building the adapter also passes a fresh
 * configuration to ImageLoader.init.
 */
package com.letv.yiboxuetang.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.letv.yiboxuetang.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import org.droidparts.Injector;

public class ListViewAdapter extends BaseAdapter {
    private final Context mContext;
    private ArrayList<String> mMyStoryItemList;
    private final LayoutInflater mInflater;
    private final SparseArray<View> mSpArray;
    public int selected_position = -1;
    private DisplayImageOptions options;
    private OnPreviewClickListener onPreviewClickListener;

    public ListViewAdapter(Context ctx, ArrayList<String> myStoryItemLists) {
        mContext = ctx;
        mMyStoryItemList = myStoryItemLists;
        mInflater = LayoutInflater.from(mContext);
        mSpArray = new SparseArray<View>();
        // Decoded bitmaps are cached in memory and use RGB_565, which takes 2 bytes per pixel
        // instead of the 4 of ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.load_defualt)
                .cacheInMemory(true).showImageOnLoading(R.drawable.load_defualt)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // The loader configuration is built from the application context returned by Injector, not
        // from the context passed in, and it has debug logging turned on.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                Injector.getApplicationContext()).writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows; getItem then returns null and getItemId returns 0.
        if (mMyStoryItemList != null) {
            return mMyStoryItemList.size();
        }
        return 0;
    }

    @Override
    public String getItem(int arg0) {
        if (mMyStoryItemList != null) {
            return mMyStoryItemList.get(arg0);
        }
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        if (mMyStoryItemList != null) {
            return arg0;
        }
        return 0;
    }

    public ArrayList<String> getList() {
        return mMyStoryItemList;
    }

    /**
     * Removes only the first entry equal to the given URL and refreshes the list; the list must
     * not be null.
     */
    public void remove(String item) {
        mMyStoryItemList.remove(item);
        notifyDataSetChanged();
    }

    /**
     * Swaps the list reference without calling notifyDataSetChanged, so the caller must refresh.
     * Cached rows stay keyed by position and pick up the new URL on their next bind.
     */
    public void setData(ArrayList<String> myStorylist) {
        mMyStoryItemList = myStorylist;
    }

    private static class ViewHolder {
        ImageView img;
    }

    @Override
    public View getView(int arg0, View arg1, ViewGroup arg2) {
        // 每个位置缓存自己的view，不复用convertView
        View view = mSpArray.get(arg0);

        // The URL is read on every call, so a cached row always shows the current entry for its
        // position.
        final String imgurl = mMyStoryItemList.get(arg0);
        ViewHolder holder = null;
        // The first visit to a position inflates a new row and stores it in mSpArray. Because
        // convertView (arg1) is ignored, the number of cached views grows with the number of
        // distinct positions shown.
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.item_image_list2, null);
            holder.img = (ImageView) view.findViewById(R.id.image);

            view.setTag(holder);
            mSpArray.put(arg0, view);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The image is rebound on every call; with the memory cache on, a repeat bind of the same
        // URL can be served without reloading.
        ImageLoader.getInstance().displayImage(imgurl, holder.img, options);
        return view;
    }

}
