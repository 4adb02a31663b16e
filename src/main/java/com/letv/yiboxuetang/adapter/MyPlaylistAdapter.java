/*
 * Binds LePlayListItem entries to playlist rows showing the album cover, a series label built from
 * the album name and episode number, the episode title and the album play count. The constructor
 * builds display options that cache decoded covers in memory and fall back to default_cover on
 * failure, and initialises the shared ImageLoader singleton that getView uses. Rows are recycled
 * through a tag-held ViewHolder, an edit mode exposes a per-row checkbox that writes into the
 * item's selected flag, and select-all forces each bound item to selected. Mode changes and
 * setData take effect once the host calls notifyDataSetChanged.
 */
package com.letv.yiboxuetang.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.activity.BaseActivity;
import com.letv.yiboxuetang.model.LePlayListItem;
import com.letv.yiboxuetang.util.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class MyPlaylistAdapter extends BaseAdapter {

    private BaseActivity mContext;
    private ArrayList<LePlayListItem> mList;
    private LayoutInflater mInflater;
    private boolean isEditor = false;
    private boolean isSelectAll = false;
    private DisplayImageOptions options;

    public MyPlaylistAdapter(BaseActivity context, ArrayList<LePlayListItem> mStoryList) {
        this.mContext = context;
        this.mList = mStoryList;
        mInflater = LayoutInflater.from(mContext);

        // RGB_565 stores two bytes per pixel instead of four, halving the memory used by each
        // cached cover at the cost of the alpha channel.
        options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.default_cover).cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext).writeDebugLogs().build();
        // ImageLoader is a process-wide singleton; it has to be initialised before displayImage is
        // called in getView.
        ImageLoader.getInstance().init(config);
    }

    @Override
    public int getCount() {
        // Reads mList with no null check, so the constructor and setData must be given a non-null
        // list.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final LePlayListItem item = mList.get(position);
        ViewHolder holder = null;
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.mylovestory, null);
            holder = new ViewHolder();
            holder.cover = (ImageView) convertView.findViewById(R.id.cover);
            holder.seriesname = (TextView) convertView.findViewById(R.id.seriesname);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.playtimes = (TextView) convertView.findViewById(R.id.playtimes);
            holder.radiobtn = (CheckBox) convertView.findViewById(R.id.radiobtn);
            holder.rela_parent = (RelativeLayout) convertView.findViewById(R.id.rela_parent);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // item.episode is dereferenced before the album check below, so every item needs a
        // non-null episode.
        holder.title.setText(item.episode.title);
        holder.title.getPaint().setFakeBoldText(true);
        holder.cover.setScaleType(ImageView.ScaleType.FIT_XY);
        // With album data present the cover loads asynchronously and the series label is the name,
        // 第, the episode sort and 集 joined together, so an album named X with sort 3 reads X第3集.
        if (Tools.isNotEmpty(item) && Tools.isNotEmpty(item.album)) {
            ImageLoader.getInstance().displayImage(item.album.cover, holder.cover, options);
            holder.seriesname.setText(item.album.name + "第" + item.episode.sort + "集");
            holder.title.setText(item.episode.title);
            holder.playtimes.setText(item.album.play_count + "");
        } else {
            // Without album data any pending load for this recycled ImageView is cancelled first,
            // so a late download for the row's previous item cannot overwrite the default cover.
            ImageLoader.getInstance().cancelDisplayTask(holder.cover);
            holder.cover.setImageResource(R.drawable.default_cover);
            holder.seriesname.setText("");
            holder.playtimes.setText("");
        }

        // The listener is replaced before setChecked runs below, so the programmatic check writes
        // into this row's current item rather than the item the recycled row showed earlier.
        holder.radiobtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.selected = isChecked;
            }
        });

        // In edit mode a tap anywhere on the row toggles the checkbox; the toggle fires the
        // checked listener, and the item at this position is then set to the new checked state as
        // well.
        if (isEditor) {
            holder.rela_parent.setClickable(true);
            final ViewHolder hold = holder;
            holder.rela_parent.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hold.radiobtn.setChecked(!hold.radiobtn.isChecked());
                    mList.get(position).selected = hold.radiobtn.isChecked();
                }
            });
        } else {
            // Outside edit mode the row is not clickable, so taps do not toggle selection.
            holder.rela_parent.setClickable(false);
        }

        if (isEditor) {
            holder.radiobtn.setVisibility(View.VISIBLE);
        } else {
            holder.radiobtn.setVisibility(View.GONE);
        }

        // Select-all marks items only as their rows are bound; turning it off leaves already-set
        // flags in place and just shows each item's stored flag.
        if (isSelectAll) {
            item.selected = true;
            holder.radiobtn.setChecked(true);
        } else {
            holder.radiobtn.setChecked(item.selected);
        }
        return convertView;
    }

    private static class ViewHolder {
        private ImageView cover;
        private TextView seriesname;
        private TextView title;
        private TextView playtimes;
        private CheckBox radiobtn;
        private RelativeLayout rela_parent;
    }

    public boolean isEditor() {
        return isEditor;
    }

    public void setData(ArrayList<LePlayListItem> mMyStoryList) {
        // Replaces the list reference without calling notifyDataSetChanged; the caller refreshes
        // the view.
        mList = mMyStoryList;
    }

    public void setEditor(boolean isEditor) {
        this.isEditor = isEditor;
    }

    public void setSelectAll(boolean isSelectAll) {
        // Setting select-all either way also switches edit mode on, so the checkboxes are shown.
        this.isSelectAll = isSelectAll;
        isEditor = true;
    }
}
