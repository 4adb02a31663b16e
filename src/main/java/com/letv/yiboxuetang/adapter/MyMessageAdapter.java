/*
 * Binds a list of LeSysMessage objects to message rows for a ListView, recycling inflated rows
 * through a ViewHolder kept in the view tag. Each row shows the title in fake bold, an unread
 * marker, the date part of updated_at and the content. An edit mode swaps the trailing image for a
 * checkbox whose state is written back into the message's selected flag, and select-all forces
 * every bound message to selected. The hosting screen drives these modes through setEditor,
 * setSelectAll and setData, then must call notifyDataSetChanged so the rows are rebound.
 */
package com.letv.yiboxuetang.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.activity.BaseActivity;
import com.letv.yiboxuetang.model.LeSysMessage;
import com.letv.yiboxuetang.util.Tools;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class MyMessageAdapter extends BaseAdapter {

    private BaseActivity mContext;
    private ArrayList<LeSysMessage> mList;
    private LayoutInflater mInflater;
    private boolean isEditor = false;
    private boolean isSelectAll = false;

    public MyMessageAdapter(BaseActivity context, ArrayList<LeSysMessage> msgList) {
        this.mContext = context;
        mList = msgList;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // Reads mList with no null check, so the list passed to the constructor or to setData must
        // not be null.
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

        final LeSysMessage sysMessage = mList.get(position);
        ViewHolder holder = null;
        // A null convertView means no recycled row is available, so the row is inflated once and
        // its child views are cached in the holder; later binds of that row skip findViewById.
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.messageitem, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.newsicon = (ImageView) convertView.findViewById(R.id.newsicon);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.message = (TextView) convertView.findViewById(R.id.message);
            holder.tosimg = (ImageView) convertView.findViewById(R.id.tosimg);
            holder.radiobtn = (CheckBox) convertView.findViewById(R.id.radiobtn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(sysMessage.title);
        holder.title.getPaint().setFakeBoldText(true);

        // The new-message icon is visible only while the message is unread.
        if (sysMessage.read) {
            holder.newsicon.setVisibility(View.GONE);
        } else {
            holder.newsicon.setVisibility(View.VISIBLE);
        }

        // Shows only the text before the first space, so a value holding a day and a time
        // separated by a space displays just the day; an empty or null value goes to setText
        // unchanged.
        if (Tools.isNotEmpty(sysMessage.updated_at)) {
            String[] timesStrings = sysMessage.updated_at.split(" ");
            if (timesStrings != null) {
                holder.time.setText(timesStrings[0]);
            } else {
                holder.time.setText(sysMessage.updated_at);
            }
        } else {
            holder.time.setText(sysMessage.updated_at);
        }
        holder.message.setText(sysMessage.content);

        // The listener is replaced on every bind before setChecked runs below, so the programmatic
        // setChecked updates this row's current message and not whichever message the recycled row
        // showed before.
        holder.radiobtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sysMessage.selected = isChecked;
            }
        });

        // Edit mode hides the trailing image and shows the checkbox; normal mode does the reverse.
        if (isEditor) {
            holder.tosimg.setVisibility(View.GONE);
            holder.radiobtn.setVisibility(View.VISIBLE);
        } else {
            holder.tosimg.setVisibility(View.VISIBLE);
            holder.radiobtn.setVisibility(View.GONE);
        }
        // Select-all marks each message only as its row is bound, so only messages that get drawn
        // become selected; turning it off does not clear flags already set, it just shows each
        // message's stored flag.
        if (isSelectAll) {
            sysMessage.selected = true;
            holder.radiobtn.setChecked(true);
        } else {
            holder.radiobtn.setChecked(sysMessage.selected);
        }
        return convertView;
    }

    private static class ViewHolder {
        private TextView title;
        private ImageView newsicon;
        private TextView time;
        private TextView message;
        private ImageView tosimg;
        private CheckBox radiobtn;

    }

    public boolean isEditor() {
        return isEditor;
    }

    /**
     * Replaces the list reference without notifying the view; the caller has to trigger the
     * refresh.
     */
    public void setData(ArrayList<LeSysMessage> mMyMessageList) {
        mList = mMyMessageList;
    }

    public void setEditor(boolean isEditor) {
        this.isEditor = isEditor;
    }

    /**
     * Setting select-all either way also switches edit mode on, so the checkboxes become visible.
     */
    public void setSelectAll(boolean isSelectAll) {
        this.isSelectAll = isSelectAll;
        isEditor = true;
    }
}
