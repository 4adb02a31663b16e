/*
 * Binds favourite episodes (LeFavoriteItem) to rows that show a cover, an album-and-episode line,
 * a title and a play count. In game mode it shows instead a single dark-gray text line with the
 * cover, title and count hidden. Editor mode shows a checkbox on each row and lets a row tap
 * toggle it. Selection is stored in each item's isChecked, so it persists across recycling, and
 * setSelectMode and removeSelection change it for all items. The constructor initialises the
 * shared ImageLoader with this adapter's context.
 */
package com.letv.yiboxuetang.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.activity.BaseActivity;
import com.letv.yiboxuetang.enums.SelectionMode;
import com.letv.yiboxuetang.model.LeFavoriteItem;
import com.letv.yiboxuetang.util.AndroidUtils;
import com.letv.yiboxuetang.util.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * 列表适配器
 */
@SuppressLint("InflateParams")
public class MyLoveStoryAdapter extends BaseAdapter {

    private BaseActivity mContext;
    private ArrayList<LeFavoriteItem> mList;
    private LayoutInflater mInflater;
    private DisplayImageOptions options;

    // 删除模式--是否为编辑模式
    private boolean isEditor = false;
    /**
     * Switches getView to the text-only layout; setGame does not refresh the list.
     */
    private boolean isGame = false;

    /**
     * 选择模式(全选或全不选)
     */
    public SelectionMode SelectMode = SelectionMode.NONE;

    public MyLoveStoryAdapter(BaseActivity context, ArrayList<LeFavoriteItem> list) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(mContext);
        // A failed cover load shows default_cover, and decoded covers are cached in memory as
        // RGB_565.
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.default_cover)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);

    }

    @Override
    public int getCount() {
        // The list must be non-null; getCount and getView use it without a check.
        return mList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return mList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    public ArrayList<LeFavoriteItem> getList() {
        return mList;
    }

    @Override
    public View getView(final int position, View view, ViewGroup arg2) {
        ViewHolder holder = null;
        LeFavoriteItem mainitem = mList.get(position);
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.mylovestory, null);
            holder.cover = (ImageView) view.findViewById(R.id.cover);
            holder.seriesname = (TextView) view.findViewById(R.id.seriesname);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.playtimes = (TextView) view.findViewById(R.id.playtimes);
            holder.radiobtn = (CheckBox) view.findViewById(R.id.radiobtn);
            holder.rela_parent = (RelativeLayout) view.findViewById(R.id.rela_parent);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // In game mode only episode.content is shown, and the text line gets 15dp top and bottom
        // margins converted to pixels for the device density.
        if (isGame) {
            holder.cover.setVisibility(View.GONE);
            holder.playtimes.setVisibility(View.GONE);
            holder.seriesname.setText(mainitem.episode.content);

            LinearLayout.LayoutParams layoutParams =
                    (LinearLayout.LayoutParams) holder.seriesname.getLayoutParams();
            layoutParams.topMargin = AndroidUtils.dip2px(view.getContext(), 15);
            layoutParams.bottomMargin = AndroidUtils.dip2px(view.getContext(), 15);
            holder.title.setVisibility(View.GONE);
            holder.seriesname.setTextColor(view.getResources().getColor(R.color.text_dark_gray));
        } else {
            holder.cover.setScaleType(ImageView.ScaleType.FIT_XY);

            // Cover and text are bound only when the item and its episode pass Tools.isNotEmpty.
            if (Tools.isNotEmpty(mainitem) && Tools.isNotEmpty(mainitem.episode)) {
                ImageLoader.getInstance().displayImage(mainitem.episode.album_cover, holder.cover, options);
                // For example, album_name "Tales" with sort 3 gives "Tales第3集".
                holder.seriesname.setText(mainitem.episode.album_name + "第" + mainitem.episode.sort + "集");
                holder.title.setText(mainitem.episode.title);
                // Appending an empty string turns the count into text, so it is never passed to
                // the setText(int) overload, which expects a string resource id.
                holder.playtimes.setText(mainitem.episode.play_count + "");
            }
        }

        if (isEditor)
            holder.radiobtn.setVisibility(View.VISIBLE);
        else
            holder.radiobtn.setVisibility(View.GONE);

        // A new listener is attached on every bind with this call's position and holder, so a
        // recycled row toggles the item it now shows and writes the result back into that item.
        if (isEditor) {
            final ViewHolder finalHolder = holder;
            holder.rela_parent.setClickable(true);
            holder.rela_parent.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    finalHolder.radiobtn.setChecked(!finalHolder.radiobtn.isChecked());
                    mList.get(position).isChecked = finalHolder.radiobtn.isChecked();
                }
            });
        } else {
            // With clickable off, a listener left from editor mode does not fire.
            holder.rela_parent.setClickable(false);
        }

        // The checkbox is always reset from the item, so a reused row shows its own item's state.
        holder.radiobtn.setChecked(mList.get(position).isChecked);
        return view;
    }

    public boolean isGame() {
        return isGame;
    }

    /**
     * Removes the first equal item and refreshes at once.
     */
    public void remove(LeFavoriteItem item) {
        mList.remove(item);
        notifyDataSetChanged();
    }

    /**
     * 移除所有选择。
     */
    public void removeSelection() {
        // Clears every item and refreshes, but leaves isEditor and SelectMode as they were.
        for (LeFavoriteItem model : mList) {
            model.isChecked = false;
        }
        notifyDataSetChanged();
    }

    public void setEditor(boolean isEditor) {
        this.isEditor = isEditor;
    }

    public void setGame(boolean isGame) {
        this.isGame = isGame;
    }

    /**
     * 设置选择模式来判断是全选还是全不选。 (注意：使用该方法后，记得调用 {@link #notifyDataSetChanged()}。
     *
     * @param selectMode the SelectMode to set
     */
    public void setSelectMode(SelectionMode selectMode) {
        // The mode is stored even when the list is empty. NONE changes no item, and the list is
        // not refreshed here.
        SelectMode = selectMode;

        if (mList == null || mList.isEmpty()) {
            return;
        }

        if (SelectMode == SelectionMode.SELECT_ALL) {
            for (LeFavoriteItem model : mList) {
                model.isChecked = true;
            }
        } else if (SelectMode == SelectionMode.DESELECT_ALL) {
            for (LeFavoriteItem model : mList) {
                model.isChecked = false;
            }
        }
    }

    // 重复使用holder减少每次调findViewById,提高效率

    private static class ViewHolder {
        private ImageView cover;
        private CheckBox radiobtn;
        private TextView seriesname;
        private TextView title;
        private TextView playtimes;
        private RelativeLayout rela_parent;
    }


}
