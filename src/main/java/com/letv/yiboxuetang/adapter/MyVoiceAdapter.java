/*
 * Shows a list of LeHotDynamicItem dubbing records, each with a cover image, name, upload date,
 * play and like counts, and a checkbox used for multi-select in edit mode. Each item's isChecked
 * flag holds the selection: row taps in edit mode toggle it, and setSelectMode and removeSelection
 * set it across the list. Rows are cached per position in a SparseArray instead of reusing the
 * view the list passes in.
 */
package com.letv.yiboxuetang.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.activity.BaseActivity;
import com.letv.yiboxuetang.enums.MediaState;
import com.letv.yiboxuetang.enums.SelectionMode;
import com.letv.yiboxuetang.model.LeHotDynamicItem;
import com.letv.yiboxuetang.util.FileUtils;
import com.letv.yiboxuetang.util.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class MyVoiceAdapter extends BaseAdapter implements OnClickListener {

    private ArrayList<LeHotDynamicItem> mList;
    private LayoutInflater mInflater;
    private FileUtils fileutils;
    private BaseActivity mContext;
    private DisplayImageOptions options;//图片初始化
    private String mp3_url;
    private String video_url;
    private MediaState mMediaState = MediaState.NotDownload;
    /**
     * Maps a position to the row inflated for it. getView sets the text, checkbox and image on
     * every call, so a cached row shows whichever item is now at its position.
     */
    private SparseArray<View> cvArray = new SparseArray<View>();

    public MyVoiceAdapter(BaseActivity context, ArrayList<LeHotDynamicItem> list, String path) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(mContext);
        // A failed load shows default_cover. Images are cached in memory and decoded as RGB_565,
        // which uses two bytes per pixel.
        options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.default_cover).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext).writeDebugLogs().build();
        // Sets up the shared ImageLoader instance used by getView each time an adapter is built.
        ImageLoader.getInstance().init(config);
        fileutils = new FileUtils();
    }

    private boolean isEditor = false;

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a position at or past the end instead of throwing.
        if (position >= getCount()) {
            return null;
        } else {
            return mList.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ArrayList<LeHotDynamicItem> getList() {
        return mList;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final LeHotDynamicItem item = mList.get(position);
        // The convertView passed in is replaced by the cached row for this position, and a row is
        // inflated only the first time a position is shown.
        convertView = cvArray.get(position);
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.myvoice_item_layout, null);
            holder.shareImg = (ImageView) convertView.findViewById(R.id.shareimg);
            holder.title = (TextView) convertView.findViewById(R.id.titname);
            holder.uploadtime = (TextView) convertView.findViewById(R.id.uploadtime);
            holder.radiobtn = (CheckBox) convertView.findViewById(R.id.radiobtn);
            holder.top_v = (RelativeLayout) convertView.findViewById(R.id.top_v);
            holder.playtimes = (TextView) convertView.findViewById(R.id.playtimes);// 播放次数
            holder.liketimes = (TextView) convertView.findViewById(R.id.liketimes);// 点赞次数

            convertView.setTag(holder);
            cvArray.put(position, convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Edit mode shows the checkbox, hides the upload time and lets the title run to 10 ems.
        // Normal mode limits it to 5 ems, and both modes end a longer title with an ellipsis.
        if (isEditor) {
            holder.radiobtn.setVisibility(View.VISIBLE);
            holder.uploadtime.setVisibility(View.GONE);
            holder.title.setMaxEms(10);
            holder.title.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            holder.radiobtn.setVisibility(View.GONE);
            holder.uploadtime.setVisibility(View.VISIBLE);
            holder.title.setMaxEms(5);
            holder.title.setEllipsize(TextUtils.TruncateAt.END);
        }

        final ViewHolder holder1 = holder;
        // The click handler reads the position from the tag and toggles that item's isChecked to
        // match the checkbox.
        holder.top_v.setTag(position);
        holder.top_v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (Integer) v.getTag();
                // Outside edit mode a row tap does nothing here.
                if (isEditor) {
                    holder1.radiobtn.setChecked(!holder1.radiobtn.isChecked());
                    mList.get(pos).isChecked = holder1.radiobtn.isChecked();
                }
            }
        });

        // The checkbox is set from the model on every bind, so a cached row always shows its
        // item's current selection.
        holder.radiobtn.setChecked(mList.get(position).isChecked);
        if (Tools.isNotEmpty(item)) {
            // Shows only the text before the first space in updated_at, which is the date part of
            // a date-time string.
            holder.uploadtime.setText(item.updated_at.split(" ")[0]);
            holder.title.setText(item.dub_name);
            holder.playtimes.setText(item.play_count + "");
            holder.liketimes.setText(item.like + "");
            ImageLoader.getInstance().displayImage(item.dub_cover, holder.shareImg, options);
        }
        return convertView;
    }

    //删除单条记录
    public void remove(LeHotDynamicItem item) {
        mList.remove(item);
        notifyDataSetChanged();
    }

    public SelectionMode SelectMode = SelectionMode.NONE;

    /**
     * SELECT_ALL checks every item and DESELECT_ALL clears them all. Any other mode is only
     * stored. No redraw happens here, so the caller must refresh the list.
     */
    public void setSelectMode(SelectionMode selectMode) {
        SelectMode = selectMode;
        if (mList != null && !mList.isEmpty()) {
            if (SelectMode == SelectionMode.SELECT_ALL) {
                for (LeHotDynamicItem item : mList) {
                    item.isChecked = true;
                }
            } else if (SelectMode == SelectionMode.DESELECT_ALL) {
                for (LeHotDynamicItem item : mList) {
                    item.isChecked = false;
                }
            }
        }
    }

    /**
     * Clears every item's selection and redraws right away.
     */
    public void removeSelection() {
        for (LeHotDynamicItem item : mList) {
            item.isChecked = false;
        }
        notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {
    }

    private static class ViewHolder {
        private RelativeLayout top_v;
        private ImageView shareImg;
        private TextView title, playtimes, liketimes;
        private TextView uploadtime;
        private CheckBox radiobtn;
    }

    /**
     * The new mode appears only once getView runs again, for example after notifyDataSetChanged.
     */
    public void setEditor(boolean isEditor) {
        this.isEditor = isEditor;
    }

}
