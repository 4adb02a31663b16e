/*
 * Fills one row per comment from the caller's list, read afresh on every call, so the caller must
 * notify the adapter after changing that list. Rows are inflated from item_comment or reused when
 * Android passes one back. A missing member or nickname shows 匿名, and a missing avatar shows the
 * default image.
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
import com.letv.yiboxuetang.model.CommentItem;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.Tools;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Comments on a recorded story: avatar, name, time and text. The list is kept by reference.
 */
public class CommentAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<CommentItem> mList;

    public CommentAdapter(Context context, List<CommentItem> list) {
        mContext = context;
        mList = list;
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
        // A recycled row is rebound in full below, so every field is set on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_comment, parent, false);
        }
        CommentItem item = mList.get(position);
        String name = item.member == null ? null : item.member.nickname;
        ((TextView) convertView.findViewById(R.id.comment_name)).setText(Tools.isNotEmpty(name) ? name : "匿名");
        ((TextView) convertView.findViewById(R.id.comment_time)).setText(item.created_at);
        ((TextView) convertView.findViewById(R.id.comment_text)).setText(item.comment);
        String avatar = item.member == null ? null : item.member.avatar;
        ImageView icon = (ImageView) convertView.findViewById(R.id.comment_avatar);
        if (Tools.isNotEmpty(avatar)) {
            // An avatar starting with http is loaded as given; any other value is treated as a
            // path under HOST_RESOURCE, so "/a.png" becomes HOST_RESOURCE + "/a.png".
            Picasso.with(mContext).load(avatar.startsWith("http") ? avatar : HttpUtils.HOST_RESOURCE + avatar)
                    .placeholder(R.drawable.default_discussion_avatar).into(icon);
        } else {
            // Set explicitly because a reused row may still show the previous comment's avatar.
            icon.setImageResource(R.drawable.default_discussion_avatar);
        }
        return convertView;
    }
}
