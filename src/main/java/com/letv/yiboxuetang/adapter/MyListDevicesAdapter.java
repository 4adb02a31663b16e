/*
 * Binds TeacherItem entries to rows that show an avatar, a nickname, a combined description and
 * the teacher id, with an optional checkbox for multi-selection. Three pieces of state shape each
 * bind. isEditor shows the checkbox and lets a row tap toggle it. isPublishPhoto turns on
 * single-row highlighting, driven by highLightPosition and recorded in mSelView. Selection itself
 * lives in each item's isChecked field, so it survives view recycling. Bulk changes go through
 * setChecked, setSelectMode and removeSelection, and of these only removeSelection refreshes the
 * list.
 */
package com.letv.yiboxuetang.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.enums.SelectionMode;
import com.letv.yiboxuetang.model.TeacherItem;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * 列表适配器
 */
@SuppressLint("InflateParams")
public class MyListDevicesAdapter extends BaseAdapter {

    private Activity mContext;

    private ArrayList<TeacherItem> mList;
    private LayoutInflater mInflater;
    /**
     * Set only in getView, when the highlighted position is bound in publish mode; nothing resets
     * it afterwards.
     */
    private View mSelView;
    private DisplayImageOptions options;

    // 删除模式--是否为编辑模式
    private boolean isEditor = false;
    // 是否是发动态选子弟
    private boolean isPublishPhoto = false;
    /**
     * 判断是哪个item是高亮的
     */
    private int highLightPosition = -1;
    /**
     * 选择模式(全选或全不选)
     */
    public SelectionMode SelectMode = SelectionMode.NONE;

