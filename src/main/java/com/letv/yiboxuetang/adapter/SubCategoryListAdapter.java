/*
 * Binds a list of SubSubCategoryItem to rows that show a picture and a name. Each row's views are
 * found once and then kept in a ViewHolder stored in the row's tag. Pictures load through Picasso,
 * and the default cover shows while loading, on error, and when there is no image.
 */
package com.letv.yiboxuetang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.model.SubSubCategoryItem;
import com.letv.yiboxuetang.util.Tools;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 学习分类的子列表：每行一张图和名称
 */
public class SubCategoryListAdapter extends BaseAdapter {
    /**
     * Not final: setmList swaps in a new list but does not notify, so the caller must call
     * notifyDataSetChanged to redraw.
     */
    private ArrayList<SubSubCategoryItem> mList;
    private final LayoutInflater mInflater;
    private final Context mContext;

    public SubCategoryListAdapter(Context context, ArrayList<SubSubCategoryItem> list) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(context);
    }

    public void setmList(ArrayList<SubSubCategoryItem> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty. getItem and getView do not check for null, but the list
        // only asks for positions below getCount.
        return mList == null ? 0 : mList.size();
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
        ViewHolder holder;
        // A null convertView means a new row: inflate it and cache its views. A recycled row
        // brings its holder in the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_subcategory, parent, false);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SubSubCategoryItem item = mList.get(position);
        holder.name.setText(item.name);
        // Tools.isNotEmpty decides between a network load and the fixed cover.
        if (Tools.isNotEmpty(item.img)) {
            Picasso.with(mContext).load(item.img).placeholder(R.drawable.default_cover).error(R.drawable.default_cover).into(holder.img);
        } else {
            // A recycled row may still have a load pending for its earlier item; cancelling keeps
            // that load from later covering the default image.
            Picasso.with(mContext).cancelRequest(holder.img);
            holder.img.setImageResource(R.drawable.default_cover);
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView img;
        TextView name;
    }
}
