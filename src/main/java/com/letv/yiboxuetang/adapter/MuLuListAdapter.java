/*
 * Shows one row per table-of-contents entry: its unit, the title of its first lesson and its page
 * number. Rows are inflated from item_mulu or reused when offered. The list is read on each call,
 * not copied.
 */
package com.letv.yiboxuetang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.model.MuLuItem;

import java.util.ArrayList;

/**
 * 课本目录（每单元一课）：单元名、课文标题和页码
 */
public class MuLuListAdapter extends BaseAdapter {
    private final ArrayList<MuLuItem> mList;
    private final LayoutInflater mInflater;

    public MuLuListAdapter(Context context, ArrayList<MuLuItem> list) {
        mList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_mulu, parent, false);
        }
        MuLuItem item = mList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_unit)).setText(item.unit);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(item.classes.isEmpty() ? "" : item.classes.get(0).title);
        ((TextView) convertView.findViewById(R.id.tv_page)).setText(String.valueOf(item.page));
        return convertView;
    }
}