    /**
     * The list must be non-null, because getCount and getView use it without a check.
     */
    public MyListDevicesAdapter(Activity context, ArrayList<TeacherItem> list) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(mContext);
        // Only a failure image is configured, with no loading placeholder; the bitmaps are cached
        // in memory and use RGB_565.
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.default_img_listitem)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    public int getHighLightPosition() {
        return highLightPosition;
    }

    @Override
    public Object getItem(int arg0) {
        return mList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    public ArrayList<TeacherItem> getList() {
        return mList;
    }

    public View getSelectView() {
        return mSelView;
    }

    @Override
    public View getView(final int position, View view, ViewGroup arg2) {
        ViewHolder holder = null;
        final TeacherItem mainitem = mList.get(position);
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.mylistdevice, null);

            holder.cover = (ImageView) view.findViewById(R.id.cover);
            holder.tv_deviceid = (TextView) view.findViewById(R.id.tv_deviceid);
            holder.tv_devicename = (TextView) view.findViewById(R.id.tv_devicename);
            holder.tv_tel = (TextView) view.findViewById(R.id.tv_tel);
            holder.radiobtn = (CheckBox) view.findViewById(R.id.radiobtn);
            holder.rela_parent = (LinearLayout) view.findViewById(R.id.rela_parent);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.cover.setScaleType(ImageView.ScaleType.FIT_XY);

        // Highlighting applies only in publish mode. For example, with highLightPosition 2, row 2
        // gets the 0xfffcf5da background and becomes mSelView, and every other bound row is set to
        // white. With -1, every row is white.
        if (isPublishPhoto) {
            if (highLightPosition >= 0 && highLightPosition == position) {
                holder.rela_parent.setBackgroundColor(0xfffcf5da);
                mSelView = holder.rela_parent;
            } else {
                holder.rela_parent.setBackgroundColor(0xffffffff);
            }
        }
        // The avatar is loaded only when the item, its teacher and the avatar all pass
        // Tools.isNotEmpty.
        if (Tools.isNotEmpty(mainitem) && Tools.isNotEmpty(mainitem.teacher) && Tools.isNotEmpty(mainitem.teacher.avatar)) {
            // 完整地址直接加载，相对路径加上资源服务器前缀
            if (mainitem.teacher.avatar.contains("ybxt.jdy520")) {
                ImageLoader.getInstance().displayImage(mainitem.teacher.avatar, holder.cover, options);
            } else {
                ImageLoader.getInstance().displayImage(HttpUtils.HOST_RESOURCE + mainitem.teacher.avatar, holder.cover, options);
            }
        }

        holder.tv_devicename.setText(mainitem.teacher.nick_name);
        // The two description parts are joined with no separator, and Java string concatenation
        // renders a null part as "null".
        holder.tv_deviceid.setText(mainitem.teacher.desc + mainitem.teacher.desc2);
        holder.tv_tel.setText(mainitem.teacher_id);


        if (isEditor)
            holder.radiobtn.setVisibility(View.VISIBLE);
        else
            holder.radiobtn.setVisibility(View.GONE);

        // A new listener is attached on every bind. It captures this call's position and holder,
        // so a recycled row always toggles the item it currently shows. A tap flips the checkbox
        // and copies the result into the item, so the choice persists when the row is reused.
        if (isEditor) {
            holder.rela_parent.setClickable(true);
            final ViewHolder finalHolder = holder;
            holder.rela_parent.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    finalHolder.radiobtn.setChecked(!finalHolder.radiobtn.isChecked());
                    mList.get(position).isChecked = finalHolder.radiobtn.isChecked();
                }
            });
        } else {
            // A non-clickable view does not perform clicks, so a listener left over from editor
            // mode cannot fire here.
            holder.rela_parent.setClickable(false);
        }
        // 全选状态已在 setChecked 中写入每个条目
        holder.radiobtn.setChecked(mList.get(position).isChecked);

        return view;
    }

    public boolean isPublishPhoto() {
        return isPublishPhoto;
    }

    public void remove(TeacherItem item) {
        mList.remove(item);
        notifyDataSetChanged();
    }

    /**
     * 移除所有选择。
     */
    public void removeSelection() {
        for (TeacherItem model : mList) {
            model.isChecked = false;
        }
        notifyDataSetChanged();
    }

    /**
     * Forces editor mode on and sets every item to the given state, but does not refresh; call
     * notifyDataSetChanged afterwards.
     */
    public void setChecked(boolean isChecked) {
        isEditor = true;
        for (TeacherItem model : mList) {
            model.isChecked = isChecked;
        }
    }

    public void setEditor(boolean isEditor) {
        this.isEditor = isEditor;
    }

    /**
     * Refreshes at once, but the highlight is only drawn when isPublishPhoto is true.
     */
    public void setHighLightPosition(int highLightPosition) {
        this.highLightPosition = highLightPosition;
        notifyDataSetChanged();
    }

    /**
     * Does not refresh; the new mode takes effect on the next bind.
     */
    public void setPublishPhoto(boolean isPublishPhoto) {
        this.isPublishPhoto = isPublishPhoto;
    }

    /**
     * 设置选择模式来判断是全选还是全不选。 (注意：使用该方法后，记得调用 {@link #notifyDataSetChanged()}。
     *
     * @param selectMode the SelectMode to set
     */
    public void setSelectMode(SelectionMode selectMode) {
        // The mode is stored even when the list is empty. NONE leaves every item's isChecked
        // untouched.
        SelectMode = selectMode;
        if (mList == null || mList.isEmpty()) {
            return;
        }
        if (SelectMode == SelectionMode.SELECT_ALL) {
            for (TeacherItem model : mList) {
                model.isChecked = true;
            }
        } else if (SelectMode == SelectionMode.DESELECT_ALL) {
            for (TeacherItem model : mList) {
                model.isChecked = false;
            }
        }
    }

    /**
     * Replaces the list reference without refreshing; the caller must call notifyDataSetChanged.
     */
    public void updateData(ArrayList<TeacherItem> list) {
        mList = list;
    }

    // 重复使用holder减少每次调findViewById,提高效率

    private static class ViewHolder {
        private ImageView cover;
        private CheckBox radiobtn;
        private TextView tv_deviceid;
        private TextView tv_devicename;
        private TextView tv_tel;
        private LinearLayout rela_parent;
    }

}
