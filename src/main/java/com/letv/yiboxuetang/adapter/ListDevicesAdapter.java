package com.letv.yiboxuetang.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.enums.SelectionMode;
import com.letv.yiboxuetang.model.StudentDeviceModel;
import com.letv.yiboxuetang.util.Tools;
import com.letv.yiboxuetang.view.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 列表适配器
 */
@SuppressLint("InflateParams")
public class ListDevicesAdapter extends BaseAdapter {

    private Activity mContext;

    private ArrayList<StudentDeviceModel> mList;
    private LayoutInflater mInflater;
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

    public final float[] BT_SELECTED = {1.0F, 0.0F, 0.0F, 0.0F, -50.0F, 0.0F, 1.0F, 0.0F, 0.0F, -50.0F, 0.0F, 0.0F,
            1.0F, 0.0F, -50.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F};

    /**
     * The shared ImageLoader singleton is initialised here from the Activity, so this must run
     * before any displayImage call in getView.
     */
    public ListDevicesAdapter(Activity context, ArrayList<StudentDeviceModel> list) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(mContext);
        // Failed loads show girlpic. RGB_565 stores 2 bytes per pixel instead of 4 and drops
        // alpha.
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.girlpic)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
    }

    @Override
    public int getCount() {
        // The list must not be null; this adapter never checks for it.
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
        // The id is the row position, so it changes when rows are removed.
        return arg0;
    }

    public ArrayList<StudentDeviceModel> getList() {
        return mList;
    }

    /**
     * A null map hides every unread badge. Keys must be lower-case machine ids.
     */
    public HashMap<String, Integer> mUnreadMsgMap;

    /**
     * A null map leaves the grey state of every avatar as it was.
     */
    public HashMap<String, String> mDeviceStatusMap;//-1离线，-2子弟关机，1在线

    public View getSelectView() {
        return mSelView;
    }

    /**
     * Row views are recycled, so each visual state set below for one row must also be set for the
     * others.
     */
    @Override
    public View getView(int position, View view, ViewGroup arg2) {
        ViewHolder holder = null;
        final StudentDeviceModel mainitem = mList.get(position);
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.listitem_device, null);

            holder.img_headicon = (RoundImageView) view.findViewById(R.id.img_headicon);
            holder.tv_msgnum = (TextView) view.findViewById(R.id.tv_msgnum);
            holder.view_root = view.findViewById(R.id.view_root);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.img_onlineflag = (TextView) view.findViewById(R.id.img_onlineflag);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The avatar is only requested when the item, its machine and the avatar URL are all
        // non-empty.
        if (Tools.isNotEmpty(mainitem) && Tools.isNotEmpty(mainitem.machine) && Tools.isNotEmpty(mainitem.machine.avatar)) {
            ImageLoader.getInstance().displayImage(mainitem.machine.avatar, holder.img_headicon, options);
        }
        if (mUnreadMsgMap != null) {
            // Lookups lower-case machine_id, so the maps must be filled with lower-case keys.
            // machine_id must be non-null once a map is set.
            if (mUnreadMsgMap.containsKey(mainitem.machine_id.toLowerCase())) {
                int msgnum = mUnreadMsgMap.get(mainitem.machine_id.toLowerCase());
                // A count of 0 or less hides the badge. A count of 3 shows "3".
                if (msgnum > 0) {
                    holder.tv_msgnum.setText(msgnum + "");
                    holder.tv_msgnum.setVisibility(View.VISIBLE);

                } else {
                    holder.tv_msgnum.setVisibility(View.GONE);
                }
            } else {
                holder.tv_msgnum.setVisibility(View.GONE);
            }
        } else {
            holder.tv_msgnum.setVisibility(View.GONE);
        }
        if (mDeviceStatusMap != null) {
            if (mDeviceStatusMap.containsKey(mainitem.machine_id.toLowerCase())) {
                String status = mDeviceStatusMap.get(mainitem.machine_id.toLowerCase());
                if (Tools.isNotEmpty(status)) {
                    // "-1" and "-2" draw the avatar grey, and "1" draws it in colour. invalidate
                    // forces the redraw.
                    if (status.equals("-1") || status.equals("-2")) {
                        holder.img_headicon.setDrawGray(true);
                        holder.img_headicon.invalidate();
                    } else if (status.equals("1")) {
                        holder.img_headicon.setDrawGray(false);
                        holder.img_headicon.invalidate();
                    }
                }
            }
        }

        // Only the row equal to highLightPosition is grey, so -1 highlights none. Other rows are
        // reset because the view may be recycled.
        if (highLightPosition == position) {
            holder.view_root.setBackgroundColor(0xffd7d7d7);
        } else {
            holder.view_root.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
        }
        holder.tv_name.setText(mainitem.nick_name);
        return view;
    }

    public boolean isPublishPhoto() {
        return isPublishPhoto;
    }

    /**
     * ArrayList.remove(Object) drops only the first element equal to item.
     */
    public void remove(StudentDeviceModel item) {
        mList.remove(item);
        notifyDataSetChanged();
    }

    /**
     * 移除所有选择。
     */
    public void removeSelection() {
        for (StudentDeviceModel model : mList) {
            model.isChecked = false;
        }
        notifyDataSetChanged();
    }

    public void setEditor(boolean isEditor) {
        this.isEditor = isEditor;
    }

    /**
     * Redraws at once, unlike the mode setters.
     */
    public void setHighLightPosition(int highLightPosition) {
        this.highLightPosition = highLightPosition;
        notifyDataSetChanged();
    }

    public void setPublishPhoto(boolean isPublishPhoto) {
        this.isPublishPhoto = isPublishPhoto;
    }

    /**
     * 设置选择模式来判断是全选还是全不选。 (注意：使用该方法后，记得调用 {@link #notifyDataSetChanged()}。
     *
     * @param selectMode the SelectMode to set
     */
    public void setSelectMode(SelectionMode selectMode) {
        // The mode is stored even for an empty list. NONE changes no item. Nothing is notified
        // here.
        SelectMode = selectMode;

        if (mList == null || mList.isEmpty()) {
            return;
        }

        if (SelectMode == SelectionMode.SELECT_ALL) {
            for (StudentDeviceModel model : mList) {
                model.isChecked = true;
            }
        } else if (SelectMode == SelectionMode.DESELECT_ALL) {
            for (StudentDeviceModel model : mList) {
                model.isChecked = false;
            }
        }
    }

    /**
     * Keeps the caller's list object, so later changes to it show after the next notify.
     */
    public void updateData(ArrayList<StudentDeviceModel> list) {
        mList = list;
        notifyDataSetChanged();
    }

    // 重复使用holder减少每次调findViewById,提高效率

    private static class ViewHolder {
        private RoundImageView img_headicon;
        private TextView img_onlineflag;
        private TextView tv_msgnum;
        private TextView tv_name;
        private View view_root;
    }

}
